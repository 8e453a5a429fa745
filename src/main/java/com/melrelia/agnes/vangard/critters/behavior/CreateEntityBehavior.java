/*
 * Has an entity go to a spawn point it owns and create new entities there until it owns enough.
 * plan returns priority2 when the spawn point is in at; otherwise it registers the spawn point as
 * a destination. When adjacent and current, execute creates one spawnType entity at the entity's
 * own position, grants experience and sleeps.
 */
package com.melrelia.agnes.vangard.critters.behavior;

import com.melrelia.agnes.vangard.Collisions;
import com.melrelia.agnes.vangard.critters.Behaviors;
import com.melrelia.agnes.vangard.critters.CritterCreator;
import com.melrelia.agnes.vangard.critters.Entity;
import com.melrelia.agnes.vangard.critters.model.Models;
import com.melrelia.agnes.vangard.world.World;

import java.util.List;

public class CreateEntityBehavior extends Behaviors.DayBehavior {

	private static final int defaultExperience = 10;
	public Entity spawnPoint;
	public String roleToSpawnPoint;
	public final String spawnType;
	public final int priority2;
	public final int numberToSpawn;
	public final int sleep;

	public CreateEntityBehavior(String roleToSpawnPoint, String spawnType, int priority,
			int numberToSpawn, double actRate, int sleep) {
		super("CreateEntityBehavior");
		this.roleToSpawnPoint = roleToSpawnPoint;
		this.spawnType = spawnType;
		this.priority2 = priority;
		this.numberToSpawn = numberToSpawn;
		this.sleep = sleep;
	}

	public static Behaviors.Behavior plantVegetables() {
		// Spawn point role HOME, at most 2 owned items, priority 16, actRate 0, then a sleep with
		// 24 as the middle argument.
		return new CreateEntityBehavior("HOME", "VegetablePatch", 16, 2, 0, 24);
	}

	@Override
	public int plan(Entity self, World world, List<Entity> vicinity,
			List<Entity> at) {
		getSpawnPoint(self);
		// Counts every OWNER possession of any type: with numberToSpawn 2, owning any two things
		// stops planning.
		int size = self.getPossessions("OWNER").size();
		if (size >= this.numberToSpawn) {
			return -1;
		}
		for (int i=0;i<at.size();i++) {
			if (at.get(i).equals(spawnPoint)) {
				return priority2;
			}
		}
		self.hw.go.putDesirable(this, spawnPoint, priority2);
		return -1;
	}

	private void getSpawnPoint(Entity self) {
		// Takes the first possession under roleToSpawnPoint. The entity must own at least one,
		// since next() on an empty iterator throws.
		spawnPoint = self.getPossessions(roleToSpawnPoint).iterator().next();
	}

	@Override
	public void execute(Entity self, World world, List<Entity> vicinity,
			List<Entity> at, Object turn, int millis, boolean isCurrentBehavior) {
		getSpawnPoint(self);
		if (Collisions.adjacent(self, spawnPoint) && isCurrentBehavior) {
			spawn(self, world);
			self.hw.level.gainExperience(defaultExperience);
			sleepUntil(world.calendar.getTimeAt(0, sleep, 0));
		}
	}

	private void spawn(Entity self, World world) {
		double targetX = self.hw.x();
		double targetY = self.hw.y();
		Entity spawned = CritterCreator.newEntity(spawnType, targetX, targetY, world,
				((Models.SimpleIcon) self.models.models.get(0)).getGraphicsCallback());
		world.addEntityLater(spawned, self, "OWNER");
	}

}
