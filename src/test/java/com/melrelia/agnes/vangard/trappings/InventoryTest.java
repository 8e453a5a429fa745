/*
 * Checks Inventory counts, item pricing by level and selling between inventories, using one shared
 * world and its item library.
 */
package com.melrelia.agnes.vangard.trappings;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.melrelia.agnes.vangard.world.Encyclopedia;
import com.melrelia.agnes.vangard.world.World;

class InventoryTest {
	static final World WORLD = new World(1000, 10, new Encyclopedia());

	@Test
	void addingACountAddsThatMany() {
		Inventory inventory = new Inventory(20, null, WORLD);
		assertTrue(inventory.add((Item) WORLD.encyclopedia.itemLibrary.getInstance("figurine"), 3));
		// Adding with a count of 3 must leave three separate figurines, each counted by getAll.
		assertEquals(3, inventory.getAll("figurine", null).size());
	}

	@Test
	void aCopyOfALevelledItemIsPricedLikeItAndLevelsFromTheBasePrice() {
		ItemIf bow = WORLD.encyclopedia.itemLibrary.getInstance("shortBow");
		bow.setLevel(1);
		ItemIf copy = (ItemIf) bow.getInstance();
		// A copy taken from a level-1 bow must be priced 60 like the original. Raised to level 2
		// it must cost 120, worked out from the base price rather than from the level-1 price.
		assertEquals(60, copy.getRrp());
		copy.setLevel(2);
		assertEquals(120, copy.getRrp());
	}

	@Test
	void goodsThatDoNotFitStayWithTheSellerAndAreNotPaidFor() {
		Inventory seller = new Inventory(20, null, WORLD).add("firewoodBundle", 3);
		Inventory buyer = new Inventory(1, null, WORLD);
		// Only two of the three bundles move. sell returns 10 for them, and the third stays with
		// the seller unpaid.
		assertEquals(10, buyer.sell(seller));
		assertEquals(2, buyer.getAll("firewoodBundle", null).size());
		assertEquals(1, seller.getAll("firewoodBundle", null).size());
	}
}
