/*
 * Drives single behaviors, the Behaviors planner, a recipe Bake and zone entry directly, using
 * hand-built entities. No full game loop is involved. Every test shares one static world. The
 * human helper puts each entity at y 700 with an x the caller picks, and the tests use distinct x
 * values. Most entities are never added to the world; their vicinity is passed to plan as explicit
 * lists, usually the empty NONE.
 */
package com.melrelia.agnes.vangard.critters.behavior;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.melrelia.agnes.vangard.critters.Behaviors;
import com.melrelia.agnes.vangard.critters.Entity;
import com.melrelia.agnes.vangard.critters.Property;
import com.melrelia.agnes.vangard.critters.attribute.HitBox;
import com.melrelia.agnes.vangard.critters.attribute.Location;
import com.melrelia.agnes.vangard.critters.recipe.Recipe;
import com.melrelia.agnes.vangard.trappings.Deed;
import com.melrelia.agnes.vangard.trappings.ItemIf;
import com.melrelia.agnes.vangard.world.Settlement;
import com.melrelia.agnes.vangard.world.Encyclopedia;
import com.melrelia.agnes.vangard.world.World;

class BehaviorFaultsTest {
	/**
	 * Shared by every test here, so state such as the calendar advanced in the melee test carries
	 * over to later tests.
	 */
	static final World WORLD = new World(1000, 10, new Encyclopedia());

	@Test
	void pickingUpTheLastWishedForItemsEndsTheirWishes() {
		PickUpBehavior pickUp = new PickUpBehavior();
		Entity picker = new Entity("Human", WORLD, new Location(100, 100, 0, 0), new HitBox(1, 1), pickUp);
		picker.inventory.addToWishList("apple", 0, 1, 14);
		picker.inventory.addToWishList("log", 0, 1, 14);
		// The tree stands 1.2 from the picker and holds exactly one of each wished-for item, so a
		// single pick-up should clear both wishes.
		Entity tree = new Entity("Apple", WORLD, new Location(101.2, 100, 0, 0), new HitBox(1, 1));
		tree.inventory.setDropZone(true);
		tree.inventory.add("apple", 1).add("log", 1);
		// The same one-entity list is passed as both vicinity and at.
		List<Entity> at = Collections.singletonList(tree);

		// One pick-up pass of 33 millis, run as the current behavior; the turn token is a plain
		// Object.
		pickUp.preExecute(picker, WORLD, at, at, new Object(), 33, true);

		assertTrue(picker.inventory.has("apple", 0));
		assertTrue(picker.inventory.has("log", 0));
		assertTrue(picker.inventory.wishlist.isEmpty());
	}

	/**
	 * Returns whatever priority the test sets in wish and does nothing when executed, so a test
	 * decides alone which behavior should win a plan.
	 */
	static class Scripted extends Behaviors.Behavior {
		int wish;
		Scripted(int wish) { super("Scripted"); this.wish = wish; }
		@Override public int plan(Entity entity, World world, List<Entity> vicinity, List<Entity> at) { return wish; }
		@Override public void execute(Entity entity, World world, List<Entity> vicinity, List<Entity> at, Object turn, int millis, boolean isCurrentBehavior) { }
	}

	@Test
	void aCurrentBehaviorThatNowPlansLowerGivesWay() {
		Scripted early = new Scripted(5), late = new Scripted(9);
		Behaviors behaviors = new Behaviors();
		behaviors.behaviors.add(early);
		behaviors.behaviors.add(late);
		Entity entity = new Entity("Human", WORLD, new Location(300, 300, 0, 0), new HitBox(1, 1));
		// With priorities 5 and 9, the planner must pick late.
		behaviors.plan(entity, WORLD, Collections.emptyList(), Collections.emptyList(), 0);
		assertSame(late, behaviors.currentBehavior);
		// Late stays current but now plans 1, below early's 5, so the next plan must hand over to
		// early rather than keep the current behavior.
		late.wish = 1;
		behaviors.plan(entity, WORLD, Collections.emptyList(), Collections.emptyList(), 0);
		assertSame(early, behaviors.currentBehavior);
	}

	@Test
	void aCrafterWhoseWorkshopIsGoneStillHeadsForIt() {
		Behaviors.Behavior potter = (Behaviors.Behavior) DoRecipeBehavior.potter(WORLD);
		GoToBehavior go = new GoToBehavior();
		Entity crafter = new Entity("Human", WORLD, new Location(200, 200, 0, 0), new HitBox(1, 1), go, potter);
		crafter.inventory.add("lumpOfClay", 3);
		Entity hovel = new Entity("Hovel", WORLD, new Location(230, 200, 0, 0), new HitBox(4.5, 4.5));
		new Deed(crafter, hovel, "OWNER", 0).addDeed();
		// The crafter owns the hovel by deed, and the hovel is killed after the deed is made.
		hovel.kill();

		// The potter plans -1 with its workshop dead, yet GoTo must still hold the dead hovel as
		// the destination it registered for the potter.
		assertEquals(-1, potter.plan(crafter, WORLD, Collections.singletonList(hovel), Collections.emptyList()));
		assertSame(hovel, go.desirables.get(potter).d);
	}

	static final List<Entity> NONE = Collections.emptyList();

	/**
	 * Location at (x, 700) and a 1×1 hit box come first, followed by any behaviors, all passed to
	 * Entity as properties.
	 */
	static Entity human(double x, Behaviors.Behavior... behaviors) {
		List<Property> properties = new ArrayList<>(List.of(new Location(x, 700, 0, 0), new HitBox(1, 1)));
		properties.addAll(List.of(behaviors));
		return new Entity("Human", WORLD, properties.toArray(new Property[0]));
	}

	/** Plans until the copper of the one who pays changes (a plan skips now and then). */
	static void payday(Behaviors.Behavior behavior, Entity self, Entity payer) {
		// At most two plans are run, stopping as soon as the payer's copper moves, so a behavior
		// that skips one plan still gets a second chance.
		int before = payer.inventory.copper;
		for (int i = 0; i < 2 && payer.inventory.copper == before; i++)
			behavior.plan(self, WORLD, NONE, NONE);
	}

	/**
	 * Tax: with 10 in arrears and 20 copper, the first payday must take all 20. A second payday
	 * with another 20 must take only 10, so arrears are settled once. Wages: at rate 5 with
	 * arrears 5, the employer goes from 20 to 10 (rate plus arrears), then to 5 (rate only).
	 */
	@Test
	void arrearsOfTaxAndWagesArePaidOnce() {
		PayTaxBehavior tax = new PayTaxBehavior();
		Entity payer = human(10, tax), chieftain = human(20);
		Settlement settlement = new Settlement();
		settlement.chieftain = chieftain;
		payer.hw.map.put("settlement", settlement);
		payer.hw.map.put("taxArrears", 10);
		payer.inventory.addCopper(20);
		payday(tax, payer, payer);
		assertEquals(0, payer.inventory.copper);
		payer.inventory.addCopper(20);
		payday(tax, payer, payer);
		assertEquals(10, payer.inventory.copper);

		CollectWagesBehavior wages = new CollectWagesBehavior();
		Entity worker = human(30, wages), employer = human(40);
		Deed job = new Deed(employer, worker, Deed.EMPLOYER, 0);
		job.addDeed();
		job.putValue(CollectWagesBehavior.PAY_RATE, 5);
		job.putValue(CollectWagesBehavior.PAY_ARREARS, 5);
		employer.inventory.addCopper(20);
		payday(wages, worker, employer);
		assertEquals(10, employer.inventory.copper);
		payday(wages, worker, employer);
		assertEquals(5, employer.inventory.copper);
	}

	@Test
	void withNoHomeThereIsNowhereToGo() {
		GoToBehavior go = new GoToBehavior();
		GoHomeBehavior home = new GoHomeBehavior();
		Entity wanderer = human(50, go, home);
		assertEquals(-1, home.plan(wanderer, WORLD, NONE, NONE));
		assertEquals(-1, go.plan(wanderer, WORLD, NONE, NONE));
	}

	@Test
	void aBakeMissingAnItemTakesNothingAndDoesNotStart() {
		Recipe twoLogs = new Recipe();
		twoLogs.itemsToConsume.add(new Recipe.IdLevelPair().build("log", 0));
		twoLogs.itemsToConsume.add(new Recipe.IdLevelPair().build("log", 0));
		Recipe.Bake bake = new Recipe.Bake();
		bake.recipe = twoLogs;
		Entity crafter = human(60);
		crafter.inventory.add("log", 1);
		assertFalse(bake.startBake(crafter, NONE));
		assertTrue(crafter.inventory.has("log", 0));
	}

	@Test
	void aMeleeWeaponInReachIsKeptSoItsStrikeComes() {
		AttackBehavior attack = new AttackBehavior();
		Entity fighter = human(800, attack), foe = human(801.5);
		ItemIf club = WORLD.encyclopedia.itemLibrary.getInstance("shortBow");
		club.getAttributes().remove("range");
		fighter.inventory.add(club);
		attack.setTarget(foe, 5, WORLD);
		assertEquals(5, attack.plan(fighter, WORLD, List.of(foe), NONE));
		// The first plan sets nextStrike. After 5000 ms pass on the shared calendar, planning
		// again must keep that same strike time instead of rescheduling it.
		double strike = attack.nextStrike;
		WORLD.calendar.addMillis(5000);
		attack.plan(fighter, WORLD, List.of(foe), NONE);
		assertEquals(strike, attack.nextStrike);
	}

	@Test
	void anEntityPlacedInAZoneIsNewThereOnce() {
		Entity oak = new Entity("Oak", WORLD, new Location(900, 900, 0, 0), new HitBox(1, 1));
		assertTrue(WORLD.addEntity(oak));
		assertTrue(oak.newInZone());
		assertFalse(oak.newInZone());
	}
}
