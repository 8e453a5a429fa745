/*
 * Each test builds a fresh world from one shared Encyclopedia, with a market at (500, 500) and a
 * hovel at (300, 300). A trader from that hovel is converted into the player and set beside the
 * market, and a UserInterface is built over it. Tests drive the UI the way the game loop does:
 * they hover a tab button and call showTab, find TextBox lines by prefix and click them. Steering
 * tests push key events into the EventQueue handed to convertToPlayer and advance the world in 33
 * ms turns. Game.player is static, set in setup and changed by Shift+S. The timeout of 30 seconds
 * runs each test on a separate thread.
 */
package com.melrelia.agnes.vangard.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.melrelia.agnes.vangard.core.EventQueue;
import com.melrelia.agnes.vangard.core.Game;
import com.melrelia.agnes.vangard.core.Renderer;
import com.melrelia.agnes.vangard.core.SettlementAllocator;
import com.melrelia.agnes.vangard.critters.Behaviors;
import com.melrelia.agnes.vangard.critters.CritterCreator;
import com.melrelia.agnes.vangard.critters.Entity;
import com.melrelia.agnes.vangard.critters.attribute.HitBox;
import com.melrelia.agnes.vangard.critters.attribute.Location;
import com.melrelia.agnes.vangard.critters.behavior.UiControlBehavior;
import com.melrelia.agnes.vangard.java2d.CanvasDrawer;
import com.melrelia.agnes.vangard.trappings.Deed;
import com.melrelia.agnes.vangard.world.DefaultCounter;
import com.melrelia.agnes.vangard.world.Encyclopedia;
import com.melrelia.agnes.vangard.world.World;

/** A player beside a market, steered and served as Game and CritterCreator join them. */
@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class UserInterfaceTest {
	/**
	 * Shared across all tests while the world is rebuilt for each one, so anything a test changes
	 * inside the encyclopedia carries into the next.
	 */
	static final Encyclopedia ENCYCLOPEDIA = new Encyclopedia();
	World world;
	CanvasDrawer renderer;
	CritterCreator creator;
	/**
	 * Handed to convertToPlayer, so key events posted here reach the player's control on later
	 * world turns.
	 */
	EventQueue events = new EventQueue();
	Entity player, market;
	UserInterface ui;
	/**
	 * Tabs that show rankings read this counter, so tests reset it and refill it with world.count
	 * before hovering Map, Chat or the deer's tabs.
	 */
	DefaultCounter counter = new DefaultCounter();

	@BeforeEach
	void world() {
		world = new World(1000, 10, ENCYCLOPEDIA);
		renderer = new CanvasDrawer(world);
		creator = new CritterCreator(world, renderer.getSimpleIconDrawCallback());
		SettlementAllocator.SettlementPlan plan = new SettlementAllocator.SettlementPlan();
		plan.x = 500;
		plan.y = 500;
		market = CritterCreator.newMarket(plan, world, renderer.getSimpleIconDrawCallback());
		assertTrue(world.addEntity(market));
		// The market is added to the world first and only then registered as a market.
		world.addMarket(market);
		SettlementAllocator.SettlementPlan homes = new SettlementAllocator.SettlementPlan();
		homes.x = 300;
		homes.y = 300;
		Entity hovel = CritterCreator.newHovel(homes, world, renderer.getSimpleIconDrawCallback());
		assertTrue(world.addEntity(hovel));
		player = creator.newHuman(hovel, "trader");
		// placed clear of the market, then moved beside it: within the 0.33 reach of its box
		player.hw.location.setX(market.hw.x() + 5).setY(market.hw.y());
		assertTrue(world.addEntity(player));
		// At 3.7 from the market's x, the player stands beside it, so the Inventory tab opens the
		// market sidebar.
		player.hw.location.setX(market.hw.x() + 3.7);
		creator.convertToPlayer(events, player);
		// The UI and key steering act on Game.player, a static that each setup must overwrite
		// because the previous test may have left a deer in it.
		Game.player = player;
		ui = new UserInterface(230, Collections.emptyList(), renderer, world);
	}

	/** Hovers a rune as Game's loop does, then lays out that tab. */
	void hover(String tab, Entity player) {
		// The first layout builds the tab row, element 0, so its buttons exist before one is
		// marked as hovered. The second layout then shows the hovered tab.
		ui.showTab(player, world, renderer, counter);
		for (Button button : ((HorizontalContainer) ui.getElements().get(0)).buttons)
			if (button.toString().equals(tab))
				button.setMouseOver(true);
		ui.showTab(player, world, renderer, counter);
	}

	TextBox line(List<UiElement> elements, String start) {
		for (UiElement element : elements)
			if (element instanceof TextBox && ((TextBox) element).value.startsWith(start))
				return (TextBox) element;
		// fail always throws; returning its result only satisfies the compiler.
		return fail("no line " + start + " in " + elements);
	}

	/** The inventory lines the panel shows. */
	List<String> itemLines() {
		// Inventory lines are recognised by their " items)" ending, which leaves out headers and
		// the More... line.
		return ui.getElements().stream().filter(e -> e instanceof TextBox && ((TextBox) e).value.endsWith(" items)"))
				.map(e -> ((TextBox) e).value).toList();
	}

	void turn() {
		world.act(33);
	}

	@Test
	void hoveringARuneSwitchesTheTab() {
		hover("Stats", player);
		// On the Stats tab, element 1 is the entity's name line; for a human it is the gender's
		// full name.
		assertEquals(player.hw.gender.fullName, ((TextBox) ui.getElements().get(1)).value);
		hover("Combat", player);
		line(ui.getElements(), "Beg for Mercy");
		hover("Inventory", player);
		line(ui.getElements(), "Inventory");
		hover("Map", player);
		assertTrue(ui.getElements().get(1) instanceof TextBox.Carousel);
		// The Chat tab's ranking line reads the counter, so it is refilled just before that tab is
		// hovered.
		counter.reset();
		world.count(counter);
		hover("Chat", player);
		line(ui.getElements(), "Player in top: ");
		// One click moves the ranking carousel to "Most Wealthy", which the next layout must show.
		ui.rankingCarousel.click();
		ui.showTab(player, world, renderer, counter);
		assertEquals("Most Wealthy", ui.rankingCarousel.value);
		hover("Debug", player);
		line(ui.getElements(), "Behavior: ");
	}

	@Test
	void theInventoryFiltersByTypeAndPagesOnWithMore() {
		// Seventeen items, one of each. The first page lists 15, and More... moves to a page
		// holding the remaining 2, among them wildGreens.
		String[] items = "apple axe log venison herbs moss dung spiders cobwebs toadstool beatles weedRoot wildGreens lumpOfClay bogIron copperOre cap".split(" ");
		for (String item : items)
			player.inventory.add(item, 0, 1);
		hover("Inventory", player);
		TextBox more = line(ui.getElements(), "More...");
		assertEquals(15, itemLines().size());
		more.onClick(world, player, ui);
		ui.showTab(player, world, renderer, counter);
		line(ui.getElements(), "wildGreens:0 (1 items)");
		assertEquals(2, itemLines().size());

		// Cycles the type filter until it reads "food". If no such value existed this would never
		// end, and only the 30-second timeout would stop it.
		while (!ui.inventoryCarousel.value.equals("food"))
			ui.inventoryCarousel.click();
		ui.showTab(player, world, renderer, counter);
		// Exactly three of the seventeen items count as food, and they are listed in this order.
		assertEquals(List.of("apple:0 (1 items)", "venison:0 (1 items)", "wildGreens:0 (1 items)"), itemLines());
	}

	@Test
	void atAMarketClickingAnInventoryLineSellsItAndAMarketLineBuysIt() {
		player.inventory.add("figurine", 0, 1);
		int copper = player.inventory.copper;
		hover("Inventory", player);
		// The player stands in the market's reach, so the sidebar with the market's stock is
		// shown.
		assertTrue(ui.showSidebar);
		TextBox sell = line(ui.getElements(), "figurine:0");
		// click only marks the line as selected; the sale happens in onClick.
		sell.click();
		assertTrue(sell.isClicked());
		sell.onClick(world, player, ui);
		assertFalse(player.inventory.has("figurine", 0));
		assertTrue(market.inventory.has("figurine", 0));
		assertTrue(player.inventory.copper > copper);

		hover("Inventory", player);
		copper = player.inventory.copper;
		// After the sale the market offers the figurine back at 8 copper each, and buying it must
		// cost exactly those 8.
		TextBox buy = line(ui.sidebarElements, "figurine:0 1 for 8© each");
		buy.onClick(world, player, ui);
		assertTrue(player.inventory.has("figurine", 0));
		assertEquals(copper - 8, player.inventory.copper);
	}

	@Test
	void anItemTheOtherInventoryRefusesStaysWithTheSeller() {
		player.inventory.add("figurine", 0, 1);
		// The market's capacity is capped at its present size, so it cannot take the figurine, and
		// the sale must leave it with the player.
		market.inventory.maxSize = market.inventory.currentSize;
		hover("Inventory", player);
		line(ui.getElements(), "figurine:0").onClick(world, player, ui);
		assertTrue(player.inventory.has("figurine", 0));

		Entity seller = new Entity("Human", world, new Location(800, 800, 0, 0), new HitBox(1, 1));
		Entity chest = new Entity("Chest", world, new Location(803, 800, 0, 0), new HitBox(1, 1));
		assertTrue(world.addEntity(seller) && world.addEntity(chest));
		// As in setup, the chest is placed clear of the seller and then moved to 1.2 away, within
		// reach.
		chest.hw.location.setX(801.2);
		new Deed(seller, chest, "OWNER", 0).addDeed();
		// With no capacity, the owned chest refuses the figurine, so the seller must keep it.
		chest.inventory.maxSize = 0;
		seller.inventory.add("figurine", 0, 1);
		hover("Inventory", seller);
		line(ui.getElements(), "figurine:0").onClick(world, seller, ui);
		assertTrue(seller.inventory.has("figurine", 0));
	}

	@Test
	void arrowKeysSteerAndShiftATogglesManualControl() {
		double x = player.hw.x(), orientation = player.hw.vectorOrientation();
		events.onEvent(new Renderer.UiEvent(EventQueue.PRESSED, "up"));
		events.onEvent(new Renderer.UiEvent(EventQueue.PRESSED, "left"));
		// Sixty turns of 33 ms, about two seconds, holding up and left; the player must move and
		// turn toward a lower orientation.
		for (int i = 0; i < 60; i++)
			turn();
		assertNotEquals(x, player.hw.x());
		assertTrue(player.hw.vectorOrientation() < orientation);
		events.onEvent(new Renderer.UiEvent(EventQueue.RELEASED, "left"));
		events.onEvent(new Renderer.UiEvent(EventQueue.PRESSED, "right"));
		orientation = player.hw.vectorOrientation();
		// After releasing left and pressing right, two turns must already raise the orientation.
		turn();
		turn();
		assertTrue(player.hw.vectorOrientation() > orientation);

		UiControlBehavior control = (UiControlBehavior) player.behaviors.currentBehavior;
		// Each release of "A" toggles manual control: the first sets the control behavior's
		// priority to -1, the second back to 2000.
		events.onEvent(new Renderer.UiEvent(EventQueue.RELEASED, "A"));
		turn();
		assertEquals(-1, control.myPriority);
		events.onEvent(new Renderer.UiEvent(EventQueue.RELEASED, "A"));
		turn();
		assertEquals(2000, control.myPriority);
	}

	/** Shift+S, with the player's vicinity looked at afresh in this turn. */
	void shiftS() {
		// Expiring the current decision makes this turn plan again, so the keypress is handled
		// against the player's present vicinity.
		player.behaviors.currentBehavior.setDecisionExpires(0);
		events.onEvent(new Renderer.UiEvent(EventQueue.RELEASED, "S"));
		turn();
	}

	@Test
	void shiftSTakesOverTheNearestMoverAndItsTabsStillShow() {
		// No other mover is near the player yet, so Shift+S must leave control where it is.
		shiftS();
		assertSame(player, Game.player, "nobody in range: the player keeps control");

		Entity deer = CritterCreator.newDeer(null, world, renderer.getSimpleIconDrawCallback());
		// The deer is set 10 across and 10 down from the player, near enough to be taken over.
		deer.hw.location.setX(player.hw.x() + 10).setY(player.hw.y() + 10);
		assertTrue(world.addEntity(deer));
		shiftS();
		// One further turn after Shift+S is needed before Game.player is the deer.
		turn();
		assertSame(deer, Game.player);
		assertTrue(deer.behaviors.behaviors.stream().anyMatch(b -> b instanceof UiControlBehavior));

		counter.reset();
		world.count(counter);
		for (String tab : new String[] { "Stats", "Combat", "Chat" })
			hover(tab, deer);
		hover("Stats", deer);
		// The Stats tab shows the deer's type name, "Deer", where a human would show its gender.
		assertEquals("Deer", ((TextBox) ui.getElements().get(1)).value);
	}
}
