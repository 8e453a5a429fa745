/*
 * Every 40th plan call, looks up the entity's home, finds the settlement mine closest to it and,
 * unless the entity is already adjacent, asks GoTo to head there at priority 8. It always returns
 * -1, and execute is empty, so it only ever steers movement.
 */
package com.melrelia.agnes.vangard.critters.behavior;

import com.melrelia.agnes.vangard.Collisions;
import com.melrelia.agnes.vangard.critters.Behaviors;
import com.melrelia.agnes.vangard.critters.Entity;
import com.melrelia.agnes.vangard.trappings.Deed;
import com.melrelia.agnes.vangard.world.World;

import java.util.List;
import java.util.Random;

/**
 * Every so often, heads for the settlement mine nearest to home.
 */
public class FindMineBehavior extends Behaviors.DayBehavior {

    public Entity nearestMine = null;
    private static Random RA = new Random();
    /**
     * Starts at a random 0 to 19, so entities with this behavior reach their multiple of 40 on
     * different calls.
     */
    private int skipThinking = RA.nextInt(20);

    protected FindMineBehavior() {
        super("FindMineBehavior");
    }

    @Override
    public int plan(Entity entity, World world, List<Entity> vicinity, List<Entity> at) {
        skipThinking++;
        if (skipThinking % 40 == 0) { // only every 40th plan
            Deed homeDeed = entity.getDeed("HOME");
            if (homeDeed != null) {
                Entity nest = homeDeed.possession;
                List<Entity> mines = entity.hw.settlement().mines;
                // nearestMine is recomputed on each lookup, taken from the nest rather than from
                // the entity's current position.
                nearestMine = Collisions.closest(nest, mines);
                if (!Collisions.adjacent(entity, nearestMine))
                    entity.hw.go.putDesirable(this, nearestMine, 8);
            }
        }
        return -1;
    }

    @Override
    public void execute(Entity entity, World world, List<Entity> vicinity, List<Entity> at, Object turn, int millis, boolean isCurrentBehavior) {
    }
}
