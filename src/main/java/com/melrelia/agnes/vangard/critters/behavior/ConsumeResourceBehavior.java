/*
 * Makes an entity claim, reach and work a resource entity of one type until it dies, then leaves a
 * produce entity in its place. plan returns 12 when such a resource shares the entity's spot.
 * Otherwise it picks one the entity owns, or an unowned one nearby, registers it as a destination
 * and records an OWNER deed. execute counts millis down between consume.act calls and, once the
 * resource is dead, spawns the produce, grants experience and logs the boast.
 */
package com.melrelia.agnes.vangard.critters.behavior;

import com.melrelia.agnes.vangard.Collisions;
import com.melrelia.agnes.vangard.critters.Behaviors;
import com.melrelia.agnes.vangard.critters.CritterCreator;
import com.melrelia.agnes.vangard.critters.Entity;
import com.melrelia.agnes.vangard.critters.action.ConsumeResourceAction;
import com.melrelia.agnes.vangard.critters.model.Models;
import com.melrelia.agnes.vangard.trappings.Deed;
import com.melrelia.agnes.vangard.world.World;

import java.util.HashMap;
import java.util.List;

public class ConsumeResourceBehavior extends Behaviors.DayBehavior {

	private static final int defaultExperience = 6;
	public ConsumeResourceAction consume;
	public final String targetName;
	public int actRate = 3000;
	/**
	 * rate is the fixed period, and actRate is the running countdown that restarts from it.
	 */
	private final int rate;

	public ConsumeResourceBehavior(ConsumeResourceAction consume, int actRate, String targetName) {
		super("ConsumeResourceBehavior");
		this.consume = consume;
		this.actRate = actRate;
		this.rate = actRate;
		this.targetName = targetName;
	}

	/**
	 * Oak becomes a Woodpile; the axe entry carries a null count and no skills are required.
	 */
	public static ConsumeResourceBehavior chopWood() {
		HashMap<String, Integer> requiredItems = new HashMap<String, Integer>();
		requiredItems.put("axe", null);
		HashMap<String, Integer> requiredSkills = new HashMap<String, Integer>();
		ConsumeResourceAction action = new ConsumeResourceAction("Oak", "Woodpile",
				"I chopped down an oak tree.", requiredItems, requiredSkills,
				30);
		return new ConsumeResourceBehavior(action, 6000, "Oak");
	}

	@Override
	public int plan(Entity self, World world, List<Entity> vicinity,
			List<Entity> at) {
		if (Collisions.findEntityByType(at, targetName) != null) {
			return 12;
		}
		Entity ent = null;
		// The last matching possession wins, and owned resources take precedence over unowned ones
		// in the vicinity.
		for (Entity entity : self.getPossessions("OWNER")) {
			if (entity.is(targetName)) {
				ent = entity;
			}
		}
		if (ent == null) {
			for (Entity entity : vicinity) {
				if (entity.is(targetName)
						&& !entity.isOwnedBySomebodyElse(null, "OWNER")) {
					ent = entity;
				}
			}
		}
		if (ent != null) {
			self.hw.go.putDesirable(this, ent, 10);
			// A deed is recorded on every plan call that finds a resource, including one the
			// entity already owns.
			Deed deed = new Deed(self, ent, "OWNER", 0);
			deed.addDeed();
		}

		return -1;
	}

	@Override
	public synchronized void execute(Entity self, World world,
			List<Entity> vicinity, List<Entity> at, Object turn, int millis,
			boolean isCurrentBehavior) {
		if (!isCurrentBehavior)
			return;
		Entity target = Collisions.findEntityByType(at, targetName);
		if (target != null) {
			// The entity turns a further 0.05 on each tick while it works.
			self.hw.location.setOrientation(self.hw.location.getOrientation()
					+ 0.05);
			this.actRate -= millis;
			// Example: with rate 6000 and ticks of 1000 millis, consume.act runs on every sixth
			// tick.
			if (this.actRate <= 0) {
				// The countdown restarts at the rate given to the constructor.
				this.actRate = rate;
				consume.act(world, self, target);
			}
			if (target.isDead()) {
				spawn(self, world, target);
				sleepUntil(world.calendar.getTimeAt(0, 1, 0));
				self.hw.level.gainExperience(defaultExperience);
				self.hw.log.log(consume.boast, world.calendar.getTime(),
						world.calendar.getTimeAt(7, 0, 0));
				sleepUntil(world.calendar.getTimeAt(0, 2, 0));
			}
		}
	}
	
	private void spawn(Entity self, World world, Entity target) {
		double targetX = target.hw.x();
		double targetY = target.hw.y();
		Entity spawned = CritterCreator.newEntity(
				consume.getProduceEntityId(), targetX, targetY, world,
				((Models.SimpleIcon) self.models.models.get(0)).getGraphicsCallback());
		world.addEntityLater(spawned, self, "OWNER");
	}

}
