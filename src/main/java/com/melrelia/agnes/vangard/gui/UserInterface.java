/*
 * Builds and refreshes the game's side panel. A row of six radio-grouped tab buttons decides which
 * list of reusable rows, bars and carousels showTab puts into elements on each call. A second
 * sidebar list is built when the player stands beside a Market or beside an entity whose inventory
 * the player may pick from. uiInit must run first, through the constructor: it creates the buttons
 * and carousels and attaches click handlers to the inventory and market rows. Those handlers read
 * the item id and level back out of the row text that listWithContinuation wrote, so the row text
 * format and the parsing must stay in step.
 */
package com.melrelia.agnes.vangard.gui;

import com.melrelia.agnes.vangard.Collisions;
import com.melrelia.agnes.vangard.core.Game;
import com.melrelia.agnes.vangard.core.Renderer;
import com.melrelia.agnes.vangard.critters.Entity;
import com.melrelia.agnes.vangard.critters.behavior.SicknessBehavior;
import com.melrelia.agnes.vangard.critters.career.Level;
import com.melrelia.agnes.vangard.critters.model.Models;
import com.melrelia.agnes.vangard.critters.model.Pp5Importer;
import com.melrelia.agnes.vangard.trappings.ItemIf;
import com.melrelia.agnes.vangard.trappings.ItemInfo;
import com.melrelia.agnes.vangard.world.DefaultCounter;
import com.melrelia.agnes.vangard.world.World;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

/**
 * Holds panel state across frames: tab selection, carousel indexes, page numbers and row objects
 * persist, while elements and sidebarElements are rebuilt by each showTab call.
 */
public class UserInterface {

    /**
     * The order of these titles is the index mapping used in showChat: selection 0 reads
     * mostExperienced, 1 mostWealthy, 2 mostPowerful, 3 mostWise, and any other index
     * mostDespicable.
     */
    private static String[] rankingTitles = "Most Experienced,Most Wealthy,Most Powerful,Most Wise,Most Despicable".split(",");
    private final int width;
    /**
     * Shown only on the map tab; nothing in this class reads its selection.
     */
    private final TextBox.Carousel carousel = new TextBox.Carousel(Arrays.asList(
            "Settlements Map", "Friends Map", "Arcane Map"
    ));
    /**
     * Each "More..." box keeps its page number as int data, and clicking increments it.
     * listWithContinuation turns that number into a starting offset and resets it to 0 once it
     * runs past the last item.
     */
    private final TextBox skillsMore = new TextBox("More...");
    private final TextBox inventoryMore = new TextBox("More...");
    private final TextBox marketMore = new TextBox("More...");
    /**
     * Replaced by marketBrowserSidebar only when a market or pickable entity is adjacent;
     * otherwise it keeps its previous contents, so readers should check showSidebar before drawing
     * it.
     */
    public List<UiElement> sidebarElements = Collections.emptyList();
    public TextBox.Carousel marketCarousel;
    public TextBox.Carousel inventoryCarousel;
    public TextBox.Carousel rankingCarousel;
    public boolean showSidebar = true;
    public List<Boundary> nextBounds = new ArrayList<>();
    public List<Boundary> boundsReady = new ArrayList<>();
    /**
     * getClickedElement searches only this list; nextBounds and boundsReady are not read in this
     * class.
     */
    public List<Boundary> bounds = new ArrayList<>();
    private List<UiElement> elements;
    private Button stats;
    private Button combat;
    private Button inventory;
    private Button map;
    private Button chat;
    private Button debug;
    private HorizontalContainer horizontalContainer;
    private TextBox berserkAttack;
    private TextBox aggressive;
    private TextBox balanced;
    private TextBox defensive;
    private TextBox stonewall;
    private TextBox heal;
    private TextBox taunt;
    private TextBox intimidate;
    private TextBox begForMercy;
    /**
     * The initial numbers are overwritten by updateBars before the stats or combat tab is built,
     * and the xp bar also gets its min set there.
     */
    private ProgressBar health = new ProgressBar("Health", 0, 60, 60, new ProgressBar.ColorBand(96, 255, 96));
    private ProgressBar stamina = new ProgressBar("Stamina", 0, 60, 60, new ProgressBar.ColorBand(255, 255, 96));
    private ProgressBar power = new ProgressBar("Power", 0, 60, 60, new ProgressBar.ColorBand(96, 255, 255));
    private ProgressBar xp = new ProgressBar("Experience", 0, 60, 60, new ProgressBar.ColorBand(255, 96, 255));
    private TextBox debugHeader = new TextBox("Debug").font(4).center(true);
    /**
     * Ten reusable rows: the Abilities view fills rows 1 to 6, and the Skills view pages through
     * all ten.
     */
    private TextBox[] statsLines = new TextBox[]{new TextBox("Debug"), new TextBox("Debug"), new TextBox("Debug"), new TextBox("Debug"), new TextBox("Debug"), new TextBox("Debug"), new TextBox("Debug"), new TextBox("Debug"), new TextBox("Debug"), new TextBox("Debug")};
    /**
     * Every combat weapon row receives this same list, just as the five stance boxes share
     * attackStyle in uiInit.
     */
    private List<TextBox> combatStyle = new ArrayList<>(8);
    private TextBox[] combatLines = new TextBox[]{
            new TextBox("Debug", combatStyle),
            new TextBox("Debug", combatStyle),
            new TextBox("Debug", combatStyle),
            new TextBox("Debug", combatStyle),
            new TextBox("Debug", combatStyle),
            new TextBox("Debug", combatStyle),
            new TextBox("Debug", combatStyle),
            new TextBox("Debug", combatStyle)
    };
    /**
     * Fifteen rows per inventory page; uiInit gives each one a click handler that sells or hands
     * over the item named in its text.
     */
    private TextBox[] inventoryLines = new TextBox[]{
            new TextBox("Debug"), new TextBox("Debug"), new TextBox("Debug"), new TextBox("Debug"),
            new TextBox("Debug"), new TextBox("Debug"), new TextBox("Debug"), new TextBox("Debug"),
            new TextBox("Debug"), new TextBox("Debug"), new TextBox("Debug"), new TextBox("Debug"),
            new TextBox("Debug"), new TextBox("Debug"), new TextBox("Debug")
    };
    /**
     * showDebug fills rows 0 to 8 of these ten.
     */
    private TextBox[] debugLines = new TextBox[]{new TextBox("Debug"), new TextBox("Debug"), new TextBox("Debug"), new TextBox("Debug"), new TextBox("Debug"), new TextBox("Debug"), new TextBox("Debug"), new TextBox("Debug"), new TextBox("Debug"), new TextBox("Debug")};
    /**
     * Fifteen rows per sidebar page; uiInit gives each one a click handler that buys or takes one
     * unit of the item named in its text.
     */
    private TextBox[] marketLines = new TextBox[]{
            new TextBox("Debug"), new TextBox("Debug"), new TextBox("Debug"), new TextBox("Debug"),
            new TextBox("Debug"), new TextBox("Debug"), new TextBox("Debug"), new TextBox("Debug"),
            new TextBox("Debug"), new TextBox("Debug"), new TextBox("Debug"), new TextBox("Debug"),
            new TextBox("Debug"), new TextBox("Debug"), new TextBox("Debug")
    };
    private TextBox playerName = new TextBox("").font(4).center(true);
    private TextBox career = new TextBox("").center(true);
    private Picture portrait;
    private Picture geopoliticalMap;
    private TextBox.Carousel statsSkillsCarousel = new TextBox.Carousel(Arrays.asList(
            "Abilities", "Skills"
    ));

    /**
     * The given elements list is what getElements returns until the first showTab call replaces
     * it. The renderer supplies the icon draw callback and the world supplies the item types for
     * the carousels.
     */
    public UserInterface(int width, List<UiElement> elements, Renderer renderer, World world) {
        this.width = width;
        this.elements = elements;
        uiInit(renderer, world);
    }

    private void uiInit(Renderer renderer, World world) {
        // All six tab buttons share this list, which is what groups them as one radio set.
        List<Button> radioGroup = new ArrayList<>();

        // Each tab loads the same resource entry twice, black for the normal state and yellow for
        // the clicked state.
        Models.SimpleIcon statsIcon = Pp5Importer.loadModel("/resource/futhark/", "g", Color.BLACK, renderer.getSimpleIconDrawCallback());
        Models.SimpleIcon statsIconClicked = Pp5Importer.loadModel("/resource/futhark/", "g", Color.YELLOW, renderer.getSimpleIconDrawCallback());
        Models.SimpleIcon combatIcon = Pp5Importer.loadModel("/resource/futhark/", "th", Color.BLACK, renderer.getSimpleIconDrawCallback());
        Models.SimpleIcon combatIconClicked = Pp5Importer.loadModel("/resource/futhark/", "th", Color.YELLOW, renderer.getSimpleIconDrawCallback());
        Models.SimpleIcon invIcon = Pp5Importer.loadModel("/resource/futhark/", "a", Color.BLACK, renderer.getSimpleIconDrawCallback());
        Models.SimpleIcon invIconClicked = Pp5Importer.loadModel("/resource/futhark/", "a", Color.YELLOW, renderer.getSimpleIconDrawCallback());
        Models.SimpleIcon mapIcon = Pp5Importer.loadModel("/resource/futhark/", "f", Color.BLACK, renderer.getSimpleIconDrawCallback());
        Models.SimpleIcon mapIconClicked = Pp5Importer.loadModel("/resource/futhark/", "f", Color.YELLOW, renderer.getSimpleIconDrawCallback());
        Models.SimpleIcon chatIcon = Pp5Importer.loadModel("/resource/futhark/", "r", Color.BLACK, renderer.getSimpleIconDrawCallback());
        Models.SimpleIcon chatIconClicked = Pp5Importer.loadModel("/resource/futhark/", "r", Color.YELLOW, renderer.getSimpleIconDrawCallback());
        Models.SimpleIcon bugIcon = Pp5Importer.loadModel("/resource/futhark/", "k", Color.BLACK, renderer.getSimpleIconDrawCallback());
        Models.SimpleIcon bugIconClicked = Pp5Importer.loadModel("/resource/futhark/", "k", Color.YELLOW, renderer.getSimpleIconDrawCallback());

        stats = new Button("Stats", statsIcon, statsIconClicked, 30, 30, radioGroup).clickOnHover(true);
        combat = new Button("Combat", combatIcon, combatIconClicked, 30, 30, radioGroup).clickOnHover(true);
        inventory = new Button("Inventory", invIcon, invIconClicked, 30, 30, radioGroup).clickOnHover(true);
        map = new Button("Map", mapIcon, mapIconClicked, 30, 30, radioGroup).clickOnHover(true);
        chat = new Button("Chat", chatIcon, chatIconClicked, 30, 30, radioGroup).clickOnHover(true);
        debug = new Button("Debug", bugIcon, bugIconClicked, 30, 30, radioGroup).clickOnHover(true);

        // Selects the debug tab before the player picks any other tab.
        debug.click();
        horizontalContainer = new HorizontalContainer(40, stats, combat, inventory, map, chat, debug);

        List<TextBox> attackStyle = new ArrayList<>();

        portrait = new Picture(140, "portrait");
        geopoliticalMap = new Picture(210, "geopolitical");

        berserkAttack = new TextBox("Berserk Attack", attackStyle);
        aggressive = new TextBox("Aggressive", attackStyle);
        balanced = new TextBox("Balanced", attackStyle);
        defensive = new TextBox("Defensive", attackStyle);
        stonewall = new TextBox("Stonewall", attackStyle);
        // Selects the Balanced stance before the player picks any other stance.
        balanced.click();

        heal = new TextBox("Heal");
        taunt = new TextBox("Taunt");
        intimidate = new TextBox("Intimidate");
        begForMercy = new TextBox("Beg for Mercy");

        // "All" sits at index 0 and "Misc." at index 1, ahead of the encyclopedia types. The
        // filters in showInventory and marketBrowserSidebar compare the selected string against
        // these literals, and they treat an item with no type as "Misc.".
        List<String> itemTypes = new ArrayList<>();
        itemTypes.add("All");
        itemTypes.add("Misc.");
        itemTypes.addAll(world.encyclopedia.getItemTypes());
        marketCarousel = new TextBox.Carousel(itemTypes);
        inventoryCarousel = new TextBox.Carousel(itemTypes);
        rankingCarousel = new TextBox.Carousel(Arrays.asList(rankingTitles));

        // Makes each "More..." box fade and advance its page counter when clicked.
        skillsMore.fader().setOnClickHandler(skillsMore.intValueIncrementer);
        inventoryMore.fader().setOnClickHandler(inventoryMore.intValueIncrementer);
        marketMore.fader().setOnClickHandler(marketMore.intValueIncrementer);
        // Clicking an inventory row sends that item to the nearby Market, or else to the first
        // nearby entity the player owns under the "OWNER" key.
        for (TextBox box : inventoryLines) {
            box.setOnClickHandler((g, player, me) -> {
                // Looks for entities inside the player's box widened with spreadBox(0.33) in the
                // player's zone; a Market found there always takes precedence over owned entities.
                List<Entity> entities = Collisions.insideAABB(player.hw.spreadBox(0.33), true, player.getZone());
                Entity market = Collisions.findEntityByType(entities, "Market");
                // Row text starts with "id:level" followed by a space, so "sword:2 (3 items)"
                // splits into id "sword" and level 2.
                if (market == null) {
                    for (Entity entity : entities) {
                        if (entity.isOwnedBy(player, "OWNER")) {
                            market = entity;
                            break;

                        }
                    }
                }
                if (market != null) {
                    String[] idAndLevel = box.value.split(" ")[0].split(":");
                    String id = idAndLevel[0];
                    Integer lvl = Integer.valueOf(idAndLevel[1]);
                    // The item is removed from the player before the transfer. For a market the
                    // player is credited whatever sellItems returns; otherwise it is added to the
                    // owned entity. An item the other inventory refuses goes back to the player.
                    ItemIf item = player.inventory.remove(id, lvl);
                    // If the player no longer holds the item, remove returns null and the click
                    // does nothing.
                    if (item != null) {
                        if (market.is("Market")) {
                            int coppers = market.inventory.sellItems(Collections.singletonList(item), player);
                            player.inventory.addCopper(coppers);
                            if (!market.inventory.contains(item)) player.inventory.add(item);
                        } else if (!market.inventory.add(item)) {
                            player.inventory.add(item);
                        }
                    }
                }
            });
        }
        // Clicking a market row buys one unit when a Market is adjacent. Otherwise it takes one
        // unit for free from the first adjacent entity whose inventory isPickable for the player,
        // using the same search order as showTab so the click acts on the entity the sidebar
        // shows.
        for (TextBox box : marketLines) {
            box.setOnClickHandler((g, player, me) -> {
                List<Entity> entities = Collisions.insideAABB(player.hw.spreadBox(0.33), true, player.getZone());
                // Stays true only when a Market was found; the free-pick fallback clears it.
                boolean mustPay = true;
                Entity market = Collisions.findEntityByType(entities, "Market");
                if (market == null) {
                    for (Entity entity : entities) {
                        if (entity.inventory.isPickable(player)) {
                            market = entity;
                            mustPay = false;
                            break;
                        }

                    }
                }
                // Nothing happens when neither a Market nor a pickable entity is nearby.
                if (market == null) {
                    return;
                }
                // Row text looks like "id:level N for P© each" or "id:level N available"; only the
                // first space-separated token is parsed.
                String[] idAndLevel = box.value.split(" ")[0].split(":");
                boolean bought = false;
                String id = idAndLevel[0];
                Integer lvl = Integer.valueOf(idAndLevel[1]);
                if (mustPay) {
                    // Buying requests exactly one unit; buy reports whether the purchase went
                    // through.
                    bought = market.inventory.buy(new ItemInfo().id(id).level(lvl).number(1), player);
                } else {
                    // The free take removes the item first; if the player's inventory refuses it,
                    // the item is put back into the entity so it is not lost.
                    ItemIf itemIf = market.inventory.remove(id, lvl);
                    if (itemIf != null) {
                        boolean added = player.inventory.add(itemIf);
                        if (added) {
                            bought = true;
                        } else {
                            market.inventory.add(itemIf);
                            bought = false;
                        }
                    }
                }
                // A success flashes the row green for 12 fade steps and a failure flashes it red.
                // No green flash appears when the row text contains " 1©", for example "for 1©
                // each"; "11©" does not match because no space precedes the 1. "available" rows
                // never contain ©, so they always flash green on success.
                if (bought) {
                    if (!box.value.contains(" 1©")) {
                        box.fadeColor = TextBox.GREEN;
                        box.fadeValue = 12;
                    }
                } else {
                    box.fadeColor = TextBox.RED;
                    box.fadeValue = 12;
                }
            });
        }
    }

    /**
     * Intended to be called every frame. The if chain checks the tabs in a fixed order, so stats
     * wins over debug if both were clicked, and the map tab is shown when no other tab is clicked.
     */
    public void showTab(Entity player, World world, Renderer renderer, DefaultCounter counter) {
        if (stats.isClicked()) {
            showStats(player, world, renderer);
        } else if (debug.isClicked()) {
            showDebug(player, world, renderer);
        } else if (combat.isClicked()) {
            showCombat(player, world, renderer);
        } else if (inventory.isClicked()) {
            showInventory(player, world, renderer);
        } else if (chat.isClicked()) {
            showChat(player, world, renderer, counter);
        } else {
            showMap(player, world, renderer);
        }
        // The flag is reset every call and set again only when a Market (preferred) or a pickable
        // entity is adjacent, so the sidebar disappears as soon as the player walks away.
        showSidebar = false;
        List<Entity> adjacents = Collisions.insideAABB(player.hw.spreadBox(0.33), false, player.getZone());
        Entity market = Collisions.findEntityByType(adjacents, "Market");
        if (market == null) {
            for (Entity adjacent : adjacents) {
                if (adjacent.inventory.isPickable(player)) {
                    showSidebar = true;
                    marketBrowserSidebar(adjacent);
                    break;
                }
            }
        } else {
            showSidebar = true;
            marketBrowserSidebar(market);
        }
    }

    /**
     * Counts every market's stock under keys starting with "lesserHealingSalve", which covers
     * every level such as "lesserHealingSalve:1" and "lesserHealingSalve:3".
     */
    private void showDebug(Entity player, World world, Renderer renderer) {
        int lesserHealingSalves = 0;
        for (Entity market : world.markets) {
            Map<String, Integer> map = market.inventory.countContents();
            for (Map.Entry<String, Integer> entry : map.entrySet()) {
                if (entry.getKey().startsWith("lesserHealingSalve")) {
                    lesserHealingSalves += entry.getValue();
                }
            }
        }
        // text sets a reused row's content and returns that row, so the same box objects are
        // refilled each frame instead of being recreated.
        elements = new ArrayList<>(Arrays.asList(
                horizontalContainer,
                debugHeader,
                debugLines[0].text(String.format("Location: %.2f, %.2f", player.hw.x(), player.hw.y())),
                debugLines[1].text(String.format("Speed: %.2f; Zoom: %.1f", Game.getSpeed(), Game.zoom)),
                debugLines[2].text(String.format("World Time: %s", world.calendar.isoDate())),
                debugLines[3].text(String.format("Logic: %.0f; Render: %.0f", Game.averageLogicMillis, renderer.getRenderDuration())),
                debugLines[4].text(String.format("LesserHealingSalves: %s", lesserHealingSalves)),
                debugLines[5].text(String.format("Sick: %s/%s", SicknessBehavior.healed, SicknessBehavior.infected)),
                debugLines[6].text(String.format("Behavior: %s", player.behaviors.currentBehavior.getName())),
                debugLines[7].text(String.format("defActQueueSize: %s/%s", (int) world.deferredActionAvQueueSize, world.deferredActionMaxQueueSize)),
                debugLines[8].text("Money: " + player.inventory.copper)
        ));
    }

    /**
     * The header shows the gender's full name and the career with level, or the entity type when
     * gender or level is null. The carousel then chooses between six ability rows and a paged
     * skills list.
     */
    private void showStats(Entity player, World world, Renderer renderer) {
        updateBars(player);
        List<UiElement> elements = new ArrayList<>(Arrays.asList(
                horizontalContainer,
                playerName.text(player.hw.gender == null ? player.type : player.hw.gender.fullName),
                health,
                stamina,
                power,
                portrait,
                xp,
                career.text(player.hw.level == null ? player.type : player.hw.map.get("career").toString() + " | Level " + player.hw.level.currentLevel),
                new HorizontalRule(),
                statsSkillsCarousel
        ));
        int selected = statsSkillsCarousel.selected;
        if (selected == 0) {
            elements.addAll(Arrays.asList(
                    statsLines[1].text("Strength: " + player.hw.body.str()),
                    statsLines[2].text("Constitution: " + player.hw.body.con()),
                    statsLines[3].text("Dexterity: " + player.hw.body.dex()),
                    statsLines[4].text("Cunning: " + player.hw.body.cun()),
                    statsLines[5].text("Willpower: " + player.hw.body.wil()),
                    statsLines[6].text("Empathy: " + player.hw.body.emp())
            ));
        } else if (selected == 1) {
            // Copying the skills map into a TreeMap sorts skills by name, which keeps paging order
            // stable between frames.
            TreeMap<String, Integer> treeMap = new TreeMap<>((Map) player.hw.map.get("skills"));
            // A null callable keeps the default "name: value" row text.
            listWithContinuation(elements, treeMap, statsLines, skillsMore, null);
        }

        this.elements = elements;
    }

    /**
     * Pages a sorted map into the fixed rows. For example, with 23 items and 10 rows, page 0 shows
     * items 0 to 9, page 1 shows 10 to 19, and page 2 shows 20 to 22 in three rows. Page 3 starts
     * at 30, which is at least 23, so it resets to page 0. An empty map always resets to page 0
     * and adds no rows. Unused rows are not added, so text left from earlier pages is never shown.
     */
    private void listWithContinuation(List<UiElement> elements, TreeMap<String, Integer> treeMap, TextBox[] lines, TextBox more, Function<String, String> callable) {
        int counter = 0;
        int lineCounter = 0;
        int itemCount = treeMap.size();
        int linesAvailable = lines.length;
        int pageToShow = more.getIntData();
        int startingIndex = pageToShow * linesAvailable;
        // wrap around to the first page once past the last item
        if (startingIndex >= itemCount) {
            more.setIntData(0);
            startingIndex = 0;
        }
        for (Map.Entry<String, Integer> entry : treeMap.entrySet()) {
            // Skips the entries that belong to earlier pages.
            if (counter++ < startingIndex) {
                continue;
            }
            String text = entry.getKey() + ": " + entry.getValue();
            // A callable replaces the whole row text; it receives only the key and must look up
            // any value itself.
            if (callable != null) {
                text = callable.apply(entry.getKey());
            }
            elements.add(
                    lines[lineCounter++].text(text)
            );
            if (lineCounter >= lines.length) {
                break;
            }
        }
        // The "More..." box appears only when the items outnumber the rows, so single-page lists
        // have no pager.
        if (itemCount > linesAvailable) {
            elements.add(more);
        }
    }

    private void updateBars(Entity player) {
        health.current = player.hw.body.currentHitPoints();
        health.max = player.hw.body.baseHitPoints();
        stamina.current = player.hw.body.currentStamina();
        stamina.max = player.hw.body.baseStamina();
        // A creature taken over with Shift+S may have no magic or level; those bars show empty.
        power.current = player.hw.magic == null ? 0 : player.hw.magic.spellPoints;
        power.max = player.hw.magic == null ? 1 : player.hw.magic.power;
        // The experience bar covers only the current level: with threshold T at level 3, min is
        // 3T, max is 4T, and current is experience plus unspent experience.
        xp.current = player.hw.level == null ? 0 : player.hw.level.experience + player.hw.level.unspentExperience;
        xp.max = player.hw.level == null ? 1 : (player.hw.level.currentLevel + 1) * Level.LEVEL_THRESHOLD;
        xp.min = player.hw.level == null ? 0 : player.hw.level.currentLevel * Level.LEVEL_THRESHOLD;
    }

    /**
     * Arrays.asList gives a fixed-size list, so anything that adds to getElements after this tab
     * is shown would fail. The weapon rows use fixed labels rather than the player's data.
     */
    private void showCombat(Entity player, World world, Renderer renderer) {
        updateBars(player);
        this.elements = Arrays.asList(
                horizontalContainer,
                playerName.text(player.hw.gender == null ? player.type : player.hw.gender.fullName),
                health,
                stamina,
                power,
                xp,
                berserkAttack,
                aggressive,
                balanced,
                defensive,
                stonewall,
                new HorizontalRule(),
                combatLines[0].text("Sword and Shield"),
                combatLines[1].text("Dagger and Shield"),
                combatLines[2].text("Short Bow"),
                combatLines[3].text("Great Axe"),
                new HorizontalRule(),
                heal,
                taunt,
                intimidate,
                new HorizontalRule(),
                new TextBox(" "),
                begForMercy
        );
    }

    /**
     * Also fixed-size, just like the combat tab's list.
     */
    private void showMap(Entity player, World world, Renderer renderer) {
        this.elements = Arrays.asList(
                horizontalContainer,
                carousel,
                geopoliticalMap
        );
    }

    /**
     * Lists one ranking chosen by the carousel, then adds the player's percentile line at the
     * bottom.
     */
    private void showChat(Entity player, World world, Renderer renderer, DefaultCounter counter) {
        int showRankFor = rankingCarousel.selected;
        List<UiElement> elements = new ArrayList<>(Arrays.asList(
                horizontalContainer,
                rankingCarousel
        ));
        DefaultCounter.Ranker ranker = showRankFor == 0 ? counter.mostExperienced : showRankFor == 1 ? counter.mostWealthy : showRankFor == 2 ? counter.mostPowerful : showRankFor == 3 ? counter.mostWise : counter.mostDespicable;
        // The ranking values are copied before the last entry is removed, so the ranker's own map
        // is left unchanged.
        List<DefaultCounter.RankElement> copy = new ArrayList<>(ranker.ranking.values());
        copy.remove(copy.size() - 1);
        // Each entry is inserted at index 2, right after the carousel, so the displayed order is
        // reversed. Values A, B, C, D become A, B, C after the removal and then appear as C, B, A.
        for (DefaultCounter.RankElement e : copy) {
            elements.add(
                    2,
                    new TextBox(e.entity.hw.gender.firstName + ' ' + e.entity.hw.map.get("career") + ' ' + '[' + e.score + ']')
            );
        }
        elements.add(
                new TextBox("Player in top: " + ranker.percentage() + "%").font(3)
        );
        this.elements = elements;
    }

    /**
     * Shows the player's item counts filtered by the inventory carousel and paged with
     * inventoryMore.
     */
    private void showInventory(Entity player, World world, Renderer renderer) {
        List<UiElement> uiElements = new ArrayList<>();
        uiElements.add(horizontalContainer);
        uiElements.add(new TextBox("Inventory").font(4).center(true));
        uiElements.add(new HorizontalRule());
        uiElements.add(inventoryCarousel);
        // Keys have the form "id:level", and the item type is looked up from the id part only.
        TreeMap<String, Integer> map = new TreeMap<>(player.inventory.countContents());
        // The loop iterates over a copy of the keys so that removing entries from the TreeMap does
        // not break it.
        for (String key : new ArrayList<>(map.keySet())) {
            String type = player.world.encyclopedia.typeForItem(key.split(":")[0]);
            String selection = inventoryCarousel.values.get(inventoryCarousel.selected);
            if (selection.equals("All") || selection.equals(type) || (selection.equals("Misc.") && type == null)) {
                // nop
            } else {
                map.remove(key);
            }
        }
        // Rows read "id:level (N items)", and the click handler in uiInit depends on this format.
        listWithContinuation(uiElements, map, inventoryLines, inventoryMore, new Function<String, String>() {
            @Override
            public String apply(String s) {
                return s + " (" + map.get(s) + " items)";
            }
        });
        this.elements = uiElements;
    }

    /**
     * Returns the list from the latest show call, which may be fixed-size when it came from the
     * combat or map tab.
     */
    public List<UiElement> getElements() {
        return elements;
    }

    public void setElements(List<UiElement> elements) {
        this.elements = elements;
    }

    /**
     * Returns the first boundary in list order whose inclusive rectangle holds the point, so
     * earlier entries win where bounds overlap; returns null when none matches.
     */
    public Boundary getClickedElement(int x, int y) {
        for (Boundary bound : this.bounds) {
            if (bound.contains(x, y)) {
                return bound;
            }
        }
        return null;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Builds the sidebar for an adjacent market or pickable entity, showing its stock filtered by
     * marketCarousel and paged with marketMore.
     */
    private void marketBrowserSidebar(Entity market) {
        List<UiElement> result = new ArrayList<>();
        result.add(new TextBox(market.type).center(true).font(4));
        result.add(new HorizontalRule());
        result.add(marketCarousel);
        result.add(new HorizontalRule());
        TreeMap<String, Integer> numbers = new TreeMap<>(market.inventory.countContents());
        TreeMap<String, Integer> prices = new TreeMap<>(market.inventory.priceContents());
        // The filter removes keys from prices only, and prices drives the listing, so every row
        // comes from a priceContents key; numbers supplies only the count shown in the text.
        for (String key : new ArrayList<>(numbers.keySet())) {
            String type = market.world.encyclopedia.typeForItem(key.split(":")[0]);
            String selection = marketCarousel.values.get(marketCarousel.selected);
            if (selection.equals("All") || selection.equals(type) || (selection.equals("Misc.") && type == null)) {
                // nop
            } else {
                prices.remove(key);
            }
        }
        listWithContinuation(result, prices, marketLines, marketMore, new Function<String, String>() {
            @Override
            public String apply(String idLevel) {
                // The row format differs between a Market and a free pick, and the market-row
                // click handler parses the first token of either form.
                if (market.is("Market")) {
                    return idLevel + " " + numbers.get(idLevel) + " for " + prices.get(idLevel) + "©" + " each";
                } else {
                    return idLevel + " " + numbers.get(idLevel) + " available";
                }
            }
        });
        this.sidebarElements = result;
    }

    /**
     * Screen rectangle linking a clickable area to its UI element and, optionally, an entity.
     */
    public static class Boundary {
        public int x1;
        public int x2;
        public int y1;
        public int y2;
        public UiElement element;
        public Entity entity;

        /**
         * Corners may come in any order: Boundary(10, 5, 20, 8, ...) stores x from 5 to 10 and y
         * from 8 to 20.
         */
        public Boundary(int xa, int xb, int ya, int yb, UiElement element, Entity entity) {
            this.x1 = Math.min(xa, xb);
            this.x2 = Math.max(xa, xb);
            this.y1 = Math.min(ya, yb);
            this.y2 = Math.max(ya, yb);
            this.element = element;
            this.entity = entity;
        }

        /**
         * Edges are inclusive, so a point on the border counts as inside.
         */
        public boolean contains(int x, int y) {
            return x >= this.x1 && x <= this.x2 && y >= this.y1 && y <= this.y2;
        }
    }
}
