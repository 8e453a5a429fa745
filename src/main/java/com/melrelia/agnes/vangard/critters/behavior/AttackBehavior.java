/*
 * Holds a target to fight and strikes it with the best weapon in reach. setTarget replaces the
 * target only at a higher priority and opens a timeout. plan drops the target when it is dead or
 * timed out; otherwise it keeps a right-hand weapon that still reaches, or picks a new one, and
 * returns the priority. execute rolls each strike once nextStrike has passed and delivers the
 * wounds through a LongRangeAction.
 */
package com.melrelia.agnes.vangard.critters.behavior;

import com.melrelia.agnes.vangard.Collisions;
import com.melrelia.agnes.vangard.critters.Behaviors;
import com.melrelia.agnes.vangard.critters.Entity;
import com.melrelia.agnes.vangard.critters.attribute.Body;
import com.melrelia.agnes.vangard.trappings.ItemIf;
import com.melrelia.agnes.vangard.world.LongRangeAction;
import com.melrelia.agnes.vangard.world.World;

import java.util.List;

public class AttackBehavior extends Behaviors.Behavior {

	public Entity target;
	public ItemIf equipRight, equipLeft;
	public ItemIf armorHead, armorArms, armorLegs, armorBody;
	public int targetPriority;
	public int aim = 0;

	public double timeout, equipTime = 1500, defenceEffectiveness = 1, lastBlowTime, nextStrike;

	public AttackBehavior() {
		super("AttackBehavior");
	}
	
	public void setTarget(Entity target, int targetPriority, World world) {
		// The comparison is strictly greater, so an equal priority keeps the old target;
		// targetPriority starts at 0 and plan resets it to -1, after which any priority from 0 up
		// wins.
		if (targetPriority > this.targetPriority) {
			this.target = target;
			this.targetPriority = targetPriority;
			timeout = world.calendar.getTimeAt(0, 3, 0);
		}
	}

	@Override
	public int plan(Entity self, World world, List<Entity> vicinity,
			List<Entity> at) {
		if (target == null || target.isDead() || (world.calendar.getTime() > timeout)) {
			target = null;
			targetPriority = -1;
			timeout = 0;
			return targetPriority;
		}

		double range = Collisions.distance(self, target);

		if (equipRight != null && !self.inventory.contains(equipRight))
			equipRight = null;
		if (equipLeft != null && !self.inventory.contains(equipLeft))
			equipLeft = null;

		if (equipRight != null
				&& (range <= (Long) equipRight.getAttributes()
						.getOrDefault("range", 2L) || at.contains(target))) {
			timeout = world.calendar.getTimeAt(0, 3, 0);
			return targetPriority;
		}

		// Weapons with no "range" attribute count as reach 2 here and in the check above, but as 0
		// (melee) in execute.
		List<ItemIf> weapons = self.inventory.getAllOfType("weapon");
		// Walks backwards so that removing an out-of-reach weapon does not skip the next one.
		for (int i = weapons.size() - 1; i >= 0; i--) {
			ItemIf item = weapons.get(i);
			if (range > (Long) item.getAttributes().getOrDefault("range", 2L))
				weapons.remove(item);
		}
		if (weapons.isEmpty())
			return -1;

		equipRight = weapons.get(weapons.size() - 1);

		// Walks from last to first and uses >=, so the highest damage wins and ties go to the
		// lower index: damages [5, 8, 8] end on index 1. Each change clears equipLeft if it held
		// the previous pick, and a weapon with equips 3 also becomes equipLeft.
		for (int i = weapons.size() - 1; i >= 0; i--) {
			ItemIf item = weapons.get(i);
			if ((Long) item.getAttributes().getOrDefault("damage", 0L) >= (Long) equipRight
					.getAttributes().getOrDefault("damage", 0L)) {
				if (equipLeft == equipRight)
					equipLeft = null;
				equipRight = item;
				nextStrike = world.calendar.getTimeAt(0, 0, 10);
				if ((Long) item.getAttributes().getOrDefault("equips", 0L) == 3)
					equipLeft = item;
			}
		}

		timeout = world.calendar.getTimeAt(0, 3, 0);
		return targetPriority;
	}

	@Override
	public void execute(final Entity self, final World world,
			List<Entity> vicinity, List<Entity> at, Object turn, int millis,
			boolean isCurrentBehavior) {
		if (!isCurrentBehavior)
			return;
		if (target == null || target.isDead())
			return;
		if (world.calendar.getTime() <= nextStrike)
			return;
		if (equipRight == null)
			return;
		
		final double distance = Collisions.distance(self, target);
		long weaponRange = (Long) equipRight.getAttributes().getOrDefault(
				"range", 0L);
		// A damage attribute of 20 gives (20 + 10) / 10 = 3.0.
		double damage = ((Long) equipRight.getAttributes().getOrDefault(
				"damage", 0L) + 10) / 10.0;
		int strength = self.hw.body.strength;

		int mod = 0;
		final int attackRoll = World.d30(), defendRoll = World.d30();
		if (weaponRange > 0) { // Ranged.
			int range = (int) ((distance / weaponRange) * 30);
			int skill = self.hw.skill("shoot");
			int movementMod =  target.hw.movement.currentSpeed > 0.7 ? -7 : target.hw.movement.currentSpeed > 0 ? 0 : 3; 
			int sizeMod = (int) ((target.hw.body.size - 1) * 5); 
			mod = skill - range + movementMod + sizeMod + aim;
			// Example: skill 10, distance 18 against reach 30 (range 18), target speed 0.5 and
			// size 1 give a total of -8. The shot is skipped and aim becomes 7, so the next try
			// scores -1; aim only carries into that one attempt.
			if (mod < -5 && aim == 0) {
				aim = 7;
				nextStrike = world.calendar.getTimeAt(0, 0, 10);
				return;
			}
		}
		aim = 0;

		int hitQuality = attackRoll - defendRoll + mod;
		if (hitQuality > 0) {
			// Example: damage 3.0, strength 4 and hit quality 12 give factor 1.5, so wounds is 18
			// and stamina is 19.
			double factor = hitQuality < 10 ? 1 : hitQuality < 20 ? 1.5 : 2;
			final int wounds = (int) (factor * damage * strength), stamina = (int) (1.1 * wounds);

			new LongRangeAction() {
				@Override
				public void act() {
					Body.InjuryResult wounded = target.hw.body.wound(wounds,
							stamina, target);
					if (wounded == Body.InjuryResult.dead) {
						target.kill();
					}
				}
			}.execute(distance, world);
		}
		nextStrike = world.calendar.getTimeAt(0, 0, 10);
	}

}
