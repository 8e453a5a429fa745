/*
 * Describes a crafting job as a set of maps built up by chained add calls: tool and skill levels
 * required, consumables and products with counts, plus a duration. A single optional entity must
 * be nearby, with a priority. getRandomProduct picks one product entry with equal odds.
 */
package com.melrelia.agnes.vangard.critters.behavior;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

@Deprecated
public class Recipe {
  public final Map<String, Integer> toolsAndLevel = new HashMap<>();
  public final Map<String, Integer> skillsAndLevel = new HashMap<>();

  public final Map<String, Integer> consumablesAndNumber = new HashMap<>();
  public final Map<String, Integer> productsAndNumber = new HashMap<>();
  public final int duration;
  /**
   * Defaults to 5; no method here changes it.
   */
  public int sizeOfJob = 5;

  private Map.Entry<String, Integer> randomProduct;
  public String entityProximityRequired;
  public Integer entityProximityRequiredPriority;
  public String id;
  
  public Recipe(int duration, String productId, int number) {
    this.duration = duration;
    // The constructor always seeds one product, so getRandomProduct has a positive bound unless
    // the public map is emptied. nextInt(0) would throw.
    productsAndNumber.put(productId, number);
  }

  public Recipe addTool(String tool, int level) {
    // put replaces any earlier level for the same tool; the other add methods behave the same way
    // for their keys.
    toolsAndLevel.put(tool, level);
    return this;
  }

  public Recipe addConsumable(String consumable, int number) {
    consumablesAndNumber.put(consumable, number);
    return this;
  }

  public Recipe addSkill(String skill, int level) {
    skillsAndLevel.put(skill, level);
    return this;
  }

  public Recipe addProduct(String productId, int number) {
    productsAndNumber.put(productId, number);
    return this;
  }

  /**
   * One generator shared by all recipes.
   */
  private static Random RA = new Random();

  public Map.Entry<String, Integer> getRandomProduct() {
    // Copies the entries into a list to index them. With two products, nextInt(2) yields 0 or 1,
    // each naming one entry in HashMap iteration order.
    return new ArrayList<>(productsAndNumber.entrySet()).get(RA.nextInt(productsAndNumber.size()));
  }

  public Recipe addProximity(String entityId, Integer priority) {
    // Only one proximity entity is held; a later call overwrites both fields.
    this.entityProximityRequired = entityId;
    this.entityProximityRequiredPriority = priority;
    return this;
  }


}
