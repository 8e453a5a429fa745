/*
 * Bundles a world, a range and an entity array of proximityCache slots that start null; Generator
 * builds one per tree or animal batch and hands it to CritterCreator.
 */
package com.melrelia.agnes.vangard.core;

import com.melrelia.agnes.vangard.critters.Entity;
import com.melrelia.agnes.vangard.world.World;

/**use a spawner to remember a recent few spawns*/
public class Spawner {
	public final World world;
	public final int proximityCache;

	public final double range;

	public final com.melrelia.agnes.vangard.critters.Entity[] proximity;

	public Spawner(World world, int proximityCache, double range) {
		this.world = world;
		this.proximityCache = proximityCache;
		this.range = range;
		this.proximity = new Entity[proximityCache];
	}
}
