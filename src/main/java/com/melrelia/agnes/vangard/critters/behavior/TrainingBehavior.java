/*
 * Grants experience by day. plan always returns -1. execute, on a coin flip, calls gainExperience
 * with the entity's level plus 10, capped by the number stored under MAX_XP in hw.map, then sleeps
 * until getTimeAt(1, 0, 0).
 */
package com.melrelia.agnes.vangard.critters.behavior;

import com.melrelia.agnes.vangard.critters.Behaviors;
import com.melrelia.agnes.vangard.critters.Entity;
import com.melrelia.agnes.vangard.world.World;

import java.util.List;

public class TrainingBehavior extends Behaviors.DayBehavior {

  /**
   * The same key the trainee resolvers in PropertyLoader write their caps under.
   */
  public static final String MAX_XP = "Behavior/TrainingBehavior/experience";

  public TrainingBehavior() {
    super("TrainingBehavior");
  }

  @Override
  public int plan(Entity self, World world, List<Entity> vicinity, List<Entity> at) {
    return -1;
  }

  @Override
  public void execute(Entity self, World world, List<Entity> vicinity, List<Entity> at, Object turn, int millis,
      boolean isCurrentBehavior) {
    if (World.RANDOM.nextBoolean()) {
      // With currentLevel 3 and a stored cap of 7, min(13, 7) gives 7. Unboxing a missing MAX_XP
      // value throws NullPointerException.
      self.hw.level.gainExperience(
          Math.min(self.hw.level.currentLevel + 10, (Integer) (self.hw.map.get(MAX_XP))));
    }
    // The sleep happens whether or not the coin flip granted experience.
    sleepUntil(world.calendar.getTimeAt(1, 0, 0));
  }

}
