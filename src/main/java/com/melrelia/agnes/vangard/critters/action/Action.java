package com.melrelia.agnes.vangard.critters.action;

import com.melrelia.agnes.vangard.critters.Entity;
import com.melrelia.agnes.vangard.world.World;

public abstract class Action {
	/**
	 * Runs one action by the acting entity self on target, in the given world.
	 */
	public abstract void act(World world, Entity self, Entity target);
}
