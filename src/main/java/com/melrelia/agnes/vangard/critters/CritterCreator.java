/*
 * Builds the game's entities, each assembled by passing property objects (icon, location, hit box,
 * body, movement, behaviors) to the Entity constructor. The static factories need only the world
 * and a draw callback. The instance methods use this creator's own Random, PropertyLoader and
 * career icon table to make mines, humans, players and settlements. Deer die in stages: each stage
 * names the next in successorEntity, and getSuccessor turns that name into a new entity at the
 * same spot and moves OWNER deeds onto it. newHuman expects an already placed hovel and a career
 * id known to the world's career library.
 */
package com.melrelia.agnes.vangard.critters;

import com.melrelia.agnes.vangard.core.EventQueue;
import com.melrelia.agnes.vangard.core.SettlementAllocator;
import com.melrelia.agnes.vangard.core.Spawner;
import com.melrelia.agnes.vangard.critters.attribute.Body;
import com.melrelia.agnes.vangard.critters.attribute.Building;
import com.melrelia.agnes.vangard.critters.attribute.HitBox;
import com.melrelia.agnes.vangard.critters.attribute.Location;
import com.melrelia.agnes.vangard.critters.attribute.Movement;
import com.melrelia.agnes.vangard.critters.behavior.AttackBehavior;
import com.melrelia.agnes.vangard.critters.behavior.CleanupBehavior;
import com.melrelia.agnes.vangard.critters.behavior.ExpireBehavior;
import com.melrelia.agnes.vangard.critters.behavior.GoToBehavior;
import com.melrelia.agnes.vangard.critters.behavior.HerdBehavior;
import com.melrelia.agnes.vangard.critters.behavior.MarketTradingBehavior;
import com.melrelia.agnes.vangard.critters.behavior.PanicBehavior;
import com.melrelia.agnes.vangard.critters.behavior.PatrolBehavior;
import com.melrelia.agnes.vangard.critters.behavior.PropertyLoader;
import com.melrelia.agnes.vangard.critters.behavior.UiControlBehavior;
import com.melrelia.agnes.vangard.critters.career.Career;
import com.melrelia.agnes.vangard.critters.model.Models;
import com.melrelia.agnes.vangard.critters.model.Permutator;
import com.melrelia.agnes.vangard.critters.model.Pp5Importer;
import com.melrelia.agnes.vangard.trappings.Deed;
import com.melrelia.agnes.vangard.world.Settlement;
import com.melrelia.agnes.vangard.world.World;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

/**
 * Makes common entities.
 */
public class CritterCreator {
    private final World world;
    private final Models.SimpleIcon.DrawCallback graphicsCallback;
    /**
     * One shared generator drives the mine offsets, the rolls for a human's starting experience
     * and the jitter of settlement paths, so results change between runs.
     */
    private Random random = new Random();
    /**
     * Bound to the world in the constructor; newHuman uses it to turn a career into starting
     * properties and map data.
     */
    private PropertyLoader propertyLoader;
    /**
     * Keys follow the pattern "Human-" + careerId, which is exactly how newHuman looks an icon up,
     * so a new career needs a matching entry here.
     */
    private Map<String, Models.SimpleIcon> icons = new HashMap<>();
    private static boolean firstDeer = true;

    /**
     * Registers one flat-coloured icon per human career, giving each an RGB colour and the same
     * two trailing sizes, 1.0 and 4.0. Potter and baker share the colour 255, 255, 0, so the two
     * careers look alike on screen.
     */
    public CritterCreator(World world, Models.SimpleIcon.DrawCallback graphicsCallback) {
        this.world = world;
        this.propertyLoader = new PropertyLoader(world);
        this.graphicsCallback = graphicsCallback;
        icons.put("Human-guard",
                new Models.SimpleIcon("Human-guard", graphicsCallback, 255, 128, 0, 1.0D, 4.0D));
        icons.put("Human-miner",
                new Models.SimpleIcon("Human-miner", graphicsCallback, 128, 0, 0, 1.0D, 4.0D));
        icons.put("Human-hunter",
                new Models.SimpleIcon("Human-hunter", graphicsCallback, 96, 96, 196, 1.0D, 4.0D));
        icons.put("Human-beggar",
                new Models.SimpleIcon("Human-beggar", graphicsCallback, 64, 128, 64, 1.0D, 4.0D));
        icons.put("Human-smith",
                new Models.SimpleIcon("Human-smith", graphicsCallback, 64, 255, 255, 1.0D, 4.0D));
        icons.put("Human-trader",
                new Models.SimpleIcon("Human-trader", graphicsCallback, 64, 128, 255, 1.0D, 4.0D));
        icons.put("Human-woodcutter",
                new Models.SimpleIcon("Human-woodcutter", graphicsCallback, 255, 255, 128, 1.0D, 4.0D));
        icons.put("Human-peasant",
                new Models.SimpleIcon("Human-peasant", graphicsCallback, 255, 128, 128, 1.0D, 4.0D));
        icons.put("Human-healer",
                new Models.SimpleIcon("Human-healer", graphicsCallback, 255, 255, 255, 1.0D, 4.0D));
        icons.put("Human-necromancer",
                new Models.SimpleIcon("Human-necromancer", graphicsCallback, 0, 0, 0, 1.0D, 4.0D));
        icons.put("Human-priest",
                new Models.SimpleIcon("Human-priest", graphicsCallback, 255, 196, 255, 1.0D, 4.0D));
        icons.put("Human-chieftain",
                new Models.SimpleIcon("Human-chieftain", graphicsCallback, 255, 0, 255, 1.0D, 4.0D));
        icons.put("Human-jarl",
                new Models.SimpleIcon("Human-jarl", graphicsCallback, 255, 96, 255, 1.0D, 4.0D));
        icons.put("Human-clothesmaker",
                new Models.SimpleIcon("Human-clothesmaker", graphicsCallback, 255, 155, 0, 1.0D, 4.0D));
        icons.put("Human-potter",
                new Models.SimpleIcon("Human-potter", graphicsCallback, 255, 255, 0, 1.0D, 4.0D));
        icons.put("Human-baker",
                new Models.SimpleIcon("Human-baker", graphicsCallback, 255, 255, 0, 1.0D, 4.0D));
    }

    /**
     * Layers 0 to 2 each hold one octagon: a small opaque brown one and two larger green ones with
     * alpha 64. The tree is made a drop zone stocked with 15 apples.
     */
    public static Entity newApple(Spawner spawner, World world, Models.SimpleIcon.DrawCallback graphicsCallback) {
        Models.SimpleIcon icon = new Models.SimpleIcon("Apple", graphicsCallback, 2.0, new Models.PolySet(0, Models
                .Poly.octagon("Apple0", 96, 128, 32, 255, 0.3D, 0D)),
                new Models.PolySet(1, Models.Poly.octagon("Apple1", 24, 196, 32, 64, 1.9D, 0.9D)),
                new Models.PolySet(2, Models.Poly.octagon("Apple2", 24, 196, 32, 64, 1.5D, 0.7D)));
        Entity entity = new Entity("Apple", world, icon, new Location(spawner), new HitBox(1D, 1D));
        entity.inventory.add("apple", 15);
        entity.inventory.setDropZone(true);
        return entity;
    }

    /**
     * Uses the same three-layer octagon layout as newApple, with different green tones and wider
     * canopy sizes. The oak gets no inventory changes.
     */
    public static Entity newOak(Spawner spawner, World world, Models.SimpleIcon.DrawCallback graphicsCallback) {
        Models.SimpleIcon icon = new Models.SimpleIcon("Oak", graphicsCallback, 2.0, new Models.PolySet(0, Models
                .Poly.octagon("Oak0", 96, 128, 32, 255, 0.35D, 0D)),
                new Models.PolySet(1, Models.Poly.octagon("Oak1", 0, 178, 84, 64, 2.5D, 1.2D)),
                new Models.PolySet(2, Models.Poly.octagon("Oak2", 0, 178, 84, 64, 1.9D, 0.9D)));
        return new Entity("Oak", world, icon, new Location(spawner), new HitBox(1D, 1D));
    }

    /**
     * A wolf patrols with radius argument 175 and carries AttackBehavior. Bears are built the same
     * way but with a heavier body and a larger icon and hit box.
     */
    public static Entity newWolf(Spawner spawner, World world, Models.SimpleIcon.DrawCallback graphicsCallback) {
        Body body = new Body(10, 10, 10, 14, 10, 4);
        return new Entity("Wolf", world, new Models.SimpleIcon("Wolf", graphicsCallback, 255, 64, 64, 0.67D,
                4.), new Location(spawner), body, new AttackBehavior(), new HitBox(0.5, 1),
                new Movement(.064, .005, .005), new PatrolBehavior(175.));
    }

    /**
     * Builds the next stage from the entity's successorEntity string. Each holder of an OWNER deed
     * on the old entity gets a new OWNER deed on the replacement. If the string matches no known
     * stage, it throws a RuntimeException naming both the type and the string.
     */
    public static Entity getSuccessor(Entity entity) {
        String successorStr = entity.successorEntity;
        Entity successor = getSuccessorEntity(entity, successorStr);
        for (Entity owner : entity.getOwners("OWNER")) {
            Deed transferredDeed = new Deed(owner, successor, "OWNER", 0);
            transferredDeed.addDeed();
        }
        if (successor != null) {
            return successor;
        }
        throw new RuntimeException("Expected a successor for " + entity.type + ": " + entity.successorEntity);
    }

    /**
     * Passes the old entity's Location and HitBox objects on to the new stage, so the corpse
     * appears exactly where the animal stood. Any other string, null included, gives null, because
     * Objects.equals accepts null on either side.
     */
    private static Entity getSuccessorEntity(Entity entity, String successor) {
        Location location = entity.hw.location;
        HitBox hitbox = entity.hw.hitBox;
        Models.SimpleIcon.DrawCallback graphicsCallback = entity.hw.model.getGraphicsCallback();
        if (Objects.equals(successor, "FallenDeer")) {
            return newFallenDeer(entity.world, location, hitbox, graphicsCallback);
        }
        if (Objects.equals(successor, "RottenDeerCorpse")) {
            // The key "venison:0" matches the venison that newFallenDeer adds with middle argument
            // 0, so uneaten meat carries over. For example, 20 venison with 7 taken leaves 13
            // rottenVenison. If none is left, the count defaults to 0.
            int meatCount = entity.inventory.countContents().getOrDefault("venison:0", 0);
            return newRottenDeerCorpse(entity.world, location, hitbox, graphicsCallback, meatCount);
        }
        return null;
    }

    /**
     * Deer flee as herbivores and move in herds. Their successor is FallenDeer, so getSuccessor on
     * a deer yields a carcass.
     */
    public static Entity newDeer(Spawner spawner, World world, Models.SimpleIcon.DrawCallback graphicsCallback) {
        return new Entity("Deer", world, new Body(7, 7, 12, 8, 10, 4).size(1),
                new Models.SimpleIcon("Deer", graphicsCallback, 148, 148, 64, 1.0, 4.),
                new Location(spawner), new Movement(.12, .005, .005), new GoToBehavior(), new HitBox(1., 1.),
                PanicBehavior.herbivore(), new HerdBehavior()).successorEntity("FallenDeer");
    }

    /**
     * The carcass has a zeroed body and ExpireBehavior.threeDays. Its successor is
     * RottenDeerCorpse, which getSuccessor builds when the carcass is replaced.
     */
    public static Entity newFallenDeer(World world, Location location, HitBox hitbox, Models.SimpleIcon.DrawCallback graphicsCallback) {
        Entity entity = new Entity("FallenDeer", world, new Body(0, 0, 0, 0, 0, 0).size(1),
                new Models.SimpleIcon("FallenDeer", graphicsCallback, 96, 96, 96, 2., 4.),
                location, ExpireBehavior.threeDays(), hitbox).successorEntity("RottenDeerCorpse");
        // Clearing first makes the carcass hold exactly 20 venison and 3 animal skins, whatever
        // the entity started with.
        entity.inventory.clear();
        entity.inventory.add("venison", 0, 20);
        entity.inventory.add("animalSkins", 0, 3);
        return entity;
    }

    /**
     * This is the last stage: no successorEntity is set here. Skins are always reset to 3, even if
     * some were taken from the fallen deer.
     */
    public static Entity newRottenDeerCorpse(World world, Location location, HitBox hitbox,
                                             Models.SimpleIcon.DrawCallback graphicsCallback, int meatCount) {
        Entity entity = new Entity("RottenDeerCorpse", world, new Body(0, 0, 0, 0, 0, 0).size(1),
                new Models.SimpleIcon("RottenDeerCorpse", graphicsCallback, 0, 0, 0, 2., 4.),
                location, hitbox, ExpireBehavior.threeDays());
        entity.inventory.clear();
        // The meat count comes from the fallen deer's remaining venison (see getSuccessorEntity).
        // Adding it under middle argument 0 mirrors how the fresh venison was stored.
        entity.inventory.add("rottenVenison", 0, meatCount);
        entity.inventory.add("animalSkins", 0, 3);
        return entity;
    }

    /**
     * The body is scaled by size(1.5) and the hit box is 1.5 by 1.5. Otherwise the bear matches
     * the wolf's movement, attack and patrol setup.
     */
    public static Entity newBear(Spawner spawner, World world, Models.SimpleIcon.DrawCallback graphicsCallback) {
        Body body = new Body(18, 18, 10, 8, 10, 4).size(1.5);
        return new Entity("Bear", world, new Models.SimpleIcon("Bear", graphicsCallback, 148, 148, 32, 1.2,
                4.), new Location(spawner), body, new AttackBehavior(), new HitBox(1.5, 1.5),
                new Movement(.064, .005, .005), new PatrolBehavior(175.));
    }

    /**
     * The hovel model is built in layers. Layer 0 is an opaque 4.0 square. Layer 1 holds six
     * three-point polys spanning about ±2, plus two small quads near x 1.4 to 2.2. Layers 2 and 3
     * are each built from one octagon through a chain of permute calls. The position comes from a
     * plot chosen by the settlement plan.
     */
    public static Entity newHovel(SettlementAllocator.SettlementPlan settlementPlan, World world, Models.SimpleIcon.DrawCallback graphicsCallback) {
        // Each Permutator keeps the octagon given to setModel and feeds every later permute call
        // in its chain, so the two layers need separate instances.
        Permutator permutator = new Permutator(), permutator2 = new Permutator();
        Models.SimpleIcon hovelModel = new Models.SimpleIcon("Hovel", graphicsCallback, 1.,
                new Models.PolySet(0, Models.Poly.square("HovelFloor", 0, 0, 0, 255, 4.0, 0.)),
                new Models.PolySet(1,
                        new Models.Poly(164, 164, 42, 255, -2, 2, -1, 0, -2, -2),
                        new Models.Poly(196, 196, 32, 255, -2, 2, -1, 0, 1, 0),
                        new Models.Poly(196, 196, 32, 255, -2, 2, 1, 0, 2, 2),
                        new Models.Poly(148, 148, 64, 255, -2, -2, -1, 0, 1, 0),
                        new Models.Poly(148, 148, 64, 255, -2, -2, 1, 0, 2, -2),
                        new Models.Poly(178, 178, 56, 255, 2, 2, 1, 0, 2, -2),
                        new Models.Poly(96, 96, 96, 255, 1.4, -.5, 2.2, -.5, 2.2, .5, 1.4, .5),
                        new Models.Poly(0, 0, 0, 255, 1.6, -.3, 2.0, -.3, 2.0, .3, 1.6, .3)),
                new Models.PolySet(2, permutator.setModel(Models.Poly.octagon("p1", 96, 96, 96, 196, .25, .1))
                        .permute(1., 0., 1., 2., 0., 4),
                        permutator.permute(1., 0.1, 0.9, -.05, -.05, 4),
                        permutator.permute(1.2, 0.1, 0.9, -.05, -.05, 4),
                        permutator.permute(1.2, 0.1, 0.9, -.05, -.05, 4),
                        permutator.permute(1.2, 0.1, 0.9, -.05, -.05, 4),
                        permutator.permute(1.05, 0.1, 0.9, -.05, -.05, 4),
                        permutator.permute(1.05, 0.1, 0.9, -.05, -.05, 4),
                        permutator.permute(1.05, 0.1, 0.9, -.05, -.05, 4),
                        permutator.permute(1.05, 0.1, 0.9, -.05, -.05, 4),
                        permutator.permute(1.05, 0.1, 0.9, -.05, -.05, 4),
                        permutator.permute(1.05, 0.1, 0.9, -.05, -.05, 4),
                        permutator.permute(1.05, 0.1, 0.9, -.05, -.05, 4),
                        permutator.permute(1.05, 0.1, 0.9, -.05, -.05, 4),
                        permutator.permute(1.05, 0.1, 0.9, -.05, -.05, 4),
                        permutator.permute(1.05, 0.1, 0.9, -.08, -.05, 4),
                        permutator.permute(1.00, 0.1, 0.9, -.08, -.05, 4),
                        permutator.permute(1.00, 0.1, 0.9, -.08, -.05, 4),
                        permutator.permute(1.00, 0.1, 0.9, -.08, -.05, 4),
                        permutator.permute(1.00, 0.1, 0.9, -.08, -.05, 4),
                        permutator.permute(1.00, 0.1, 0.9, -.08, -.05, 4),
                        permutator.permute(1.00, 0.1, 0.9, -.08, -.05, 4)),
                new Models.PolySet(3, permutator2.setModel(Models.Poly.octagon("p11", 96, 96, 96, 196, .25, .1))
                        .animOffset(34, 80).permute(1., 0., 1., 2., 0., 4),
                        permutator2.permute(1., 0.1, 0.9, -.05, -.05, 4),
                        permutator2.permute(1.2, 0.1, 0.9, -.05, -.05, 4),
                        permutator2.permute(1.2, 0.1, 0.9, -.05, -.05, 4),
                        permutator2.permute(1.2, 0.1, 0.9, -.05, -.05, 4),
                        permutator2.permute(1.05, 0.1, 0.9, -.05, -.05, 4),
                        permutator2.permute(1.05, 0.1, 0.9, -.05, -.05, 4),
                        permutator2.permute(1.05, 0.1, 0.9, -.05, -.05, 4),
                        permutator2.permute(1.05, 0.1, 0.9, -.05, -.05, 4),
                        permutator2.permute(1.05, 0.1, 0.9, -.05, -.05, 4),
                        permutator2.permute(1.05, 0.1, 0.9, -.05, -.05, 4),
                        permutator2.permute(1.05, 0.1, 0.9, -.05, -.05, 4),
                        permutator2.permute(1.05, 0.1, 0.9, -.05, -.05, 4),
                        permutator2.permute(1.05, 0.1, 0.9, -.05, -.05, 4),
                        permutator2.permute(1.05, 0.1, 0.9, -.08, -.05, 4),
                        permutator2.permute(1.00, 0.1, 0.9, -.08, -.05, 4),
                        permutator2.permute(1.00, 0.1, 0.9, -.08, -.05, 4),
                        permutator2.permute(1.00, 0.1, 0.9, -.08, -.05, 4),
                        permutator2.permute(1.00, 0.1, 0.9, -.08, -.05, 4),
                        permutator2.permute(1.00, 0.1, 0.9, -.08, -.05, 4),
                        permutator2.permute(1.00, 0.1, 0.9, -.08, -.05, 4))
                        .rotateAnimations(6));
        // The hovel's animation frames come from the first permutator only.
        hovelModel.animate(permutator.getAnimFrames());
        double[] xy = settlementPlan.selectPlot();
        // A plot coordinate of exactly ±15 is pulled in to ±5; any other value is used unchanged.
        // For example, plot (15, -3) gives offset (5, -3), and plot (-15, 15) gives offset (-5,
        // 5).
        double xAdd = xy[0] == 15. ? 5. : xy[0] == -15. ? -5. : xy[0];
        double yAdd = xy[1] == 15. ? 5. : xy[1] == -15. ? -5. : xy[1];
        Building building = new Building();
        building.dirtiness = 0;
        building.maxStructurePoints = 100;
        building.currentStructurePoints = 100;
        building.status = 10;
        building.armor = 5;
        // The hovel is placed at the plan's origin plus the adjusted offset, with a 4.5 by 4.5 hit
        // box.
        return new Entity("Hovel", world, hovelModel, new Location(settlementPlan.x + xAdd, settlementPlan.y + yAdd, 0., 0), new HitBox(4.5, 4.5));
    }

    /**
     * Layer 0 is an opaque rectangle running from -4 to 4 in x and from -2 to 2 in y. Layer 1
     * holds six three-point polys over that same area.
     */
    public static Entity newMarket(SettlementAllocator.SettlementPlan settlementPlan, World world, Models.SimpleIcon.DrawCallback graphicsCallback) {
        Models.SimpleIcon marketModel = new Models.SimpleIcon("Market", graphicsCallback, 1.,
                new Models.PolySet(0, new Models.Poly(0, 0, 0, 255, -4, 2, 4, 2, 4, -2, -4, -2)),
                new Models.PolySet(1,
                        new Models.Poly(164, 164, 42, 255, -4, 2, -3, 0, -4, -2),
                        new Models.Poly(196, 196, 32, 255, -4, 2, -3, 0, 3, 0),
                        new Models.Poly(196, 196, 32, 255, -4, 2, 3, 0, 4, 2),
                        new Models.Poly(148, 148, 64, 255, -4, -2, -3, 0, 3, 0),
                        new Models.Poly(148, 148, 64, 255, -4, -2, 3, 0, 4, -2),
                        new Models.Poly(178, 178, 56, 255, 4, 2, 3, 0, 4, -2)));
        // Unlike hovels, the market's core-plot offset is added to the plan origin without the ±15
        // adjustment.
        double[] xy = settlementPlan.selectCorePlot();
        Entity market = new Entity("Market", world, marketModel, new MarketTradingBehavior(),
                new Location(settlementPlan.x + xy[0], settlementPlan.y + xy[1], 0., 0), new HitBox(6.0, 3.0));
        // The market gets a large inventory of size 1000 and starts with a single axe.
        market.inventory.setSize(1000).add("axe", 1);
        return market;
    }

    /**
     * Woodpiles carry CleanupBehavior and start with 6 logs in an inventory of size 60.
     */
    public static Entity newWoodPile(double x, double y, World world, Models.SimpleIcon.DrawCallback graphicsCallback) {
        Entity entity = new Entity("Woodpile", world, new Models.SimpleIcon("Woodpile", graphicsCallback,
                127, 127, 127, 2., 2.),
                new Location(x, y, 0., 0), new HitBox(2.0, 2.0), new CleanupBehavior());
        entity.inventory.setSize(60).add("log", 6);
        return entity;
    }

    /**
     * The model is loaded by name through Pp5Importer, not built from polys here.
     */
    public static Entity newVegetablePatch(double x, double y, World world, Models.SimpleIcon.DrawCallback graphicsCallback) {
        return new Entity("VegetablePatch", world, Pp5Importer.loadModel("VegetablePatch", graphicsCallback),
                new Location(x, y, 0., 0), new HitBox(6.0, 6.0));
    }

    /**
     * Builds a placeable entity from its type name and shifts it 1.5 along x from the target. For
     * example, ("Woodpile", 10, 4) yields a woodpile at (11.5, 4). Any other type returns null, so
     * callers must check the result.
     */
    public static Entity newEntity(String entityType, double targetX, double targetY, World world, Models.SimpleIcon.DrawCallback graphicsCallback) {
        if ("Woodpile".equals(entityType)) {
            return newWoodPile(targetX + 1.5, targetY, world, graphicsCallback);
        }
        if ("VegetablePatch".equals(entityType)) {
            return newVegetablePatch(targetX + 1.5, targetY, world, graphicsCallback);
        }
        return null;
    }

    /**
     * Drops the human's career icon, then adds a white triangle model and makes it the drawn model
     * in hw. UiControlBehavior ties the entity to the given event queue.
     */
    public void convertToPlayer(EventQueue eventQueue, Entity human) {
        human.removeProperty(Models.SimpleIcon.class);
        Models.SimpleIcon model = new Models.SimpleIcon("Player", graphicsCallback, 8., new Models.PolySet(0, Models.Poly.triangle("Player", 255, 255, 255, 255, 1.0)));
        human.models.models.add(model);
        human.hw.model = model;
        human.behaviors.behaviors.add(new UiControlBehavior(eventQueue));
    }

    /**
     * Each axis is shifted by a uniform value in [-radius, radius). For example, with radius 10, a
     * roll of 0.25 gives 0.25 * 20 - 10 = -5. The mine is a drop zone with an 8 by 8 hit box.
     */
    public Entity newMine(double x, double y, double radius) {
        double xShift = (this.random.nextDouble() * 2. * radius - radius);
        double yShift = (this.random.nextDouble() * 2. * radius - radius);
        Entity entity = new Entity("Mine", world, Pp5Importer.loadModel("Mine", graphicsCallback),
                new Location(x + xShift, y + yShift, 0., 0), new HitBox(8.0, 8.0));
        entity.inventory.setDropZone(true);
        return entity;
    }

    /**
     * The career drives the whole setup. PropertyLoader fills the property list and a data map,
     * the career icon and a spot 6 units right of the hovel are added, and the data is copied into
     * hw.map. Next come possessions, skill caps and random starting experience with level-ups.
     * Finally the human gets HOME and OWNER deeds on the hovel and copper scaled by the career's
     * wealth factor.
     */
    public Entity newHuman(Entity hovel, String careerId) {
        Career career = world.encyclopedia.careerLibrary.get(careerId);
        ArrayList<Property> props = new ArrayList<>();
        Map<String, Object> data = new HashMap<>();
        propertyLoader.load(career, props, data);
        props.add(icons.get("Human-" + careerId));
        props.add(new Location(hovel.hw.x() + 6.0, hovel.hw.y(), 0., 0));
        Entity human = new Entity("Human", world, props.toArray(new Property[props.size()]));
        human.hw.map.put("career", career);
        // The career path always starts with Career.naturalTalent(), followed by the chosen
        // career.
        human.hw.map.put("careerPath", new ArrayList<>(Arrays.asList(Career.naturalTalent(), career)));
        for (Map.Entry<String, Object> nameValue : data.entrySet()) {
            human.hw.map.put(nameValue.getKey(), nameValue.getValue());
        }
        // Each possession key must have the form name:number. A key without a colon throws
        // ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
        for (Map.Entry<String, Integer> entry : career.possessions.entrySet()) {
            String[] possession = entry.getKey().split(":");
            human.inventory.add(possession[0], Integer.parseInt(possession[1]), entry.getValue());
        }
        // Expects hw.map to already hold HashMaps under "skills" and "maximumSkillLevels". A
        // missing entry fails on put, and another map type fails the cast.
        HashMap<String, Integer> skills = (HashMap<String, Integer>) human.hw.map.get("skills");
        HashMap<String, Integer> maximumSkillLevels = (HashMap<String, Integer>) human.hw.map.get("maximumSkillLevels");
        int initialExperience = 0;
        boolean first = true;
        // Only the first skill in the map's iteration order starts at level 1. Every skill records
        // its cap and adds (10 to 24) times that cap to the starting experience. For example, caps
        // 3 and 2 with rolls 12 and 20 give 36 + 40 = 76.
        for (Map.Entry<String, Integer> e : career.availableSkills.entrySet()) {
            if (first) {
                first = false;
                skills.put(e.getKey(), 1);
            }
            initialExperience += (10 + random.nextInt(15)) * e.getValue();
            maximumSkillLevels.put(e.getKey(), e.getValue());
        }
        human.hw.level.gainExperience(initialExperience);
        // Levels up repeatedly until the gained experience no longer allows another level, so a
        // large roll can grant several levels at once.
        while (human.hw.level.canLevelUp()) {
            human.hw.level.levelUp(human);
        }
        Deed livesInHovel = new Deed(human, hovel, "HOME", 0);
        Deed ownsHovel = new Deed(human, hovel, "OWNER", 0);
        livesInHovel.addDeed();
        ownsHovel.addDeed();
        // Copper is 10 times the career's wealth factor. For example, a factor of 3 gives 30
        // copper.
        human.inventory.copper = 10 * career.wealth.factor;
        return human;
    }

    /**
     * The icon is a tree drawn over two crossing paths. Layer -1 holds the edge and inner strips
     * of one path along y and one path along x, and layers 0 to 2 hold oak-style octagons. The
     * Settlement object is stored in hw.map under "settlement".
     */
    public Entity newSettlement(double x, double y, Settlement settlement) {
        List<Models.Poly> path = createPath(false), path2 = createPath(true);
        Models.SimpleIcon icon = new Models.SimpleIcon("HolyTree", graphicsCallback, 1., new Models.PolySet(-1,
                path.get(0), path.get(1),
                path2.get(0), path2.get(1)), new Models.PolySet(0,
                Models.Poly.octagon("Oak0", 96, 128, 32, 255, 0.2D, 0D)),
                new Models.PolySet(1, Models.Poly.octagon("Oak1", 0, 178, 84, 64, 1.7D, 0.8D)),
                new Models.PolySet(2, Models.Poly.octagon("Oak2", 0, 178, 84, 64, 1.2D, 0.6D)));
        Entity entity = new Entity("Settlement", world, icon, new Location(x, y, 0., 0), new HitBox(1D, 1D));
        entity.hw.map.put("settlement", settlement);
        return entity;
    }

    /**
     * Returns a translucent edge poly with alpha 64 and an inner poly with alpha 114, each a
     * closed jittered strip 50 points long.
     */
    private List<Models.Poly> createPath(boolean rotate90) {
        double[] pathEdge = new double[50], pathInner = new double[50];
        // Index i and its mirror 49 - i share one shift in [-1.5, 1.5). The edge half-widths fall
        // in [2, 3) and the inner ones in [1, 2), so each row stays between 4 and 6 wide (edge) or
        // 2 and 4 wide (inner), offset sideways by that shift.
        for (int i = 0; i < pathEdge.length / 2; i++) {
            double shift = random.nextDouble() * 3. - 1.5;
            pathEdge[i] = random.nextDouble() + 2. + shift;
            pathEdge[pathEdge.length - 1 - i] = (random.nextDouble() + 2.) * -1. + shift;
            pathInner[i] = random.nextDouble() + 1. + shift;
            pathInner[pathInner.length - 1 - i] = (random.nextDouble() + 1.) * -1. + shift;
        }
        double[] pathArr = new double[100], pathArrInner = new double[100];
        int bb = 0;
        // y climbs from -120 to 120 over the first 25 points. After 120 it repeats 120 once and
        // then falls back to -120. This way, point i and point 49 - i share a height, which closes
        // the outline.
        double n = -120, nadd = 10;
        for (double v : pathEdge) {
            // At the four points where |y| is 120, x is halved and y is pushed outward. For
            // example, at the top, an edge point's y lands in [121, 122) and an inner point's in
            // [120, 121).
            double edgeFade = Math.abs(n) == 120. ? 1. : 0.;
            pathArrInner[bb] = pathInner[bb / 2] / (1. + edgeFade);
            pathArr[bb++] = v / (1. + edgeFade);
            pathArrInner[bb] = n + edgeFade * (n / 120.) * random.nextDouble();
            pathArr[bb++] = n + edgeFade * (n / 120.) * (random.nextDouble() + 1.);
            n += nadd;
            if (n > 120.) {
                nadd = -10.;
                n += nadd;
            }
        }
        // Swapping every x,y pair turns the vertical strip into a horizontal one, giving the
        // crossing path.
        if (rotate90) {
            for (double[] xy : new double[][]{pathArr, pathArrInner}) {
                for (int i = 0; i < xy.length; i += 2) {
                    double x2y = xy[i], y2x = xy[i + 1];
                    xy[i] = y2x;
                    xy[i + 1] = x2y;
                }
            }
        }
        Models.Poly poly = new Models.Poly(146, 146, 51, 64, pathArr);
        Models.Poly polyInner = new Models.Poly(146, 146, 51, 114, pathArrInner);
        return Arrays.asList(poly, polyInner);
    }


}
