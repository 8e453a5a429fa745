/*
 * Makes an entity flee frightening entity types seen in its vicinity by setting a priority-24
 * movement desire towards a random nearby point far from the threat.
 */
package com.melrelia.agnes.vangard.critters.behavior;

import com.melrelia.agnes.vangard.Collisions;
import com.melrelia.agnes.vangard.critters.Behaviors;
import com.melrelia.agnes.vangard.critters.Entity;
import com.melrelia.agnes.vangard.world.World;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PanicBehavior extends Behaviors.Behavior {
    private List<String> frighteningTypes;

    private PanicBehavior(String... frighteningTypes) {
        super("PanicBehavior");
        this.frighteningTypes = Arrays.asList(frighteningTypes);
    }

    /**
     * Herbivores fear bears, wolves and humans.
     */
    public static PanicBehavior herbivore() {
        return new PanicBehavior("Bear", "Wolf", "Human");
    }

    @Override
    public int plan(Entity self, World world, List<Entity> vicinity, List<Entity> at) {
        // Each frightening entity in the vicinity triggers its own waypoint pick and putDesirable
        // call.
        for (Entity threat : vicinity) {
            if (frighteningTypes.contains(threat.type)) {

                List<Entity> waypoints = new ArrayList<>(3);
                // Four candidate points are placed within 50 units of the entity on each axis.
                for (int i = 0; i < 4; i++)
                    waypoints.add(GoToBehavior.getWaypoint(World.RANDOM.nextDouble() * 100 - 50 + self.hw.x(), World.RANDOM.nextDouble() * 100 - 50 + self.hw.y()));
                Entity bestWaypoint = waypoints.get(0);
                double distance = Collisions.distance(bestWaypoint, threat);
                // The candidate farthest from this threat wins.
                for (int i = 1; i < waypoints.size(); i++) {
                    double distance2 = Collisions.distance(waypoints.get(i), threat);
                    if (distance2 > distance) {
                        bestWaypoint = waypoints.get(i);
                        distance = distance2;
                    }
                }
                self.hw.go.putDesirable(this, bestWaypoint, 24);
            }
        }
        return -1;
    }

    @Override
    public void execute(Entity self, World world, List<Entity> vicinity, List<Entity> at, Object turn, int millis, boolean isCurrentBehavior) {

    }
}
