/*
 * Holds the libraries of items, skills, recipes and careers. The no-argument constructor fills
 * them by running the item, career and recipe loaders in that order. emptyEncyclopedia uses the
 * other constructor, which loads nothing.
 */
package com.melrelia.agnes.vangard.world;

import com.melrelia.agnes.vangard.critters.career.Career;
import com.melrelia.agnes.vangard.critters.career.CareerLoader;
import com.melrelia.agnes.vangard.critters.career.Library;
import com.melrelia.agnes.vangard.critters.career.Skill;
import com.melrelia.agnes.vangard.critters.recipe.Recipe;
import com.melrelia.agnes.vangard.critters.recipe.RecipeLoader;
import com.melrelia.agnes.vangard.trappings.ItemIf;
import com.melrelia.agnes.vangard.trappings.ItemLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Static definitions of items, skills, recipes and careers. Not dependent on a world.
 */
public class Encyclopedia {

    public final Library<ItemIf> itemLibrary = new Library<>();
    public final Library<Skill> skillLibrary = new Library<>();
    public final Library<Recipe> recipeLibrary = new Library<>();
    public final Library<Career> careerLibrary = new Library<>();
    Map<String, String> typeForItem = new HashMap<>();
    /**
     * Built on the first getItemTypes call and returned as is afterwards, so the types of items
     * added later are not included.
     */
    private ArrayList<String> itemTypes;

    public Encyclopedia() {
        ItemLoader.load(this);
        CareerLoader.load(this);
        RecipeLoader.load(this);
    }

    public Encyclopedia(Object ignore) {
        // loads nothing
    }

    public static Encyclopedia emptyEncyclopedia() {
        return new Encyclopedia(null); // null selects the non-loading constructor
    }

    public List<String> getItemTypes() {
        if (itemTypes != null) {
            return itemTypes;            
        }
        // The TreeSet drops duplicate types and sorts them; items with a null type are skipped.
        TreeSet<String> set = new TreeSet<>();
        Map<String, ItemIf> items = itemLibrary.getItems();
        for (ItemIf itemIf : items.values()) {
            String type = itemIf.getType();
            if (type != null) {
                set.add(type);
            }
        }
        itemTypes = new ArrayList<>(set);
        return itemTypes;
    }

    public String typeForItem(String id) {
        ItemIf itemIf = itemLibrary.getItems().get(id);
        // Returns null both for an unknown id and for an item with no type.
        return itemIf == null ? null : itemIf.getType();
    }
}
