/*
 * Keeps an entity heading home. plan refreshes home from the HOME deed when one exists and returns
 * 3 once the entity is adjacent, so the behavior can run. Otherwise it asks GoTo to go home at
 * priority 3 and returns -1. execute does nothing.
 */
package com.melrelia.agnes.vangard.critters.behavior;

import com.melrelia.agnes.vangard.Collisions;
import com.melrelia.agnes.vangard.critters.Behaviors;
import com.melrelia.agnes.vangard.critters.Entity;
import com.melrelia.agnes.vangard.trappings.Deed;
import com.melrelia.agnes.vangard.world.World;

import java.util.List;

public class GoHomeBehavior extends Behaviors.Behavior {

    public Entity home = null;

    public GoHomeBehavior() {
        super("SleepBehavior");
    }

    @Override
    public int plan(Entity entity, World world, List<Entity> vicinity, List<Entity> at) {
        Deed homeDeed = entity.getDeed("HOME");
        if (homeDeed != null) {
            // Without a deed, the last known home is kept.
            home = homeDeed.possession;
        }
        if (home != null && Collisions.adjacent(entity, home)) {
            return 3;
        } else {
            // With no home known there is nowhere to go.
            if (home != null) entity.hw.go.putDesirable(this, home, 3);
            return -1;
        }
    }

    @Override
    public void execute(Entity entity, World world, List<Entity> vicinity, List<Entity> at, Object turn, int millis, boolean isCurrentBehavior) {

    }
}
