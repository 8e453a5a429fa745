/*
 * Kills its entity once a fixed span of game time has passed. While active, the first plan call
 * sets the deadline to now plus the period, and later calls kill the entity once game time passes
 * it. plan always returns -1, so this never becomes the running behavior, and execute does
 * nothing.
 */
package com.melrelia.agnes.vangard.critters.behavior;

import com.melrelia.agnes.vangard.critters.Behaviors;
import com.melrelia.agnes.vangard.critters.Entity;
import com.melrelia.agnes.vangard.world.Calendar;
import com.melrelia.agnes.vangard.world.World;

import java.util.List;

public class ExpireBehavior extends Behaviors.Behavior {

	public double expirePeriod, expireAt = -1;
	public boolean active;

	private ExpireBehavior(double expirePeriod, boolean active) {
		super("ExpireBehavior");
		this.expirePeriod = expirePeriod;
		this.active = active;
	}

	public static ExpireBehavior threeDays() {
		double period = Calendar.getPeriod(3, 0, 0, 0);
		return new ExpireBehavior(period, true);
	}

	@Override
	public int plan(Entity entity, World world, List<Entity> vicinity,
			List<Entity> at) {
		if (active && expireAt < 0)
			expireAt = world.calendar.getTime() + expirePeriod;
		else if (world.calendar.getTime() > expireAt)
			entity.kill();
		return -1;
	}

	@Override
	public void execute(Entity entity, World world, List<Entity> vicinity,
			List<Entity> at, Object turn, int millis, boolean isCurrentBehavior) {
	}

}
