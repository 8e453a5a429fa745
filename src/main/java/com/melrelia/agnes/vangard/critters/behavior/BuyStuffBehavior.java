/*
 * Sends an entity that has coin and a non-empty wishlist to the closest market and buys wished
 * items there. plan returns the market's priority only when the entity is adjacent to it;
 * otherwise it registers the market as a place to go and returns -1. execute then tries every
 * wishlist entry and sleeps.
 */
package com.melrelia.agnes.vangard.critters.behavior;

import com.melrelia.agnes.vangard.Collisions;
import com.melrelia.agnes.vangard.critters.Behaviors;
import com.melrelia.agnes.vangard.critters.Entity;
import com.melrelia.agnes.vangard.critters.PriorityFor;
import com.melrelia.agnes.vangard.trappings.ItemInfo;
import com.melrelia.agnes.vangard.world.World;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class BuyStuffBehavior extends Behaviors.DayBehavior {

	protected BuyStuffBehavior() {
		super("BuyStuffBehavior");
	}

	@Override
	public int plan(Entity self, World world, List<Entity> vicinity,
			List<Entity> at) {
		int copper = self.inventory.copper;
		if (self.inventory.wishlist.isEmpty() || copper < 10)
			return -1;

		Entity market = Collisions.closest(self, world.markets);
		int prio = market.inventory.hasAnyItems(self.inventory.wishlist,
				copper);

		if (Collisions.adjacent(self, market)) {
			return prio;
		}

		// With 10 to 20 copper the entity still buys when it is already beside a market, but it
		// will not walk to one.
		if (prio > 0 && copper > 20) {
			self.hw.go.putDesirable(this, market, prio);
		}
		return -1;
	}

	@Override
	public void execute(Entity self, World world, List<Entity> vicinity,
			List<Entity> at, Object turn, int millis, boolean isCurrentBehavior) {
		if (!isCurrentBehavior)
			return;

		Entity market = Collisions.findEntityByType(at, "Market");
		if (market == null) {
			return;
		}

		// Loops over a copy of the entries so the wishlist may change during buy. buy lowers
		// itemInfo.number, so 5 wanted with 2 left logs 3 bought.
		for (Map.Entry<String, PriorityFor<ItemInfo>> e : new HashSet<>(
				self.inventory.wishlist.entrySet())) {
			ItemInfo itemInfo = e.getValue().item;
			int startNumber = itemInfo.number;
			boolean bought = market.inventory.buy(itemInfo, self);
			if (bought) {
				self.hw.log.log(
						"I bought " + (startNumber - itemInfo.number) + ' '
								+ itemInfo.itemId + '.', world.calendar.getTime(),
						world.calendar.getTimeAt(1, 0, 0));
			}
		}

		// nextInt(5) gives 0 to 4, so the middle argument ranges from 4 to 8.
		sleepUntil(world.calendar.getTimeAt(0,
				4 + World.RANDOM.nextInt(5), 0));
	}

}
