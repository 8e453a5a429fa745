/*
 * Keeps herd animals together by scoring two random nearby waypoints against the animal's current
 * spot and setting a movement desire for the better waypoint. The score for a spot is the sum of
 * distances from the spot to other members of the same type in the zone and its neighbours. plan
 * then sleeps for the time given by getTimeAt(0, 0, 30).
 */
package com.melrelia.agnes.vangard.critters.behavior;

import com.melrelia.agnes.vangard.Collisions;
import com.melrelia.agnes.vangard.critters.Behaviors;
import com.melrelia.agnes.vangard.critters.Entity;
import com.melrelia.agnes.vangard.world.World;

import java.util.ArrayList;
import java.util.List;

public class HerdBehavior extends Behaviors.Behavior {
    public HerdBehavior() {super("HerdBehavior");
    }

    @Override
    public int plan(Entity self, World world, List<Entity> vicinity, List<Entity> at) {
        Entity someoneClose = Collisions.findEntityByType(vicinity, self.type);
        // A fresh move is weighed when no same-type entity is in the vicinity, and otherwise on a
        // coin flip.
        if (someoneClose == null || World.RANDOM.nextBoolean()) {
            List<Entity> herdables = self.getZone().allOfTypeFromZoneAndNeighbors(self.type);
            List<Entity> waypoints = new ArrayList<>(3);
            // Each waypoint lies within 26 units of the animal on each axis.
            for (int i = 0; i < 2; i++)
                waypoints.add(GoToBehavior.getWaypoint(World.RANDOM.nextDouble() * 52 - 26 + self.hw.x(), World.RANDOM.nextDouble() * 52 - 26 + self.hw.y()));
            Entity bestWaypoint = null;
            double bestDistance = 0;
            // This is the baseline score for staying put. If any other member is closer than 10,
            // the baseline becomes Double.MAX_VALUE, so any waypoint can then beat it.
            for (Entity herdable : herdables) {
                if (herdable == self) continue;
                double d = Collisions.distance(herdable, self);
                if (d < 10) {
                    bestDistance = Double.MAX_VALUE;
                    break;
                }
                bestDistance += d;
            }
            for (int i = 0; i < waypoints.size(); i++) {
                Entity waypoint = waypoints.get(i);
                double distanceTotal = 0;
                // Summing stops at the first member closer than 10 to the waypoint, so only
                // members before it in list order count.
                for (Entity herdable : herdables) {
                    if (herdable == self) continue;
                    double d = Collisions.distance(herdable, waypoint);
                    if (d < 10) {
                        break;
                    }
                    distanceTotal += d;
                }
                // For example, a baseline of 30 + 40 = 70 loses to a waypoint scoring 20 + 25 =
                // 45, which then becomes the new bar for the second waypoint.
                if (distanceTotal < bestDistance) {
                    bestDistance = distanceTotal;
                    bestWaypoint = waypoint;
                }
            }
            if (bestWaypoint != null)
                self.hw.go.putDesirable(this, bestWaypoint, 14);
        }
        sleepUntil(world.calendar.getTimeAt(0, 0, 30));
        return -1;
    }

    @Override
    public void execute(Entity self, World world, List<Entity> vicinity, List<Entity> at, Object turn, int millis, boolean isCurrentBehavior) {

    }
}
