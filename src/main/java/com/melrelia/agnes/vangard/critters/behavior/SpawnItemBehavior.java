/*
 * Adds a random item to its holder's inventory at a fixed interval. plan always returns -1, and
 * execute does not check isCurrentBehavior. Each execute call checks for room, reads the next
 * spawn time from hw.map, and when that time is unset or past it schedules the next one spawnRate
 * later and adds one item instance from spawnType.
 */
package com.melrelia.agnes.vangard.critters.behavior;

import com.melrelia.agnes.vangard.critters.Behaviors;
import com.melrelia.agnes.vangard.critters.Entity;
import com.melrelia.agnes.vangard.world.World;

import java.util.List;

public class SpawnItemBehavior extends Behaviors.DayBehavior {

  public final String[] spawnType;
  /**
   * Added to the current calendar time to get the next spawn time.
   */
  public final double spawnRate;
  public int sizeOfSpawned;

  public SpawnItemBehavior(double spawnRate, int sizeOfSpawned, String... spawnType) {
    super("SpawnItemBehavior");
    this.sizeOfSpawned = sizeOfSpawned;
    this.spawnType = spawnType;
    this.spawnRate = spawnRate;
  }

  public static Behaviors.Behavior spawnFood() {
    // The interval is chosen once per instance. If nextInt(11) returns 4, the interval is
    // 1000*60*29 = 1,740,000.
    return new SpawnItemBehavior(1000 * 60 * (25 + World.RANDOM.nextInt(11)), 1, "bunchOfBerries", "bunchOfBeans",
        "stringOfOnions", "potOfHoney", "handfulOfOats");
  }

  public static Behaviors.Behavior spawnMinerals() {
    // The bound gives 130 to 190 before multiplying.
    return new SpawnItemBehavior(1000 * 60 * (130 + World.RANDOM.nextInt(61)), 1, "bogIron", "copperOre");
  }

  @Override
  public int plan(Entity self, World world, List<Entity> vicinity, List<Entity> at) {
    return -1;
  }

  @Override
  public void execute(Entity self, World world, List<Entity> vicinity, List<Entity> at, Object turn, int millis,
      boolean isCurrentBehavior) {

    // When the inventory is full, nothing is added and the timer is not advanced, so an item
    // spawns on the first call that has room.
    if (!self.inventory.canAdd(sizeOfSpawned))
      return;
    Double spawnTime = (Double) self.hw.map.get(att("spawnTime"));
    double now = world.calendar.getTime();
    // A null time means this entity has never spawned, so the first call spawns at once.
    if (spawnTime == null || spawnTime < now) {
      self.hw.map.put(att("spawnTime"), now + spawnRate);
      // Each type is equally likely.
      int i = World.RANDOM.nextInt(spawnType.length);
      self.inventory.add(world.encyclopedia.itemLibrary.getInstance(spawnType[i]));
    }
  }

}
