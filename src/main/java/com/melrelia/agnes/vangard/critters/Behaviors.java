package com.melrelia.agnes.vangard.critters;

import com.melrelia.agnes.vangard.Collisions;
import com.melrelia.agnes.vangard.PropertyList;
import com.melrelia.agnes.vangard.core.Game;
import com.melrelia.agnes.vangard.critters.behavior.NoBehavior;
import com.melrelia.agnes.vangard.world.Calendar;
import com.melrelia.agnes.vangard.world.World;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

/**
 * Holds an entity's behaviors and picks one as current; additions and removals requested during a
 * turn are applied only after every behavior has executed.
 */
public class Behaviors extends PropertyList {
	final public List<Behavior> behaviors = new ArrayList<>();
	private final Random R = new Random();
	/**
	 * Also added to the list in the constructor, so a fresh entity always has one behavior to fall
	 * back on.
	 */
	public transient Behavior currentBehavior = new NoBehavior();
	private List<Entity> at = new ArrayList<>(), vicinity = new ArrayList<>();
	private HashSet<Behavior> toAddOrRemove = new HashSet<>(3);

	public Behaviors() {
		behaviors.add(currentBehavior);
	}

	/**
	 * Half-open window: a behavior with hours 11 to 16 runs at 11.0 but not at 16.0.
	 */
	private static boolean isRightTimeOfDay(Behavior b, Calendar calendar) {
		final double hour = calendar.getNorseHour();
		return hour >= b.minHour() && hour < b.maxHour();
	}

	public void act(Entity entity, World world, Object turn, int time) {
		// A current behavior removed from the list is replaced so planning never compares against
		// a stale priority.
		if (!(currentBehavior instanceof NoBehavior) && !behaviors.contains(currentBehavior)) {
			currentBehavior = new NoBehavior();
		}

		if (currentBehavior.reconsider(time)) {
			// The largest radius any behavior asks for decides the search box; with every radius 0
			// the previous vicinity and at lists are reused.
			int vicinityRadius = 0;
			for (Behavior behavior : behaviors) {
				vicinityRadius = Math.max(vicinityRadius, behavior.vicinityRadius());
			}
			if (vicinityRadius > 0) {
				vicinity = Collisions.<Entity>insideAABB(entity.hw.spreadBox(vicinityRadius), true, entity.getZone());
				// The entity itself would otherwise appear in its own vicinity.
				vicinity.remove(entity);
				// Searched within the vicinity, not the zone, so anything touching the entity is
				// also in the vicinity.
				at = Collisions.<Entity>insideAABB(entity.hw.spreadBox(0.33), true, vicinity);
			}

			plan(entity, world, vicinity, at, time);
		}

		for (Behavior behavior : behaviors) {
			behavior.preExecute(entity, world, vicinity, at, turn, time, behavior == currentBehavior);
		}
		// Toggle semantics: a behavior already present is removed, otherwise added; requesting the
		// same one twice in a turn collapses into one toggle because this is a set.
		for (Behavior behavior : toAddOrRemove) {
			if (!behaviors.remove(behavior)) {
				behaviors.add(behavior);
			}
		}
		toAddOrRemove.clear();
	}

	public void addOrRemoveBehavior(Behavior b) {
		toAddOrRemove.add(b);
	}

	/**
	 * Picks the highest-priority behavior that is awake and in its hours, then
	 * sets a random timeout so we reconsider again periodically. Called when
	 * it's time to reconsider.
	 */
	public void plan(Entity entity, World world, List<Entity> vicinity, List<Entity> at, long time) {
		// Compared against this round's priorities only, so a current behavior that now plans
		// lower, or sleeps, gives way.
		Behavior chosen = null;
		for (int i = 0; i < behaviors.size(); i++) {
			final Behavior b = behaviors.get(i);
			if (!b.sleep(world) && isRightTimeOfDay(b, world.calendar)) {
				final int priority = b.plan(entity, world, vicinity, at);
				b.setPriority(priority);
				// Strictly greater, so the current behavior keeps its place on a tie and earlier
				// list entries win ties among the rest.
				if (chosen == null || priority > chosen.getPriority() || (b == currentBehavior && priority == chosen.getPriority())) {
					chosen = b;
				}
			} else {
				// Sleeping or out-of-hours behaviors get -1 so they lose to any behavior planned
				// with priority 0 or more.
				final int priority = -1;
				b.setPriority(priority);
			}
		}
		if (chosen != null) {
			currentBehavior = chosen;
		}

		// Next reconsideration comes after 4000 to 5999 time units, spreading entities so they do
		// not all replan together.
		currentBehavior.setDecisionExpires(4000 + R.nextInt(2000));
	}

	@Override
	public List<? extends Property> getList() {
		return behaviors;
	}

	/**
	 * WARNING: apart from preExecute, only call these methods from execute().
	 * Turn, sleep and time-of-day checks are enforced by preExecute.
	 */
	public static abstract class Behavior extends Property {
		/**
		 * Counters shared by all behaviors, counting repeated and first calls per turn.
		 */
		public transient static volatile long checkTurnFail, checkTurnPass;
		public long decisionExpires = 1000;
		public int priority;
		public double suspendUntil;
		private Object lastTurn;
		/**
		 * Random start in 0 to 29 staggers which turns skipPlanning returns true on across
		 * behaviors.
		 */
		private int skipPlanningInit = World.RANDOM.nextInt(30);
		private int skipPlanningCounter = skipPlanningInit++ % 30;

		protected Behavior(String name) {
			super(name);
		}

		public boolean reconsider(long time) {
			decisionExpires -= time;
			// Time is subtracted on every call, so calling this more than once per tick expires
			// the decision early.
			return 0 > decisionExpires;
		}

		/** Generates a plan and returns its priority. Called when the behavior needs to reconsider. */
		public abstract int plan(Entity entity, World world, List<Entity> vicinity, List<Entity> at);

		public int getPriority() {
			return priority;
		}

		protected void setPriority(int priority) {
			this.priority = priority;
		}

		public void setDecisionExpires(long decisionExpires) {
			this.decisionExpires = decisionExpires;
		}

		private boolean checkTurn(Object turn) {
			// Identity comparison: only the very same turn object counts as a repeat.
			if (turn == lastTurn) {
				checkTurnFail++;
				return false;
			} else {
				lastTurn = turn;
				checkTurnPass++;
				return true;
			}
		}

		/**
		 * Executes only if execution hasn't already run in this turn, the
		 * behavior isn't asleep and it is the right time of day.
		 */
		public final void preExecute(Entity entity, World world, List<Entity> vicinity, List<Entity> at, Object turn,
				int millis,
				boolean isCurrentBehavior) {
			if (checkTurn(turn) && !sleep(world) && isRightTimeOfDay(this, world.calendar)) {
				execute(entity, world, vicinity, at, turn, millis, isCurrentBehavior);
			}
		}

		public boolean sleep(World world) {
			return world.calendar.getTime() < suspendUntil;
		}

		public void sleepUntil(double millis) {
			// Zero clears the suspension; any other value can only extend it, never shorten it.
			suspendUntil = millis == 0 ? 0 : Math.max(millis, suspendUntil);
		}

		/**
		 * Can be used for not worrying about the expense of planning every
		 * turn. Will return true 2.5% of the time.
		 */
		protected boolean skipPlanning() {
			// Every 40th call returns true, counting from the staggered start.
			return skipPlanningCounter++ % 40 == 0;
		}

		/** Call preExecute instead */
		public abstract void execute(Entity entity, World world, List<Entity> vicinity, List<Entity> at, Object turn,
				int millis,
				boolean isCurrentBehavior);

		/** Get 1, if this is a speed running at the usual in-game speed. */
		protected double speedFactor(int millis) {
			// For example, if the default speed is 50, 100 millis gives 2.0.
			return millis / 1.0 / Game.getDefaultSpeed();
		}

		/** The radius in which entities will be remembered */
		public int vicinityRadius() {
			return 0;
		}

		/** Just prepends the name of the behavior */
		protected String att(String attribute) {
			// For example, a behavior named "go" and attribute "target" gives "go_target".
			return getName() + '_' + attribute;
		}

		public int minHour() {
			return 0;
		}

		public int maxHour() {
			return 24;
		}

		public Boolean dayOnly() {
			return null;
		}
	}

	public static abstract class DayBehavior extends Behavior {
		protected DayBehavior(String name) {
			super(name);
		}

		@Override
		public Boolean dayOnly() {
			return true;
		}

		@Override
		public int minHour() {
			return 11;
		}

		@Override
		public int maxHour() {
			return 24;
		}
	}

	public static abstract class MorningBehavior extends DayBehavior {
		protected MorningBehavior(String name) {
			super(name);
		}

		@Override
		public int minHour() {
			return 11;
		}

		@Override
		public int maxHour() {
			return 16;
		}
	}

	public static abstract class NoonBehavior extends DayBehavior {
		protected NoonBehavior(String name) {
			super(name);
		}

		@Override
		public int minHour() {
			return 16;
		}

		@Override
		public int maxHour() {
			return 20;
		}
	}

	public static abstract class AfternoonBehavior extends DayBehavior {
		protected AfternoonBehavior(String name) {
			super(name);
		}

		@Override
		public int minHour() {
			return 20;
		}

		@Override
		public int maxHour() {
			return 24;
		}
	}

	public static abstract class NightBehavior extends Behavior {
		protected NightBehavior(String name) {
			super(name);
		}

		@Override
		public Boolean dayOnly() {
			return false;
		}

		@Override
		public int minHour() {
			return 0;
		}

		@Override
		public int maxHour() {
			return 11;
		}
	}

	public static abstract class EveningBehavior extends NightBehavior {
		protected EveningBehavior(String name) {
			super(name);
		}

		@Override
		public int minHour() {
			return 0;
		}

		@Override
		public int maxHour() {
			return 4;
		}
	}

	public static abstract class MidnightBehavior extends NightBehavior {
		protected MidnightBehavior(String name) {
			super(name);
		}

		@Override
		public int minHour() {
			return 4;
		}

		@Override
		public int maxHour() {
			return 8;
		}
	}

	public static abstract class SmallHoursBehavior extends NightBehavior {
		protected SmallHoursBehavior(String name) {
			super(name);
		}

		@Override
		public int minHour() {
			return 8;
		}

		@Override
		public int maxHour() {
			return 11;
		}
	}
}
