/*
 * Sends an entity with foraging skill to a point outside its settlement and, while there,
 * periodically adds a random found item to its inventory. plan aims at a point 120 units from the
 * settlement centre in the direction of the entity's home. Inside 100 units of the centre it asks
 * GoTo to go there and returns -1; outside it returns 12 so the behavior can run. execute
 * accumulates game time scaled by skill and turns each full search span into one item from the
 * list chosen by gathererIndex.
 */
package com.melrelia.agnes.vangard.critters.behavior;

import com.melrelia.agnes.vangard.Collisions;
import com.melrelia.agnes.vangard.critters.Behaviors;
import com.melrelia.agnes.vangard.critters.Entity;
import com.melrelia.agnes.vangard.trappings.ItemIf;
import com.melrelia.agnes.vangard.world.Settlement;
import com.melrelia.agnes.vangard.world.World;

import java.util.List;

/**
 * Wander about the settlement and collect items based on a collection type.
 */
public class ForagingBehavior extends Behaviors.DayBehavior {

    public double timeSearching;
    /**
     * Index into GATHERERS; the factories set 0 for HEALER, 2 for EPICURE and 3 for POTTER.
     */
    public int gathererIndex;

    public ForagingBehavior() {
        super(ForagingBehavior.class.getSimpleName());
    }

    public static final String[] HEALER = new String[]{"herbs", "apple", "weedRoot", "toadstool", "beatles", "poisonBerries", "dung", "moss", "spiders", "cobwebs", "edibleMushrooms", "edibleHerbs"};
    public static final String[] WOODSMAN = new String[]{"apple", "bunchOfBerries", "youngRabbit", "log", "firewoodBundle", "edibleMushrooms", "edibleHerbs", "wildGreens"};
    public static final String[] EPICURE = new String[]{"apple", "bunchOfBerries", "edibleMushrooms", "edibleHerbs", "wildGreens"};
    public static final String[] POTTER = new String[]{"lumpOfClay"};

    public static final String[][] GATHERERS = new String[][]{HEALER, WOODSMAN, EPICURE, POTTER};
    /**
     * In game milliseconds, the same unit execute adds to timeSearching.
     */
    public static final double searchTime = 1000D * 60 * 60 * 2D; // 2 hours for anything to be found

    public static ForagingBehavior gatherHerbs() {
        ForagingBehavior fb = new ForagingBehavior();
        fb.gathererIndex = 0;
        return fb;
    }

    public static ForagingBehavior epicure() {
        ForagingBehavior fb = new ForagingBehavior();
        fb.gathererIndex = 2;
        return fb;
    }

    public static ForagingBehavior potter() {
        ForagingBehavior fb = new ForagingBehavior();
        fb.gathererIndex = 3;
        return fb;
    }

    @Override
    public int plan(Entity entity, World world, List<Entity> vicinity, List<Entity> at) {
        // Entities with foraging skill below 1 never forage.
        if (entity.hw.skill("foraging") < 1) return -1;
        // Takes the first HOME possession; the entity needs at least one, or next() throws.
        Entity hovel = entity.getPossessions("HOME").iterator().next();

        // go to spot just outside the settlement boundary and wander around at random movements.
        Settlement settlement = (Settlement) entity.hw.map.get("settlement");
        double x = (-settlement.settlementPlan.x) + hovel.hw.x();
        double y = (-settlement.settlementPlan.y) + hovel.hw.y();

        double settlementHovelDistance = Collisions.distance(hovel.hw.x(), hovel.hw.y(), settlement.settlementPlan.x, settlement.settlementPlan.y);
        double settlementForagePointDistance = 120.0D;
        // The home's offset from the centre is rescaled to length 120. Example: a home 30, 40 from
        // the centre is 50 away, giving 72, 96.
        x = ((x / settlementHovelDistance) * settlementForagePointDistance);
        y = ((y / settlementHovelDistance) * settlementForagePointDistance);

        // still inside the settlement: head out to the forage point.
        if (Collisions.distance(settlement.settlementPlan.x, settlement.settlementPlan.y, entity.hw.x(), entity.hw.y()) < 100.0D) {
            Entity waypoint = GoToBehavior.getWaypoint(settlement.settlementPlan.x + x, settlement.settlementPlan.y + y);
            entity.hw.go.putDesirable(this, waypoint, 12);
            return -1;
        } else {
            return 12;
        }
    }

    @Override
    public void execute(Entity entity, World world, List<Entity> vicinity, List<Entity> at, Object turn, int millis, boolean isCurrentBehavior) {
        if (isCurrentBehavior) {
            // Each step adds game time times (2 + forage skill), so at skill 1 searching runs
            // three times faster than game time, and two game hours of searching take 40 game
            // minutes.
            double add = (world.calendar.toGameTimeMillis(millis) * (2 + entity.hw.skill("forage")));
            timeSearching += add;
            if (timeSearching > searchTime) {
                // Carrying the excess over keeps a long step from losing time, though one step
                // yields at most one item.
                timeSearching -= searchTime; // residual searching
                String[] ids = GATHERERS[gathererIndex];
                String id = ids[World.RANDOM.nextInt(ids.length)];
                int foraging = entity.hw.skill("foraging");
                // Taking the lower of two draws in 0..foraging-1 biases levels low; with foraging
                // 3, level 0 comes up 5 times in 9.
                int level = Math.min(World.RANDOM.nextInt(foraging), World.RANDOM.nextInt(foraging));
                ItemIf item = world.encyclopedia.itemLibrary.getInstance(id);
                item.setLevel(level);
                entity.inventory.add(item);
            }
        }
    }
}
