/*
 * A contagious sickness that lives on an entity as a behavior. On its first plan it fixes a random
 * recovery time. It removes itself when the entity carries the healedBy item or that time passes,
 * and it records immunity in hw.map. Until then it wishlists the cure, infects same-type
 * neighbours closer than virulence, and wishlists the cure at nearby markets. The static counters
 * tally across all instances, and execute does nothing.
 */
package com.melrelia.agnes.vangard.critters.behavior;

import com.melrelia.agnes.vangard.Collisions;
import com.melrelia.agnes.vangard.critters.Behaviors;
import com.melrelia.agnes.vangard.critters.Entity;
import com.melrelia.agnes.vangard.trappings.ItemIf;
import com.melrelia.agnes.vangard.world.World;

import java.util.List;

public class SicknessBehavior extends Behaviors.Behavior {

  /**
   * Counts every construction, including each infection passed on in plan.
   */
  public static int infected = 0;
  public static int healed = 0;
  public double virulence = 10;
  public String sicknessName = "Sniffles";
  public String log = "I have a nasty cold.";
  public String healedBy = "lesserHealingSalve";
  /**
   * Zero means unset. plan fills it on its first call because the constructor has no world.
   */
  public double recoverAt = 0;

  public SicknessBehavior() {
    super("SicknessBehavior");
    infected++;
  }

  @Override
  public int plan(Entity self, World world, List<Entity> vicinity, List<Entity> at) {
    if (recoverAt == 0)
      recoverAt = world.calendar.getTimeAt(World.d6() + 2, World.d20(), 0);
    ItemIf cure = self.inventory.get(healedBy, null);
    if (cure != null || world.calendar.getTime() >= recoverAt) {
      // Carrying the cure, or reaching the recovery time, removes this sickness; the recovery
      // mark makes the entity immune to re-infection by the same name.
      self.behaviors.addOrRemoveBehavior(this);
      System.out.println(self.hw.gender.fullName + " recovered from sniffles" + (cure != null ? " with " + cure : ""));
      // Only the key's presence is checked when infecting. The stored recovery time is not read
      // here.
      self.hw.map.put("Recovered:" + sicknessName, recoverAt);
      healed++;
      return -1;
    }
    // Repeated on every plan call while the sickness lasts.
    self.inventory.addToWishList(healedBy, 0, 1, 16);

    for (Entity nearby : vicinity) {
      // hasProperty(SicknessBehavior.class) blocks infection by any sickness, whatever its name,
      // while immunity is tracked per name.
      if (nearby.is(self.type) && Collisions.distance(self, nearby) < virulence && !nearby.hasProperty(SicknessBehavior.class) && !nearby.hw.map.containsKey("Recovered:"+sicknessName)) {
        // The neighbour catches this same sickness.
        SicknessBehavior caught = new SicknessBehavior();
        // Copies every field except recoverAt, so the new case draws its own recovery time on its
        // first plan.
        caught.virulence = virulence;
        caught.sicknessName = sicknessName;
        caught.log = log;
        caught.healedBy = healedBy;
        nearby.behaviors.addOrRemoveBehavior(caught);
      }
      // Checked separately from infection, so a market in range gets the cure wishlisted whatever
      // its distance or type match.
      if (nearby.is("Market")) {
        nearby.inventory.addToWishList(healedBy, 0, 1, 16);
      }
    }

    return -1;
  }

  @Override
  public void execute(Entity entity, World world, List<Entity> vicinity, List<Entity> at, Object turn, int millis,
      boolean isCurrentBehavior) {
  }

}
