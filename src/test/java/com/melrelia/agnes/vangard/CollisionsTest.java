/*
 * Checks that a box around an entity, grown by 1, meets an entity 1.5 away but not one 3 away, and
 * does not count the entity's own box. adjacent must hold for two entities 1.2 apart.
 */
package com.melrelia.agnes.vangard;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.melrelia.agnes.vangard.critters.Entity;
import com.melrelia.agnes.vangard.critters.attribute.HitBox;
import com.melrelia.agnes.vangard.critters.attribute.Location;

class CollisionsTest {

	@Test
	void anEntitysSpreadBoxMeetsOthersButNotItself() {
		Entity oak = new Entity("Oak", null, new Location(0, 0, 0, 0), new HitBox(1, 1));
		Entity near = new Entity("Oak", null, new Location(1.5, 0, 0, 0), new HitBox(1, 1));
		Entity far = new Entity("Oak", null, new Location(3, 0, 0, 0), new HitBox(1, 1));
		// The grown box is compared with the entity's own hw, and that must not count as a
		// collision.
		assertFalse(Collisions.collidesWithAABB(oak.hw.spreadBox(1), oak.hw));
		assertTrue(Collisions.collidesWithAABB(oak.hw.spreadBox(1), near.hw));
		assertFalse(Collisions.collidesWithAABB(oak.hw.spreadBox(1), far.hw));
		assertTrue(Collisions.adjacent(oak, new Entity("Oak", null, new Location(1.2, 0, 0, 0), new HitBox(1, 1))));
	}
}
