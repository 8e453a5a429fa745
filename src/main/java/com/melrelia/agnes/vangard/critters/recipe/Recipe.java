/*
 * Describes one craftable recipe and tracks an attempt at it. getBakeFor checks skills, location
 * and that all tools and consumables are in the inventory, and returns either an unstarted Bake or
 * null. startBake then moves the consumables out of the inventory into the bake. After that,
 * stillValid re-checks location and tools, and cancel hands the consumables back. The static
 * collect helper does the inventory matching for both classes.
 */
package com.melrelia.agnes.vangard.critters.recipe;

import com.melrelia.agnes.vangard.critters.Entity;
import com.melrelia.agnes.vangard.critters.career.Library;
import com.melrelia.agnes.vangard.trappings.ItemIf;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Encodes a recipe for crafting.
 */
public class Recipe implements Library.LibraryItem {
	
    /**
     * One attempt at a recipe; investedItems holds the consumables taken from the inventory until
     * the bake ends or is cancelled.
     */
    public static class Bake {
        public Recipe recipe;
        public Set<ItemIf> investedItems = new HashSet<ItemIf>();
        public double hoursCompleted = 0;
        public Double locationX, locationY;
        public boolean isValid = true;
        private boolean lastStillValid;
        private int stillValidCounter;
        
        public boolean stillValid(Entity performer, List<Entity> vicinity) {
            // The counter is post-incremented, so the full check runs on calls 0, 10, 20 and so
            // on, and the nine calls in between reuse the cached answer.
            if (stillValidCounter++ % 10 == 0) {
                lastStillValid = stillValidImpl(performer, vicinity);
            }
            // isValid is read on every call, so cancel takes effect at once, even between full
            // checks.
            return lastStillValid && isValid;
        }
        
        public boolean stillValidImpl(Entity performer, List<Entity> vicinity) {
            if (!recipe.atRequiredLocation(performer, vicinity)) return false;
            // Only tools are checked, because the consumables already sit in investedItems.
            if (!collect(performer, new HashSet<ItemIf>(), recipe.tools)) return false;
            return true;
        }
        
        public boolean startBake(Entity performer, List<Entity> vicinity) {
            if (stillValid(performer, vicinity)) {
                // Items are collected before being removed; if one is missing, none is taken and
                // the bake does not start.
                if (!collect(performer, investedItems, recipe.itemsToConsume)) {
                    investedItems.clear();
                    return false;
                }
                performer.inventory.removeAll(new HashSet<ItemIf>(investedItems));
                locationX = performer.hw.x();
                locationY = performer.hw.y();
                return true;
            }
            return false;
        }
        
        public double getProgress() {
            // For example, 3 of 6 hours gives 0.5; the ratio is not capped at 1, and a
            // hoursToCraft of 0 gives infinity or NaN.
            return this.hoursCompleted / this.recipe.hoursToCraft;
        }

        public boolean complete() {
            return this.hoursCompleted >= this.recipe.hoursToCraft;
        }
        
        public void cancel(Entity performer) {
            for (ItemIf item : investedItems) performer.inventory.add(item);
            investedItems.clear();
            isValid = false;
        }
    }
    
    public static class IdLevelPair {
        public String id;
        public int level;
        
        public IdLevelPair build(String id, int level) {
            this.id = id;
            this.level = level;
            return this;
        }
    }
    
    public Recipe () {}

	public String id, name, description, vicinityType;
	public Double alignment;
	public int experience;
	public boolean mustOwnVicinity;
	public double hoursToCraft;
    public List<IdLevelPair> skills = new ArrayList<IdLevelPair>();
    public List<IdLevelPair> tools = new ArrayList<IdLevelPair>();
    public List<IdLevelPair> itemsToConsume = new ArrayList<IdLevelPair>();
    public List<IdLevelPair> products = new ArrayList<IdLevelPair>();
    
    /**
     * peek is asked for an item of that id and level that is not already in itemsCollected, so two
     * pairs with the same id need two distinct items. The first miss returns false and leaves
     * earlier finds in the set; an empty list returns true.
     */
    private static boolean collect(Entity critter, Set<ItemIf> itemsCollected,
            List<IdLevelPair> tools) {
        for (IdLevelPair id : tools) {
            ItemIf item = critter.inventory.peek(id.id, id.level, itemsCollected);
            if (item != null) itemsCollected.add(item); 
            else return false;
        }
        return true;
    }

    /**
     * @param performer
     * @param vicinity
     * @return a bake if we can fulfill all requirements right now; else null
     */
    public Bake getBakeFor(Entity performer, List<Entity> vicinity) {
        for (IdLevelPair skill : skills) {
            // Any skill below its listed level gives null; an empty skills list passes.
            if (performer.hw.skill(skill.id) < skill.level) return null;
        }
        if (!atRequiredLocation(performer, vicinity)) return null;
        if (needsItems(performer)) return null;
        Bake b = new Bake();
        b.recipe = this;
        b.locationX = performer.hw.x();
        b.locationY = performer.hw.y();
        return b;
    }

    public boolean needsItems(Entity performer) {
        // Each list is matched against its own fresh set, so here one item can count as both a
        // tool and a consumable.
        if (!collect(performer, new HashSet<ItemIf>(), itemsToConsume)) return true;
        if (!collect(performer, new HashSet<ItemIf>(), tools)) return true;
        return false;
    }

    public boolean atRequiredLocation(Entity performer, List<Entity> vicinity) {
        if (vicinityType == null) return true;

        boolean result = false;
        for (Entity e : vicinity) {
            // Without ownership, the first entity of the type decides; with it, the scan goes on
            // until an owned one turns up. An empty vicinity gives false.
            if (!e.is(vicinityType)) continue;
            else if (!mustOwnVicinity) {
                result = true;
                break;
            } else if (performer.owns(e)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public Entity getRequiredLocation(Entity performer, List<Entity> vicinity) {
        Entity location = null;
        // Later matches overwrite earlier ones, so an OWNER possession wins over a HOME one.
        for (Entity e : performer.getPossessions("HOME")) if (e.is(this.vicinityType)) location = e;
        for (Entity e : performer.getPossessions("OWNER")) if (e.is(this.vicinityType)) location = e;
        if (location == null & !this.mustOwnVicinity) {
            for (Entity e : vicinity) if (e.is(this.vicinityType)) location = e;
        }
        return location;
    }

	@Override
	public String getId() {
		return this.id;
	}

	@Override
	public Library.LibraryItem getInstance() {
		// Returns this, not a copy, so every caller shares one recipe object.
		return this;
	}
}
