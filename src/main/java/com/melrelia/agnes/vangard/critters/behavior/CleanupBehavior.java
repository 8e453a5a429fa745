/*
 * Removes an entity once it holds nothing: plan always returns -1, and execute, ignoring
 * isCurrentBehavior, kills the entity whenever inventory.inventory is empty.
 */
package com.melrelia.agnes.vangard.critters.behavior;

import com.melrelia.agnes.vangard.critters.Behaviors;
import com.melrelia.agnes.vangard.critters.Entity;
import com.melrelia.agnes.vangard.world.World;

import java.util.List;

public class CleanupBehavior extends Behaviors.Behavior {

	public CleanupBehavior() {
		super("CleanupBehavior");
	}

	@Override
	public int plan(Entity self, World world, List<Entity> vicinity,
			List<Entity> at) {
		return -1;
	}

	@Override
	public void execute(Entity self, World world, List<Entity> vicinity,
			List<Entity> at, Object turn, int millis, boolean isCurrentBehavior) {
		if (self.inventory.inventory.isEmpty())
			self.kill();
	}

}
