/*
 * Sends an entity to sleep at night. By day plan returns -1. At night it takes the possession of
 * the HOME deed as the nest and returns 7 when adjacent to it; otherwise it registers the nest
 * with hw.go at priority 7 and returns -1. execute does nothing.
 */
package com.melrelia.agnes.vangard.critters.behavior;

import com.melrelia.agnes.vangard.Collisions;
import com.melrelia.agnes.vangard.critters.Behaviors;
import com.melrelia.agnes.vangard.critters.Entity;
import com.melrelia.agnes.vangard.trappings.Deed;
import com.melrelia.agnes.vangard.world.World;

import java.util.List;

public class SleepBehavior extends Behaviors.NightBehavior {

  /**
   * Kept between calls, so an earlier home stays the target if the HOME deed later disappears.
   */
  public Entity nest = null;

  public SleepBehavior() {
    super("SleepBehavior");
  }

  @Override
  public int plan(Entity self, World world, List<Entity> vicinity, List<Entity> at) {
    // Daytime returns before touching nest or hw.go.
    if (world.calendar.isDay())
      return -1;
    Deed homeDeed = self.getDeed("HOME");
    if (homeDeed != null) {
      nest = homeDeed.possession;
      self.hw.go.putDesirable(this, nest, 7);
    }
    if (nest != null && Collisions.adjacent(self, nest))
      return 7;
    // Also reached when no HOME deed was ever found, in which case nest is null here.
    self.hw.go.putDesirable(this, nest, 7);
    return -1;
  }

  @Override
  public void execute(Entity self, World world, List<Entity> vicinity, List<Entity> at, Object turn, int millis,
      boolean isCurrentBehavior) {

  }

}
