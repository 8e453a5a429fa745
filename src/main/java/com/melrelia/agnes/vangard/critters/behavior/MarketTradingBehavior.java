/*
 * Lets an entity buy wished-for items from markets within range. Markets are sorted by distance,
 * and the nearest one is passed over. For each wish-list entry, the entity buys from the first
 * other market closer than 1e4 that holds the item, through a long-range action. plan then sleeps
 * for the time given by getTimeAt(0, 1, 0).
 */
package com.melrelia.agnes.vangard.critters.behavior;

import com.melrelia.agnes.vangard.Collisions;
import com.melrelia.agnes.vangard.critters.Behaviors;
import com.melrelia.agnes.vangard.critters.Entity;
import com.melrelia.agnes.vangard.critters.PriorityFor;
import com.melrelia.agnes.vangard.trappings.ItemIf;
import com.melrelia.agnes.vangard.trappings.ItemInfo;
import com.melrelia.agnes.vangard.world.LongRangeAction;
import com.melrelia.agnes.vangard.world.World;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MarketTradingBehavior extends Behaviors.Behavior {
    public MarketTradingBehavior() {super("CleanupBehavior");
    }

    @Override
    public int plan(Entity self, World world, List<Entity> vicinity, List<Entity> at) {
        TreeMap<Double, Entity> map = Collisions.sortByDistance(self, world.markets);
        for (Map.Entry<String, PriorityFor<ItemInfo>> entry : self.inventory.wishlist.entrySet()) {
            ItemInfo info = entry.getValue().item;
            boolean first = true;
            for (Map.Entry<Double, Entity> distMkt : map.entrySet()) {
                // The nearest market in the sorted map is skipped for every wish.
                if (first) { first = false; continue; }
                // Because the map is in ascending distance order, the first market beyond 1e4 ends
                // the search for this item.
                if (distMkt.getKey() < 1e4) {
                    Entity otherMarket = distMkt.getValue();
                    ItemIf item = otherMarket.inventory.get(info.itemId, info.level);
                    // The purchase request is built from the wish's id, level and number, so the
                    // buy uses the wished quantity, not whatever the market holds.
                    ItemInfo infoCopy = new ItemInfo().id(info.itemId).level(info.level).number(info.number);
                    if (item != null) {
                        new LongRangeAction() {
                            @Override
                            public void act() {
                                otherMarket.inventory.buy(infoCopy, self);
                            }
                        }.execute(self, otherMarket);
                        // At most one market is asked per wish item in each pass.
                        break;
                    }
                } else {
                    break;
                }
            }
        }
        sleepUntil(world.calendar.getTimeAt(0, 1, 0));
        return -1;
    }

    @Override
    public void execute(Entity self, World world, List<Entity> vicinity, List<Entity> at, Object turn, int millis, boolean isCurrentBehavior) {

    }
}
