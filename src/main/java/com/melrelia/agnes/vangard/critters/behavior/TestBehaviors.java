/*
 * Standalone checks run from main. testTime steps the calendar in whole hours and checks isNight
 * and getHour. testSleep runs an entity that owns a hovel through ten million ticks and checks
 * that it switches into SleepBehavior at least once per day. assertTrue only prints its message,
 * so a failing check never stops the run.
 */
package com.melrelia.agnes.vangard.critters.behavior;

import com.melrelia.agnes.vangard.critters.Behaviors;
import com.melrelia.agnes.vangard.critters.Entity;
import com.melrelia.agnes.vangard.critters.attribute.HitBox;
import com.melrelia.agnes.vangard.critters.attribute.Location;
import com.melrelia.agnes.vangard.critters.attribute.Movement;
import com.melrelia.agnes.vangard.trappings.Deed;
import com.melrelia.agnes.vangard.world.Calendar;
import com.melrelia.agnes.vangard.world.Encyclopedia;
import com.melrelia.agnes.vangard.world.World;

import java.util.Arrays;
import java.util.List;

public class TestBehaviors {

  public static void main(String[] args) {
    TestBehaviors test = new TestBehaviors();
    test.testTime();
    test.testSleep();
  }

  private void testSleep() {
    World world = new World(1000, 10, new Encyclopedia());
    world.calendar.setTime(0);

    ExploreBehavior exploreBehavior = new ExploreBehavior();
    Entity test = new Entity("Test", world, new GoToBehavior(), new Location(0, 0, 0, 0), new Movement(1.0),
        new SleepBehavior(), exploreBehavior, new HitBox(1.0, 1.0));
    Entity hovel = new Entity("Hovel", world, new Location(15, 15, 0, 0), new HitBox(4.5, 4.5));
    // addDeed registers the HOME deed that SleepBehavior.plan finds through getDeed("HOME").
    Deed ownsHovel = new Deed(test, hovel, "HOME", 0);
    ownsHovel.addDeed();
    world.addEntity(test);
    world.addEntity(hovel);

    List<Entity> buildings = Arrays.asList(hovel);

    Behaviors.Behavior behavior = test.behaviors.currentBehavior;
    int sleep = 0;
    int go = 0;
    double timeInDay = 0;
    // Each tick passes 1000/30, which integer division makes 33, to both addMillis and act.
    for (int i = 0; i < 10000000; i++) {
      world.calendar.addMillis(1000 / 30);
      test.behaviors.act(test, world, new Object(), 1000 / 30);
      // The explore radius is set again every tick.
      exploreBehavior.setRadius(240);
      double time = world.calendar.getTime();
      double newTimeInDay = time % Calendar.DAY;
      Behaviors.Behavior currentBehavior = test.behaviors.currentBehavior;
      // Counts switches into a behavior, not the ticks spent in it.
      if (currentBehavior != behavior) {
        if (currentBehavior instanceof SleepBehavior) {
          sleep++;
        }
        if (currentBehavior instanceof GoToBehavior) {
          go++;
        }
      }
      behavior = currentBehavior;
      // Time of day falling below the previous value marks a new day, so the day's sleep count is
      // checked and then reset.
      if (newTimeInDay < timeInDay) {
        assertTrue(sleep > 0, "Must sleep every day " + currentBehavior.getName() + " " + sleep);
        sleep = 0;
        go = 0;
      }
      timeInDay = newTimeInDay;
    }

  }

  private void testTime() {
    World world = new World(1000, 10, new Encyclopedia());
    // addMillisNoRatio applies each step exactly as given. The test expects night six hours before
    // the start.
    world.calendar.addMillisNoRatio(-1000 * 60 * 60 * 6);
    assertTrue(world.calendar.isNight(), "0 millis should be midnight");
    world.calendar.addMillisNoRatio(1000 * 60 * 60 * 3);
    assertTrue(world.calendar.isNight(), "T+3 should be night, " + world.calendar.getHour());
    world.calendar.addMillisNoRatio(1000 * 60 * 60 * 3);
    assertTrue(!world.calendar.isNight(), "T+6 should be day, " + world.calendar.getHour());
    world.calendar.addMillisNoRatio(1000 * 60 * 60 * 3);
    assertTrue(!world.calendar.isNight(), "T+9 should be day, " + world.calendar.getHour());
    world.calendar.addMillisNoRatio(1000 * 60 * 60 * 3);
    assertTrue(!world.calendar.isNight(), "T+12 should be day, " + world.calendar.getHour());
    // After these steps the net offset is +6 hours from the start, where the test expects hour 12.
    assertTrue(world.calendar.getHour() == 12, "T+12 should be noon, " + world.calendar.getHour());
    // A further 12 hours is expected to give night and hour 0.
    world.calendar.addMillisNoRatio(1000 * 60 * 60 * 12);
    assertTrue(world.calendar.isNight(), "T+12 should be night, " + world.calendar.getHour());
    assertTrue(world.calendar.getHour() == 0, "T+12 should be noon, " + world.calendar.getHour());
  }

  /**
   * Prints instead of throwing, so later checks still run after a failure.
   */
  public static void assertTrue(boolean condition, String message) {
    if (!condition) {
      System.out.println(message);
    }
  }

}
