/*
 * Reads every recipe from the recipes.treeml classpath resource and registers each one in the
 * encyclopedia's recipe library, one root child per recipe. tryParse maps a node's fields onto a
 * new Recipe and fills its four pair lists through loadPairs; load and main are entry points
 * around it.
 */
package com.melrelia.agnes.vangard.critters.recipe;

import com.melrelia.agnes.vangard.critters.recipe.Recipe.IdLevelPair;
import com.melrelia.agnes.vangard.world.Encyclopedia;
import com.melrelia.agnes.vangard.world.World;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.treeml.Parser;
import org.treeml.Parser.Node;

public class RecipeLoader {
    
    public static void main(String[] args) throws IOException, InterruptedException {
        // Loads into an empty encyclopedia so the resource can be parsed on its own.
        RecipeLoader.load(Encyclopedia.emptyEncyclopedia());
    }
	
	public static void tryParse(Encyclopedia encyclopedia) throws IOException, InterruptedException {
	    // A missing resource yields a null stream, and building the reader then throws; that
	    // exception is also caught and wrapped below.
	    try (InputStream fis = World.class.getResourceAsStream("/resource/career/recipes.treeml");
                InputStreamReader isr = new InputStreamReader(fis)) {
            Parser parser = new Parser();
            Node root = parser.parse(isr);
            
            System.out.println("Recipes loaded: "+root.children.size());
            
            for (Node recipe : root.children) {
                Recipe r = new Recipe();
                r.id = (String)recipe.getValueAt("id");
                r.name = (String)recipe.getValueAt("name");
                r.description = (String)recipe.getValueAt("description");
                r.vicinityType = (String)recipe.getValueAt("vicinity");
                // These casts require exactly Boolean, Double and Long values; any other type
                // throws ClassCastException, which surfaces wrapped in a RuntimeException.
                r.mustOwnVicinity = (Boolean)recipe.getValueAt("mustOwnVicinity");
                r.hoursToCraft = (Double)recipe.getValueAt("hoursToCraft");
                r.experience = ((Long)recipe.getValueAt("experience")).intValue();
                // alignment is the only field given a default, 0, when absent.
                r.alignment = recipe.getValueAt("alignment", 0D);
                
                Node tSkills = recipe.getNode("skills");
                Node tTools = recipe.getNode("tools");
                Node tItemsToConsume = recipe.getNode("itemsToConsume");
                Node tProducts = recipe.getNode("products");
                
                loadPairs(tSkills, r.skills);
                loadPairs(tTools, r.tools);
                loadPairs(tItemsToConsume, r.itemsToConsume);
                loadPairs(tProducts, r.products);
                
                encyclopedia.recipeLibrary.add(r);
            }
        } catch (Exception e) { throw new RuntimeException(e); }
	}

    private static void loadPairs(Node node, List<IdLevelPair> pairs) {
        // An absent section leaves the list empty.
        if (node == null) return;
        for (Node n : node.children) {
                IdLevelPair pair = new IdLevelPair();
                // The child's name becomes the id, and its Long value, narrowed with intValue,
                // becomes the level; a child named X with value 3 gives the pair X, 3.
                pair.id = n.name;
                pair.level = ((Long)n.value).intValue();
                pairs.add(pair);
        }
    }
	
	public static void load(Encyclopedia encyclopedia) {
	    try {
            tryParse(encyclopedia);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
	}
}
