/*
 * Turns a career's behavior ids into property objects. The constructor fills a map from each id to
 * an anonymous Resolver. A Resolver appends fresh property instances to a list and may write
 * settings into a shared data map. load walks career.behaviors in order, applies each resolver,
 * and adds the employee resolver's output when the career has employments. The crafting ids pass
 * the world to DoRecipeBehavior factories.
 */
package com.melrelia.agnes.vangard.critters.behavior;

import com.melrelia.agnes.vangard.critters.Property;
import com.melrelia.agnes.vangard.critters.attribute.Awareness;
import com.melrelia.agnes.vangard.critters.attribute.Body;
import com.melrelia.agnes.vangard.critters.attribute.Gender;
import com.melrelia.agnes.vangard.critters.attribute.HitBox;
import com.melrelia.agnes.vangard.critters.attribute.Magic;
import com.melrelia.agnes.vangard.critters.attribute.Movement;
import com.melrelia.agnes.vangard.critters.career.Career;
import com.melrelia.agnes.vangard.critters.career.Level;
import com.melrelia.agnes.vangard.world.World;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PropertyLoader {
  /**
   * Keyed by the behavior ids listed in a career. Each value appends its properties when load
   * reaches that id.
   */
  private Map<String, Resolver> resolvers = new HashMap<>();
  public final World world;

  public PropertyLoader(World world) {
    this.world = world;
    // The largest set: attribute objects (body, awareness, level, hit box, movement, gender,
    // magic) plus behaviors for moving, sleeping, going home, upkeep, picking up, trading,
    // levelling and attacking. Each call builds new instances, so two entities never share one of
    // these objects.
    resolvers.put("human", new Resolver() {
      @Override
      public void addProperty(List<Property> result, Map<String, Object> data) {
        result.add(new Body(10, 10, 10, 10, 10, 10));
        result.add(new Awareness(50.0, 35.0));
        result.add(new GoToBehavior());
        result.add(new Level());
        result.add(new LogBehavior());
        result.add(new HitBox(1.0, 1.0));
        result.add(new Movement(0.064, 0.005, 0.005));
        result.add(new SleepBehavior());
        result.add(new GoHomeBehavior());
        result.add(new BodyUpkeepBehavior());
        result.add(new PickUpBehavior());
        result.add(new Gender());
        result.add(new LevelUpBehavior());
        result.add(new BuyStuffBehavior());
        result.add(new Magic());
        result.add(new MagicUpkeepBehavior());
        result.add(new SellStuffBehavior());

        result.add(new AttackBehavior());

      }

    });
    resolvers.put("explorer", new Resolver() {
      @Override
      public void addProperty(List<Property> result, Map<String, Object> data) {
        result.add(new ExploreBehavior());
      }
    });
    resolvers.put("taxpayer", new Resolver() {
      @Override
      public void addProperty(List<Property> result, Map<String, Object> data) {
        result.add(new PayTaxBehavior());
      }
    });
    // The four trainee ids add the same behavior and differ only in the number stored under
    // TrainingBehavior.MAX_XP; trainee07 stores 7. TrainingBehavior reads that key back from the
    // entity's hw.map as its experience cap.
    resolvers.put("trainee07", new Resolver() {
      @Override
      public void addProperty(List<Property> result, Map<String, Object> data) {
        result.add(new TrainingBehavior());
        data.put(TrainingBehavior.MAX_XP, 7);
      }
    });
    resolvers.put("trainee10", new Resolver() {
      @Override
      public void addProperty(List<Property> result, Map<String, Object> data) {
        result.add(new TrainingBehavior());
        data.put(TrainingBehavior.MAX_XP, 10);
      }
    });
    resolvers.put("trainee15", new Resolver() {
      @Override
      public void addProperty(List<Property> result, Map<String, Object> data) {
        result.add(new TrainingBehavior());
        data.put(TrainingBehavior.MAX_XP, 15);
      }
    });
    resolvers.put("trainee20", new Resolver() {
      @Override
      public void addProperty(List<Property> result, Map<String, Object> data) {
        result.add(new TrainingBehavior());
        data.put(TrainingBehavior.MAX_XP, 20);
      }
    });
    resolvers.put("guardian", new Resolver() {
      @Override
      public void addProperty(List<Property> result, Map<String, Object> data) {
        result.add(new GuardBehavior());
      }
    });
    // load also reaches this resolver directly for any career with employments.
    resolvers.put("employee", new Resolver() {
      @Override
      public void addProperty(List<Property> result, Map<String, Object> data) {
        result.add(new CollectWagesBehavior());
      }
    });
    resolvers.put("miner", new Resolver() {
      @Override
      public void addProperty(List<Property> result, Map<String, Object> data) {
        result.add(DoRecipeBehavior.miner(world));
        result.add(new FindMineBehavior());
      }
    });
    resolvers.put("hunter", new Resolver() {
      @Override
      public void addProperty(List<Property> result, Map<String, Object> data) {
        result.add(new HuntingBehavior());
      }
    });
    // This and the other empty resolvers accept an id while adding nothing. Removing the entry
    // would make load throw for careers that list it.
    resolvers.put("beg", new Resolver() {
      @Override
      public void addProperty(List<Property> result, Map<String, Object> data) {

      }
    });
    resolvers.put("smith", new Resolver() {
      @Override
      public void addProperty(List<Property> result, Map<String, Object> data) {
        result.add(DoRecipeBehavior.smith(world));
      }
    });
    resolvers.put("runMarket", new Resolver() {
      @Override
      public void addProperty(List<Property> result, Map<String, Object> data) {
      }
    });
    resolvers.put("healer", new Resolver() {
      @Override
      public void addProperty(List<Property> result, Map<String, Object> data) {
        result.add(new ForagingBehavior());
        result.add(DoRecipeBehavior.herbalist(world));
      }
    });
    resolvers.put("priest", new Resolver() {
      @Override
      public void addProperty(List<Property> result, Map<String, Object> data) {

      }
    });

    resolvers.put("woodcutter", new Resolver() {
      @Override
      public void addProperty(List<Property> result, Map<String, Object> data) {
        result.add(ConsumeResourceBehavior.chopWood());
        result.add(DoRecipeBehavior.woodcutter(world));

      }
    });

    resolvers.put("peasant", new Resolver() {
      @Override
      public void addProperty(List<Property> result, Map<String, Object> data) {
        result.add(CreateEntityBehavior.plantVegetables());
        result.add(DoRecipeBehavior.peasant(world));
      }
    });

    resolvers.put("chieftain", new Resolver() {
      @Override
      public void addProperty(List<Property> result, Map<String, Object> data) {
      }
    });
    resolvers.put("potter", new Resolver() {
      @Override
      public void addProperty(List<Property> result, Map<String, Object> data) {
        result.add(ForagingBehavior.potter());
        result.add(DoRecipeBehavior.potter(world));
      }
    });

    resolvers.put("baker", new Resolver() {
      @Override
      public void addProperty(List<Property> result, Map<String, Object> data) {
        result.add(ForagingBehavior.epicure());
        result.add(DoRecipeBehavior.baker(world));
      }
    });

    resolvers.put("clothesmaker", new Resolver() {
      @Override
      public void addProperty(List<Property> result, Map<String, Object> data) {
        result.add(DoRecipeBehavior.clothesmaker(world));
      }
    });

  }

  /**
   * Appends to the caller's properties and data in career order. Ids are not deduplicated, so a
   * repeated id adds its properties again.
   */
  public void load(Career career, List<Property> properties, Map<String, Object> data) {
    for (String behaviorId : career.behaviors) {
      Resolver resolver = resolvers.get(behaviorId);
      if (resolver == null) {
        // Properties appended by earlier ids stay in the list when this exception is thrown.
        throw new RuntimeException("No career resolver for '" + behaviorId + "'");
      }
      resolver.addProperty(properties, data);
    }
    if (!career.employments.isEmpty()) {
      // The lookup relies on the "employee" entry registered in the constructor.
      resolvers.get("employee").addProperty(properties, data);
    }
  }

  /**
   * An inner class, used only through the anonymous subclasses registered in the constructor.
   */
  private abstract class Resolver {
    public abstract void addProperty(List<Property> result, Map<String, Object> data);
  }
}
