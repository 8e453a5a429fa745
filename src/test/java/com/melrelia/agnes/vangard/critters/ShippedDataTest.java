/*
 * Builds one world from a fresh Encyclopedia and checks that its shipped careers, recipes and
 * items fit together. It does this the way the game's own creation code would. Every listed career
 * id must yield a human carrying that exact Career object, copper scaled from the career's wealth
 * factor, a level and a gender. A woodcutter must get an axe and a recipe behavior. Every item id
 * named by a recipe, a gatherer list or the fixed list below must resolve in the item library. All
 * checks share one world, creator and hovel, so they run in order in a single test method.
 */
package com.melrelia.agnes.vangard.critters;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.melrelia.agnes.vangard.core.SettlementAllocator;
import com.melrelia.agnes.vangard.critters.behavior.DoRecipeBehavior;
import com.melrelia.agnes.vangard.critters.behavior.ForagingBehavior;
import com.melrelia.agnes.vangard.critters.career.Career;
import com.melrelia.agnes.vangard.critters.recipe.Recipe;
import com.melrelia.agnes.vangard.java2d.CanvasDrawer;
import com.melrelia.agnes.vangard.world.Encyclopedia;
import com.melrelia.agnes.vangard.world.World;

/** The shipped careers, recipes and items, loaded and used as Generator and CritterCreator use them. */
class ShippedDataTest {

	@Test
	void everyCareerMakesAHumanWithItsTradeAndEveryNamedItemExists() {
		World world = new World(1000, 10, new Encyclopedia());
		CritterCreator creator = new CritterCreator(world, new CanvasDrawer(world).getSimpleIconDrawCallback());
		SettlementAllocator.SettlementPlan plan = new SettlementAllocator.SettlementPlan();
		// The hovel is never added to the world and gets no draw callback; it only serves as the
		// home that newHuman is given.
		Entity hovel = CritterCreator.newHovel(plan, world, null);
		// Each id must be a key of careerLibrary, and assertSame requires the human to hold that
		// same Career instance, not an equal one.
		for (String id : "chieftain jarl guard hunter healer priest trader smith miner beggar woodcutter potter baker clothesmaker necromancer peasant".split(" ")) {
			Entity human = creator.newHuman(hovel, id);
			assertSame(world.encyclopedia.careerLibrary.get(id), human.hw.map.get("career"));
			// Starting copper is ten times the career's wealth factor, so a factor of 3 must give
			// exactly 30 copper.
			assertEquals(10 * ((Career) human.hw.map.get("career")).wealth.factor, human.inventory.copper);
			assertTrue(human.hw.level.currentLevel >= 0 && human.hw.gender != null);
		}
		Entity woodcutter = creator.newHuman(hovel, "woodcutter");
		assertTrue(woodcutter.inventory.has("axe", 0));
		assertTrue(woodcutter.behaviors.behaviors.stream().anyMatch(b -> b instanceof DoRecipeBehavior));
		// Pins the shipped recipe count, so adding or removing a recipe means changing this
		// number.
		assertEquals(22, world.encyclopedia.recipeLibrary.all().size());
		// Tools, consumed items and products are checked alike, and the message names the recipe
		// whose id is missing.
		for (Recipe recipe : world.encyclopedia.recipeLibrary.all())
			for (List<Recipe.IdLevelPair> pairs : List.of(recipe.tools, recipe.itemsToConsume, recipe.products))
				for (Recipe.IdLevelPair pair : pairs)
					assertNotNull(world.encyclopedia.itemLibrary.get(pair.id), recipe.id + " names " + pair.id);
		// GATHERERS holds arrays of item ids that foraging can turn up, and each one must exist.
		for (String[] finds : ForagingBehavior.GATHERERS)
			for (String find : finds)
				assertNotNull(world.encyclopedia.itemLibrary.get(find), find);
		for (String id : new String[] { "apple", "axe", "log", "venison", "animalSkins", "rottenVenison", "lesserHealingSalve" })
			assertNotNull(world.encyclopedia.itemLibrary.get(id), id);
		assertFalse(world.encyclopedia.getItemTypes().isEmpty());
		// The cast expects a weapon's range to be stored as a whole number (Long), and at least
		// one weapon must reach 50 or more.
		assertTrue(world.encyclopedia.itemLibrary.all().stream().anyMatch(i -> "weapon".equals(i.getType())
				&& (Long) i.getAttributes().get("range") >= 50));
	}
}
