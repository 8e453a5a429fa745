/*
 * Holds an entity's position, orientation and level. An instance built with a spawner starts at
 * the origin and waits for constructorCallback, which picks a random slot of the spawner's
 * proximity array. An empty slot gives a uniformly random spot across the world and stores this
 * entity there as an anchor; otherwise the entity is placed within range of the stored entity. The
 * spawner is dropped after the first callback, so placement happens once.
 */
package com.melrelia.agnes.vangard.critters.attribute;

import com.melrelia.agnes.vangard.core.Spawner;
import com.melrelia.agnes.vangard.critters.Attributes;
import com.melrelia.agnes.vangard.critters.ConstructorCallback;
import com.melrelia.agnes.vangard.critters.Entity;
import com.melrelia.agnes.vangard.world.World;

public class Location extends Attributes.Attribute implements ConstructorCallback {
	public double x;
	public double y;
	public double orientation;
	public int level;
	/**
	 * Marked transient, so Java serialization skips the spawner.
	 */
	private transient Spawner spawner;
	
	public Location(double x, double y, double orientation, int level) {
		super("Location");
		setX(x);
		setY(y);
		this.orientation = orientation;
		this.level = level;
	}
	
	public Location(Spawner spawner) {
		super("Location");
		this.spawner = spawner;
		x = 0d;
		y = 0d;
		orientation = 0d;
		level = 0;
	}
	
	public double getX() {
		return x;
	}
	
	public Location setX(double x) {
		this.x = x;
		return this;
	}

	public double getY() {
		return y;
	}

	public Location setY(double y) {
		this.y = y;
		return this;
	}
	
	public int getLevel() {
		return level;
	}
	
	public void setLevel(int level) {
		this.level = level;
	}

	public double getOrientation() {
		return orientation;
	}
	
	public void setOrientation(double orientation) {
		this.orientation = orientation;
	}

	@Override
	public void constructorCallback(Entity ent) {
		if (spawner == null) return;
		
		// Picks a slot from 0 to proximityCache - 1. Filling an empty slot with this entity makes
		// later spawns that draw the same slot land near it.
		int index = World.RANDOM.nextInt(spawner.proximityCache);
		Entity e = spawner.proximity[index];
		if (e == null) {
			y = spawner.world.height * World.RANDOM.nextDouble();
			x = spawner.world.width * World.RANDOM.nextDouble();
			spawner.proximity[index] = ent;
		} else {
			// Each axis gets a uniform offset in [-range, range) around the anchor; with range 5
			// around x = 100, x falls in [95, 105).
			y = e.hw.y() - spawner.range + (spawner.range * 2.0 * World.RANDOM.nextDouble());
			x = e.hw.x() - spawner.range + (spawner.range * 2.0 * World.RANDOM.nextDouble());
		}
		
		// Clearing the spawner makes any later callback return immediately.
		spawner = null;
	}
	
	public void addXy(double dx, double dy) {
		x += dx;
		y += dy;
	}
}
