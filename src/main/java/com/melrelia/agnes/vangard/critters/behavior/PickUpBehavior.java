/*
 * Lets an entity collect the items on its wishlist. plan scores pickable entities at its spot,
 * then pickable ones nearby, then its owned possessions. If the best score is at hand, plan
 * returns it so the behavior can run now. Otherwise plan registers the best remote entity through
 * self.hw.go.putDesirable and returns -1. execute, when current, removes each wished item by id
 * and level from every pickable entity at its spot and adds it to its own inventory.
 */
package com.melrelia.agnes.vangard.critters.behavior;

import com.melrelia.agnes.vangard.critters.Behaviors;
import com.melrelia.agnes.vangard.critters.Entity;
import com.melrelia.agnes.vangard.critters.PriorityFor;
import com.melrelia.agnes.vangard.trappings.ItemIf;
import com.melrelia.agnes.vangard.trappings.ItemInfo;
import com.melrelia.agnes.vangard.world.World;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PickUpBehavior extends Behaviors.Behavior {

  public PickUpBehavior() {
    super("PickUpBehavior");
  }

  @Override
  public int plan(Entity self, World world, List<Entity> vicinity, List<Entity> at) {
    int prio = -1;
    // With nothing wished for, there is nothing to score, so the behavior stays idle.
    if (self.inventory.wishlist.isEmpty())
      return prio;
    for (Entity e : at) {
      if (!e.inventory.isPickable(self))
        continue;
      int p1 = e.inventory.getPriority(self.inventory.wishlist, self.inventory);
      // prio ends as the highest score among entities already at hand, or -1 if none is pickable.
      prio = prio > p1 ? prio : p1;
    }
    Entity goTo = null;
    for (Entity entity : vicinity) {
      if (entity.inventory.isPickable(self)) {
        int i = entity.inventory.getPriority(self.inventory.wishlist, self.inventory);
        // A nearby entity must beat the at-hand score strictly, so a tie keeps the entity where it
        // is. For example, at-hand 5 and nearby 5 leaves goTo null and plan returns 5.
        if (i > prio) {
          prio = i;
          goTo = entity;
        }
      }
    }
    // Owned possessions are scored without the isPickable check.
    for (Entity entity : self.getPossessions("OWNER")) {
      int i = entity.inventory.getPriority(self.inventory.wishlist, self.inventory);
      if (i > prio) {
        prio = i;
        goTo = entity;
      }
    }
    if (prio == -1)
      return -1;
    // A null goTo means the best item is at hand, so the score is returned for immediate
    // execution.
    if (goTo == null)
      return prio;
    self.hw.go.putDesirable(this, goTo, prio);
    // Returns -1 after handing the target to hw.go, so this behavior waits until the entity
    // arrives.
    return -1;
  }

  @Override
  public void execute(Entity self, World world, List<Entity> vicinity, List<Entity> at, Object turn, int millis,
      boolean isCurrentBehavior) {

    if (!isCurrentBehavior)
      return;
    for (Entity e : at) {
      if (!e.inventory.isPickable(self))
        continue;
      // A copy: adding a wished-for item counts down or removes its wishlist entry.
      for (Map.Entry<String, PriorityFor<ItemInfo>> entry : new ArrayList<>(self.inventory.wishlist.entrySet())) {
        ItemInfo itemInfo = entry.getValue().item;
        ItemIf item = e.inventory.remove(itemInfo.itemId, Integer.valueOf(itemInfo.level));
        // A null item means this entity lacks that id at that level.
        if (item == null)
          continue;
        self.inventory.add(item);
      }
    }

  }

}
