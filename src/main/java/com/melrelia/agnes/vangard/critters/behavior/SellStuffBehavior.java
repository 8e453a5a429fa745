/*
 * Sells an entity's duplicate items at a market. plan totals the getRrp values of the duplicates
 * and keeps 60% of the sum. When that exceeds 12 and there are at least three items, plan returns
 * 18 if the entity is adjacent to the closest market. Otherwise it registers that market with
 * hw.go. execute, when current and a Market is among the entities at its spot, sells the
 * duplicates, banks the coppers, logs the sale and sleeps.
 */
package com.melrelia.agnes.vangard.critters.behavior;

import com.melrelia.agnes.vangard.Collisions;
import com.melrelia.agnes.vangard.critters.Behaviors;
import com.melrelia.agnes.vangard.critters.Entity;
import com.melrelia.agnes.vangard.trappings.ItemIf;
import com.melrelia.agnes.vangard.world.World;

import java.util.List;

public class SellStuffBehavior extends Behaviors.Behavior {

  protected SellStuffBehavior() {
    super("SellStuffBehavior");
  }

  @Override
  public int plan(Entity self, World world, List<Entity> vicinity, List<Entity> at) {
    List<ItemIf> redundantItems = self.inventory.getDuplicates(self);
    int value = 0;
    for (ItemIf item : redundantItems) {
      value += item.getRrp();
    }
    // The int cast truncates. Duplicates worth 10+6+6=22 give 13.2, which becomes 13 and passes
    // the check. A total of 20 gives 12 and fails it.
    value = (int) (value * 0.6);
    if (value > 12) {
      if (redundantItems.size() >= 3) {
        Entity closestMarket = Collisions.closest(self, world.markets);
        if (Collisions.adjacent(self, closestMarket))
          return 18;
        // Falls through to -1 so this behavior does not run while the entity is still travelling.
        self.hw.go.putDesirable(this, closestMarket, 18);
      }

    }
    return -1;
  }

  @Override
  public void execute(Entity self, World world, List<Entity> vicinity, List<Entity> at, Object turn, int millis,
      boolean isCurrentBehavior) {

    if (!isCurrentBehavior)
      return;
    Entity market = Collisions.findEntityByType(at, "Market");
    if (market == null)
      return;
    // The duplicate list is computed again at sale time rather than taken from plan.
    List<ItemIf> redundantItems = self.inventory.getDuplicates(self);
    int coppers = market.inventory.sellItems(redundantItems, self);
    self.inventory.addCopper(coppers);
    self.hw.log.log("I sold " + redundantItems.size() + " items for " + coppers + '.', world.calendar.getTime(),
        world.calendar.getTimeAt(1, 0, 0));
    // Pauses this behavior until calendar time getTimeAt(0, 1, 0).
    sleepUntil(world.calendar.getTimeAt(0, 1, 0));
  }

}
