package com.melrelia.agnes.vangard.critters.behavior;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.melrelia.agnes.vangard.critters.Behaviors;
import com.melrelia.agnes.vangard.critters.Entity;
import com.melrelia.agnes.vangard.critters.attribute.HitBox;
import com.melrelia.agnes.vangard.critters.attribute.Location;
import com.melrelia.agnes.vangard.trappings.Deed;
import com.melrelia.agnes.vangard.world.Encyclopedia;
import com.melrelia.agnes.vangard.world.World;

class BehaviorFaultsTest {
	static final World WORLD = new World(1000, 10, new Encyclopedia());

	@Test
	void pickingUpTheLastWishedForItemsEndsTheirWishes() {
		PickUpBehavior pickUp = new PickUpBehavior();
		Entity picker = new Entity("Human", WORLD, new Location(100, 100, 0, 0), new HitBox(1, 1), pickUp);
		picker.inventory.addToWishList("apple", 0, 1, 14);
		picker.inventory.addToWishList("log", 0, 1, 14);
		Entity tree = new Entity("Apple", WORLD, new Location(101.2, 100, 0, 0), new HitBox(1, 1));
		tree.inventory.setDropZone(true);
		tree.inventory.add("apple", 1).add("log", 1);
		List<Entity> at = Collections.singletonList(tree);

		pickUp.preExecute(picker, WORLD, at, at, new Object(), 33, true);

		assertTrue(picker.inventory.has("apple", 0));
		assertTrue(picker.inventory.has("log", 0));
		assertTrue(picker.inventory.wishlist.isEmpty());
	}

	@Test
	void aCrafterWhoseWorkshopIsGoneStillHeadsForIt() {
		Behaviors.Behavior potter = (Behaviors.Behavior) DoRecipeBehavior.potter(WORLD);
		GoToBehavior go = new GoToBehavior();
		Entity crafter = new Entity("Human", WORLD, new Location(200, 200, 0, 0), new HitBox(1, 1), go, potter);
		crafter.inventory.add("lumpOfClay", 3);
		Entity hovel = new Entity("Hovel", WORLD, new Location(230, 200, 0, 0), new HitBox(4.5, 4.5));
		new Deed(crafter, hovel, "OWNER", 0).addDeed();
		hovel.kill();

		assertEquals(-1, potter.plan(crafter, WORLD, Collections.singletonList(hovel), Collections.emptyList()));
		assertSame(hovel, go.desirables.get(potter).d);
	}
}
