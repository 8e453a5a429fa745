/*
 * Runs the action at once when the two entities are at most 100 apart; otherwise queues it on the
 * world to run after the turn's zones.
 */
package com.melrelia.agnes.vangard.world;

import com.melrelia.agnes.vangard.Collisions;
import com.melrelia.agnes.vangard.critters.Entity;

public abstract class LongRangeAction implements WorldAction {
    public void execute(double distance, World world) {
        if (distance > 100) {
            world.putDeferredAction(this);
        } else {
            act();
        }
    }

    public void execute(Entity self, Entity other) {
        execute(Collisions.distance(self, other), self.world);
    }

}
