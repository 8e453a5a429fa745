/*
 * Does nothing and always plans with priority 0.
 */
package com.melrelia.agnes.vangard.critters.behavior;

import com.melrelia.agnes.vangard.critters.Behaviors;
import com.melrelia.agnes.vangard.critters.Entity;
import com.melrelia.agnes.vangard.world.World;

import java.util.List;

public class NoBehavior extends Behaviors.Behavior {
    public NoBehavior() { super( "NoBehavior"); }

    @Override public int plan(Entity self, World world, List<Entity> vicinity, List<Entity> at) { return 0; }

    @Override public void execute(Entity self, World world, List<Entity> vicinity, List<Entity> at, Object turn, int millis, boolean isCurrentBehavior) {
    }
}
