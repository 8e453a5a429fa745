/*
 * Populates a new world once: for each plan from SettlementAllocator it places a settlement
 * entity, thirty hovels each with one human whose career follows the hovel's placement order, and
 * a market with up to two mines. It then picks one placed human as the player and fills the map
 * with trees, woods, orchards, wolves, deer and bears. Every placement goes through
 * world.addEntity, and hovel, tree and animal loops retry until their target count is accepted.
 * makeEntity and addEntity tie each human to its settlement and employers, while PlayerSelector
 * keeps the best roll across all settlements.
 */
package com.melrelia.agnes.vangard.core;

import com.melrelia.agnes.vangard.critters.CritterCreator;
import com.melrelia.agnes.vangard.critters.Entity;
import com.melrelia.agnes.vangard.critters.behavior.SicknessBehavior;
import com.melrelia.agnes.vangard.critters.career.Career;
import com.melrelia.agnes.vangard.critters.model.Models;
import com.melrelia.agnes.vangard.trappings.Deed;
import com.melrelia.agnes.vangard.world.Settlement;
import com.melrelia.agnes.vangard.world.World;

import java.util.ArrayList;
import java.util.Map;

public class Generator {
    /**
     * Returns placement attempts, rejected ones included, not entities placed; with S settlement
     * plans it is at least 30·S + 54750 from the hovel, tree and animal targets.
     */
    static int spawnEntities(World world, Renderer renderer) {
        int counter = 0;
        // One selector spans all settlements, so the player can come from any of them.
        PlayerSelector playerSelector = new PlayerSelector();

        Models.SimpleIcon.DrawCallback drawer = renderer.getSimpleIconDrawCallback();
        CritterCreator critterCreator = new CritterCreator(world, drawer);
        ArrayList<SettlementAllocator.SettlementPlan> settlementPlans = SettlementAllocator.plantSettlements();

        for (SettlementAllocator.SettlementPlan settlementPlan : settlementPlans) {
            Settlement newSettlement = new Settlement();
            newSettlement.settlementPlan = settlementPlan;
            // A rejected settlement entity aborts generation, unlike hovels and trees, which are
            // retried.
            if(!world.addEntity(critterCreator.newSettlement(settlementPlan.x, settlementPlan.y, newSettlement))) {
                throw new RuntimeException("Could not create settlement.");
            }

            //hovels and their residents; i only advances when a hovel was placed
            boolean first = true;
            // Hovel index decides the career: 0 leader, 1–5 guards, 6–7 hunters, 8 healer, 9
            // priest, 10 trader, 11 smith, 12–13 miners, 14 beggar, 15–17 woodcutters, 18 potter,
            // 19 baker, 20 clothesmaker, 21 necromancer with 30% odds else peasant, 22–29
            // peasants.
            for(int i = 0;i < 30;) {
                Entity hovel = CritterCreator.newHovel(settlementPlan, world, drawer);
                boolean added = world.addEntity(hovel);

                //civilians
                if (added && (i == 0)) {
                    // A roll below 0.2 makes the leader a jarl, so roughly one settlement in five;
                    // otherwise it is a chieftain.
                    Entity civ = (World.RANDOM.nextDouble() < 0.2) ?
                        makeEntity(world, playerSelector, critterCreator, newSettlement, hovel, "jarl")
                            : makeEntity(world, playerSelector, critterCreator, newSettlement, hovel, "chieftain");
                    // Only the leader starts with copper; a placed leader is already a citizen
                    // through addEntity, so it is added here only if it was not placed.
                    civ.inventory.addCopper(200);
                    newSettlement.chieftain = civ;
                    if (!newSettlement.citizens.contains(civ)) newSettlement.citizens.add(civ);
                }
                else if (added && (i < 6)) {
                    makeEntity(world, playerSelector, critterCreator, newSettlement, hovel, "guard");
                }
                else if (added && (i < 8)) {
                    makeEntity(world, playerSelector, critterCreator, newSettlement, hovel, "hunter");
                }
                else if (added && (i < 9)){
                    makeEntity(world, playerSelector, critterCreator, newSettlement, hovel, "healer");
                }
                else if (added && (i < 10)){
                    makeEntity(world, playerSelector, critterCreator, newSettlement, hovel, "priest");
                }
                else if (added && (i < 11)){
                    makeEntity(world, playerSelector, critterCreator, newSettlement, hovel, "trader");
                }
                else if (added && (i < 12)){
                    makeEntity(world, playerSelector, critterCreator, newSettlement, hovel, "smith");
                }
                else if (added && (i < 14)){
                    makeEntity(world, playerSelector, critterCreator, newSettlement, hovel, "miner");
                }
                else if (added && (i < 15)){
                    makeEntity(world, playerSelector, critterCreator, newSettlement, hovel, "beggar");
                }
                else if (added && (i < 18)){
                    makeEntity(world, playerSelector, critterCreator, newSettlement, hovel, "woodcutter");
                }
                else if (added && (i < 19)){
                    makeEntity(world, playerSelector, critterCreator, newSettlement, hovel, "potter");
                }
                else if (added && (i < 20)){
                    makeEntity(world, playerSelector, critterCreator, newSettlement, hovel, "baker");
                }
                else if (added && (i < 21)){
                    makeEntity(world, playerSelector, critterCreator, newSettlement, hovel, "clothesmaker");
                }
                else if (added && (i < 22)){
                    if (World.RANDOM.nextDouble() < 0.3) {
                        makeEntity(world, playerSelector, critterCreator, newSettlement, hovel, "necromancer");
                    }
                    else {
                        makeEntity(world, playerSelector, critterCreator, newSettlement, hovel, "peasant");
                    }
                }
                else if (added) {
                    makeEntity(world, playerSelector, critterCreator, newSettlement, hovel, "peasant");
                }

                //market and its two mines, once per settlement
                if (first && added) {
                    // Cleared at the first placed hovel, so the market is tried once per
                    // settlement; if the world rejects it, that settlement gets no market and no
                    // mines.
                    first = false;
                    Entity market = CritterCreator.newMarket(settlementPlan, world, drawer);
                    if (world.addEntity(market)) {
                        world.addMarket(market);
                        newSettlement.market = market;
                        // Both mines use the market's hw coordinates and the same 75.0 argument;
                        // each is kept only if accepted, so a settlement ends with zero, one or
                        // two mines.
                        Entity mine = critterCreator.newMine(market.hw.x(), market.hw.y(), 75.0);
                        if (world.addEntity(mine)) {
                            newSettlement.mines.add(mine);
                        }
                        mine = critterCreator.newMine(market.hw.x(), market.hw.y(), 75.0);
                        if (world.addEntity(mine)) {
                            newSettlement.mines.add(mine);
                        }
                    }
                }

                // A rejected hovel leaves i unchanged so the same career is retried with a fresh
                // hovel; e.g. three rejections before success add 4 to counter for that i.
                i = (added) ? i + 1 : i;
                counter++;
            }
        }


        //make the selected entity the player
        critterCreator.convertToPlayer(Game.eventQueue, playerSelector.getPlayer());
        // Set after convertToPlayer has run on the same selected entity; only the player receives
        // a SicknessBehavior here.
        Game.player = playerSelector.getPlayer();
        Game.player.behaviors.addOrRemoveBehavior(new SicknessBehavior());


        //trees
        Spawner spawner = new Spawner(world, 700, 60.0);
        // 7000 apple trees with a 700-slot cache and range 60.0, then 21000 oaks with 700 slots
        // and range 48.0.
        int apples = 0;
        while(apples < 7000) {
            apples = (world.addEntity(CritterCreator.newApple(spawner, world, drawer))) ? apples + 1 : apples;
            counter++;
        }
        spawner = new Spawner(world, 700, 48.0);
        int i = 0;
        while(i < 21000) {
            i = (world.addEntity(CritterCreator.newOak(spawner, world, drawer))) ? i + 1 : i;
            counter++;
        }

        //woods
        for(int u=0; u < 20; u += 1) {
            // A new Spawner per wood gives each of the 20 woods its own proximity array, for 10000
            // oaks; the orchards below likewise give 15000 apple trees.
            spawner = new Spawner(world, 500, 32.0);
            i = 0;
            while(i < 500) {
                i = (world.addEntity(CritterCreator.newOak(spawner, world, drawer))) ? i + 1: i;
                counter++;
            }
        }
        //orchards
        for(int u=0; u < 10; u += 1) {
            spawner = new Spawner(world, 500, 32.0);
            i = 0;
            while(i < 1500) {
                i = (world.addEntity(CritterCreator.newApple(spawner, world, drawer))) ? i + 1: i;
                counter++;
            }
        }

        //animals
        spawner = new Spawner(world, 150, 14.0);
        // Same retry pattern: 600 wolves (150, 14.0), 1000 deer (300, 100.0) and 150 bears (300,
        // 200.0).
        int wolves = 0;
        while(wolves < 600) {
            wolves = (world.addEntity(CritterCreator.newWolf(spawner, world, drawer))) ? wolves + 1: wolves;
            counter++;
        }
        spawner = new Spawner(world, 300, 100.0);
        int deer = 0;
        while(deer < 1000) {
            deer = (world.addEntity(CritterCreator.newDeer(spawner, world, drawer))) ? deer + 1: deer;
            counter++;
        }
        spawner = new Spawner(world, 300, 200.0);
        int bears = 0;
        while(bears < 150) {
            bears = (world.addEntity(CritterCreator.newBear(spawner, world, drawer))) ? bears + 1: bears;
            counter++;
        }
        return counter;
    }

    /**
     * Every human placed in the world is also offered to the player selection, so any citizen can
     * become the player.
     */
    private static Entity makeEntity(World world, PlayerSelector playerSelector,
                                     CritterCreator critterCreator, Settlement newSettlement,
                                     Entity hovel, String careerId) {
        // The human is returned even if the world rejects it; a non-null getZone() is what admits
        // it to the player selection.
        Entity human = critterCreator.newHuman(hovel, careerId);
        addEntity(world, human, newSettlement);
        if (human.getZone() != null) playerSelector.makePlayer(human, careerId);
        return human;
    }

    /**
     * Only an accepted entity is linked to its settlement both ways, through the "settlement" key
     * in hw.map and the citizens list, and given employment deeds.
     */
    private static void addEntity(World world, Entity entity, Settlement newSettlement) {
        if (world.addEntity(entity)) {
            entity.hw.map.put("settlement", newSettlement);
            newSettlement.citizens.add(entity);

            //create employment contract for entity
            Career career = entity.hw.map.get("career", Career.DEFAULT);
            for(Map.Entry<String, Integer> entry : career.employments.entrySet()) {
                Entity employer = newSettlement.getCitizen(entry.getKey());
                Deed employmentContract = new Deed(employer, entity, Deed.EMPLOYER, 0);
                employmentContract.putValue("payRate", entry.getValue());
                employmentContract.addDeed();
            }
        }
    }


    /**
     * getPlayer returns null until makePlayer accepts a candidate; a roll must be strictly above
     * the best so far, so ties keep the earlier one.
     */
    private static class PlayerSelector {

        private Entity player;
        private double winningRoll = 0;

        public Entity getPlayer() {
            return player;
        }

        public void makePlayer(Entity aGuy, String careerId) {
            double roll = World.RANDOM.nextDouble();
            // Necromancers roll in [1, 2) and others in [0, 1), so once any necromancer is offered
            // the player is one; e.g. 0.1 becomes 1.1 and beats a guard's 0.97.
            if(careerId.equals("necromancer")){
                roll += 1;
            }
            if(roll > winningRoll) {
                winningRoll = roll;
                player = aGuy;
            }
        }
    }
}
