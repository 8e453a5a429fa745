/*
 * Gives a day-time crafter a fixed list of recipes and works through them one bake at a time, with
 * each factory filling the list from the world's recipe library by name. plan keeps an ongoing
 * bake while it stays valid. Otherwise it picks one recipe at random and does one of three things:
 * starts a bake, adds missing inputs to the entity's wish list, or asks the entity's GoTo behavior
 * to head for the recipe's location. execute advances the running bake's hours and, on completion,
 * puts the products in the inventory and logs them.
 */
package com.melrelia.agnes.vangard.critters.behavior;

import com.melrelia.agnes.vangard.critters.Behaviors;
import com.melrelia.agnes.vangard.critters.Entity;
import com.melrelia.agnes.vangard.critters.Property;
import com.melrelia.agnes.vangard.critters.recipe.Recipe;
import com.melrelia.agnes.vangard.trappings.ItemIf;
import com.melrelia.agnes.vangard.world.World;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DoRecipeBehavior extends Behaviors.DayBehavior {
    /**
     * Recipes this entity can choose from; plan draws one uniformly whenever it needs a new bake,
     * so the list must not be empty when that draw is reached.
     */
    public List<Recipe> recipes = new ArrayList<>();
    /**
     * The bake in progress, shared by plan (which starts, validates and drops it) and execute
     * (which advances and delivers it); null when idle.
     */
    public Recipe.Bake bake;

    protected DoRecipeBehavior() {
        super("DoRecipeBehavior");
    }

    /**
     * Each factory returns a new instance whose recipes are added in the order named, one library
     * lookup per name.
     */
    public static DoRecipeBehavior herbalist(World world) {
        DoRecipeBehavior result = new DoRecipeBehavior();
        result.recipes.add(world.encyclopedia.recipeLibrary.getInstance("healingSalve"));
        result.recipes.add(world.encyclopedia.recipeLibrary.getInstance("vialOfPoison"));
        result.recipes.add(world.encyclopedia.recipeLibrary.getInstance("poultice"));
        result.recipes.add(world.encyclopedia.recipeLibrary.getInstance("lesserHealing"));
        result.recipes.add(world.encyclopedia.recipeLibrary.getInstance("strengthPotion"));
        result.recipes.add(world.encyclopedia.recipeLibrary.getInstance("constitutionPotion"));
        result.recipes.add(world.encyclopedia.recipeLibrary.getInstance("dexterityPotion"));
        return result;
    }

    public static DoRecipeBehavior woodcutter(World world) {
        DoRecipeBehavior result = new DoRecipeBehavior();
        result.recipes.add(world.encyclopedia.recipeLibrary.getInstance("firewood"));
        return result;
    }

    public static Property miner(World world) {
        DoRecipeBehavior result = new DoRecipeBehavior();
        result.recipes.add(world.encyclopedia.recipeLibrary.getInstance("minerals"));
        return result;
    }

    public static Property potter(World world) {
        DoRecipeBehavior result = new DoRecipeBehavior();
        result.recipes.add(world.encyclopedia.recipeLibrary.getInstance("makeFigurines"));
        result.recipes.add(world.encyclopedia.recipeLibrary.getInstance("makeAmulets"));
        result.recipes.add(world.encyclopedia.recipeLibrary.getInstance("makePhials"));
        return result;
    }

    public static Property baker(World world) {
        DoRecipeBehavior result = new DoRecipeBehavior();
        result.recipes.add(world.encyclopedia.recipeLibrary.getInstance("makeVegPie"));
        result.recipes.add(world.encyclopedia.recipeLibrary.getInstance("makeMushroomPie"));
        result.recipes.add(world.encyclopedia.recipeLibrary.getInstance("makeRabbitPie"));
        return result;
    }

    public static Property smith(World world) {
        DoRecipeBehavior result = new DoRecipeBehavior();
        result.recipes.add(world.encyclopedia.recipeLibrary.getInstance("makeShovels"));
        result.recipes.add(world.encyclopedia.recipeLibrary.getInstance("makePicks"));
        result.recipes.add(world.encyclopedia.recipeLibrary.getInstance("makeAxes"));
        return result;
    }

    public static Property clothesmaker(World world) {
        DoRecipeBehavior result = new DoRecipeBehavior();
        Recipe makeCap = world.encyclopedia.recipeLibrary.getInstance("makeCap");
        Recipe makeCloak = world.encyclopedia.recipeLibrary.getInstance("makeCloak");
        Recipe makeBoots = world.encyclopedia.recipeLibrary.getInstance("makeBoots");
        result.recipes.add(makeCap);
        result.recipes.add(makeCloak);
        result.recipes.add(makeBoots);
        return result;
    }

    public static Property peasant(World world) {
        DoRecipeBehavior result = new DoRecipeBehavior();
        result.recipes.add(world.encyclopedia.recipeLibrary.getInstance("growVegetables"));
        return result;
    }

    @Override
    public int plan(Entity entity, World world, List<Entity> vicinity, List<Entity> at) {
        // A finished bake is dropped first so a new one can be chosen within this same plan call.
        if (bake != null && bake.complete()) bake = null;
        // An unfinished bake that still passes stillValid keeps this behavior at priority 14
        // without picking a new recipe.
        if (bake != null && bake.stillValid(entity, at)) {
            return 14;
        }

        // pick a random recipe: bake it if possible, otherwise wish for the missing items
        // or head for the required location
        List<Recipe.Bake> bakes = new ArrayList<>(this.recipes.size());
        Recipe recipe = recipes.get(World.RANDOM.nextInt(recipes.size()));

        boolean needsItems = recipe.needsItems(entity);
        boolean atRequiredLocation = recipe.atRequiredLocation(entity, at);
        // With all inputs in hand at the required place, it bakes; if inputs are missing, it
        // wishes for them wherever the entity is; with inputs but in the wrong place, it travels.
        if (atRequiredLocation && !needsItems) {
            Recipe.Bake b = recipe.getBakeFor(entity, at);
            if (b != null) bakes.add(b);
        } else if (needsItems) {
            // Each consumed item and each tool subtracts one from its id:level count, so a count
            // below zero is a shortfall. Example: a count of 1 for herbs:2 and a recipe consuming
            // herbs:2 twice gives 1 - 1 - 1 = -1, so one is wished for.
            Map<String, Integer> map = entity.inventory.countContents();
            for (Recipe.IdLevelPair pair : recipe.itemsToConsume) {
                String id = pair.id + ':' + pair.level;
                map.put(id, map.getOrDefault(id, 0) - 1);
            }
            for (Recipe.IdLevelPair pair : recipe.tools) {
                String id = pair.id + ':' + pair.level;
                map.put(id, map.getOrDefault(id, 0) - 1);
            }
            for (Map.Entry<String, Integer> entry : map.entrySet()) {
                if (entry.getValue() < 0) {
                    // The key is split back into id and level, and the wish carries the shortfall
                    // as a positive number at priority 14.
                    String[] parts = entry.getKey().split(":");
                    String id = parts[0];
                    Integer level = Integer.parseInt(parts[1]);
                    Integer number = Math.abs(entry.getValue());
                    entity.inventory.addToWishList(id, level, number, 14);
                }
            }
        } else {
            // The recipe names an entity in the vicinity to travel to; with none found, nothing is
            // asked of GoTo.
            Entity desirable = recipe.getRequiredLocation(entity, vicinity);
            if (desirable != null) {
                // A bake still held at this point is one that failed stillValid; it is cancelled
                // when the destination has died.
                if (desirable.isDead() && bake != null) bake.cancel(entity);
                entity.hw.go.putDesirable(this, desirable, 14);
            }
        }
        // Only the bake branch fills the list, so after wishing or travelling this always returns
        // -1, leaving the work to other behaviors.
        if (bakes.isEmpty()) {
            return -1;
        }
        // The list holds at most one bake, so this draw just takes it; if startBake refuses,
        // nothing is kept and the behavior stays inactive.
        bake = bakes.get(World.RANDOM.nextInt(bakes.size()));
        if (!bake.startBake(entity, at)) {
            bake = null;
            return -1;
        }
        return 14;
    }

    @Override
    public void execute(Entity entity, World world, List<Entity> vicinity, List<Entity> at, Object turn, int millis, boolean isCurrentBehavior) {
        // Time accrues only while this is the running behavior and the bake is unfinished.
        if (isCurrentBehavior && bake != null && !bake.complete()) {
            // Works out to millis / 60000, so each 60000 real milliseconds add one bake hour; a
            // 1000 ms step adds 1/60 hour.
            bake.hoursCompleted += (millis * 60D / 3600D / 1000D);
            if (bake.complete()) {
                // On the step that completes the bake, each product becomes a new library item set
                // to its level, and the log lists them as "id (level)" separated by commas.
                StringBuilder sb = new StringBuilder();
                String pre = "";
                for (Recipe.IdLevelPair pair : bake.recipe.products) {
                    sb.append(pre).append(pair.id).append(" (").append(pair.level).append(")");
                    pre = ", ";
                    ItemIf item = world.encyclopedia.itemLibrary.getInstance(pair.id);
                    item.setLevel(pair.level);
                    entity.inventory.add(item);
                }
                entity.hw.log.log("I made " + sb + ".", world.calendar.getTime(), world.calendar.getTimeAt(7, 0, 0));
            }
        }
    }
}
