/*
 * Feeds the entity on a schedule. execute does not check isCurrentBehavior; once the stored
 * timeToEat has passed, it removes one food item, or wishes for food when none is left. plan
 * always returns -1.
 */
package com.melrelia.agnes.vangard.critters.behavior;

import com.melrelia.agnes.vangard.critters.Behaviors;
import com.melrelia.agnes.vangard.critters.Entity;
import com.melrelia.agnes.vangard.trappings.ItemIf;
import com.melrelia.agnes.vangard.world.World;

import java.util.List;

public class BodyUpkeepBehavior extends Behaviors.Behavior {

	public BodyUpkeepBehavior() {
		super("BodyUpkeepBehavior");
	}

	public static transient int foodEatenCounter = 0;

	@Override
	public int plan(Entity self, World world, List<Entity> vicinity,
			List<Entity> at) {
		return -1;
	}

	@Override
	public void execute(Entity self, World world, List<Entity> vicinity,
			List<Entity> at, Object turn, int millis, boolean isCurrentBehavior) {
		double now = world.calendar.getTime();
		double timeToEat = self.hw.map.get(att("timeToEat"), 0.0);
		
		// timeToEat defaults to 0.0, so the first call eats, and the next meal time is set whether
		// or not food was found. foodEatenCounter is static and shared by every instance.
		if (timeToEat < now) {
			ItemIf food = self.inventory.remove("food", 0);
			if (food == null) {
				self.inventory.addToWishList("food", 0,  3, 14) ;
			} else {
				self.hw.log.log("I ate a " + food.getId() + '.', world.calendar.getTime(),
						world.calendar.getTimeAt(7, 0, 0));
				foodEatenCounter++;
			}
			self.hw.map.put(att("timeToEat"), world.calendar.getTimeAt(0, 12, 0));
		}
	}

}
