/*
 * Picks where an entity walks and moves it there. Other behaviors register destinations through
 * putDesirable. plan adopts the strongest desire allowed at this time of day and reports its
 * priority. execute steps toward it, follows waypoint chains, detours when stuck and clears the
 * desire on arrival. The target and desirables fields are shared state between plan and execute.
 */
package com.melrelia.agnes.vangard.critters.behavior;

import com.melrelia.agnes.vangard.Collisions;
import com.melrelia.agnes.vangard.critters.Behaviors;
import com.melrelia.agnes.vangard.critters.Entity;
import com.melrelia.agnes.vangard.critters.Triple;
import com.melrelia.agnes.vangard.critters.attribute.HitBox;
import com.melrelia.agnes.vangard.critters.attribute.Location;
import com.melrelia.agnes.vangard.world.World;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Takes highest priority desirable from list and moves critter into adjacent position to target.
 */
public class GoToBehavior extends Behaviors.Behavior {

    public Triple<Behaviors.Behavior, Entity, Integer> target;
    /**
     * Keyed by the asking behavior, so each behavior holds one desire at a time, and a new put
     * replaces its old one.
     */
    public Map<Behaviors.Behavior, Triple<Behaviors.Behavior, Entity, Integer>> desirables = new HashMap<>();
    private boolean arrived;

    public GoToBehavior() {
        super("GoToBehavior");
    }

    /**
     * Builds a detour point offset by radius on both axes, at one of four random diagonal corners.
     * Its target entry points back at the old destination, so reaching it resumes the original
     * trip with the same behavior and priority.
     */
    public static Triple<Behaviors.Behavior, Entity, Integer> getWaypoint(Entity entity, Triple<Behaviors.Behavior, Entity, Integer> target, double radius) {
        double x = entity.hw.x() + (World.RANDOM.nextBoolean() ? -radius : radius);
        double y = entity.hw.y() + (World.RANDOM.nextBoolean() ? -radius : radius);
        Entity waypoint = new Entity("Waypoint", null, new Location(x, y, 0, 0), new HitBox(1, 1), new com.melrelia.agnes.vangard.critters.attribute.Map("target", target.d));
        return new Triple<>(target.c, waypoint, target.e);
    }

    public static Entity getWaypoint(double x, double y) {
        return new Entity("Waypoint", null, new Location(x, y, 0, 0), new HitBox(1, 1), new com.melrelia.agnes.vangard.critters.attribute.Map("target", null));
    }

    public Triple<Behaviors.Behavior, Entity, Integer> getMostDesired(boolean isDay) {
        Triple<Behaviors.Behavior, Entity, Integer> result = null;
        for (Map.Entry<Behaviors.Behavior, Triple<Behaviors.Behavior, Entity, Integer>> entry : desirables.entrySet()) {
            Boolean diurnal = entry.getKey().dayOnly();
            // A null dayOnly means any time; otherwise desires whose day flag differs from the
            // current time of day are skipped.
            if (diurnal != null && diurnal != isDay)
                continue; // not going to those if this time of day is 'wrong'
            // Strictly greater keeps the first of equal priorities, in HashMap iteration order.
            if (result == null || entry.getValue().e > result.e)
                result = entry.getValue();
        }
        return result;
    }

    public void putDesirable(Behaviors.Behavior behavior, Entity desired, Integer priority) {
        desirables.put(behavior, new Triple<>(behavior, desired, priority));
    }

    @Override
    public int plan(Entity entity, World world, List<Entity> vicinity, List<Entity> at) {
        // A dead destination is dropped together with its desire before choosing again.
        if (target != null && target.d.isDead()) {
            desirables.remove(target.c);
            target = null;
        }
        Triple<Behaviors.Behavior, Entity, Integer> mostDesired = getMostDesired(world.calendar.isDay());
        // The current target is replaced only by a strictly higher priority, so a desire of equal
        // priority does not displace it.
        if (mostDesired != null)
            if (target == null || mostDesired.e > target.e)
                target = mostDesired;
        priority = target == null ? -1 : target.e;
        return priority;
    }

    @Override
    public int vicinityRadius() {
        return 100;
    }

    @Override
    public void execute(Entity entity, World world, List<Entity> vicinity, List<Entity> at, Object turn, int millis, boolean isCurrentBehavior) {
        if (isCurrentBehavior && target != null) {
            // The start position is kept so that a step with no movement is replaced by a detour
            // waypoint 5 units away. That detour is not put in desirables, so plan still finds the
            // original desire under the same behavior.
            double xStart = entity.hw.location.getX();
            double yStart = entity.hw.location.getY();
            world.moveTowards(entity, target.d, vicinity, turn, speedFactor(millis));
            double xEnd = entity.hw.location.getX();
            double yEnd = entity.hw.location.getY();
            // Arrival means being adjacent or having overlapping hit boxes.
            arrived = (Collisions.adjacent(entity, target.d) || Collisions.collidesWithAABB(entity.hw, target.d.hw));
            if (arrived && target.d.is("Waypoint")) {
                // possible multi-target waypoint, get next and if none, arrived
                arrived = false;
                // A waypoint chain continues through its target entry; the next step replaces this
                // behavior's desire so later plans keep following it.
                Entity nextWaypoint = (Entity) target.d.hw.map.get("target");
                if (nextWaypoint != null) {
                    Triple<Behaviors.Behavior, Entity, Integer> newTarget = new Triple<>(target.c, nextWaypoint, target.e);
                    desirables.put(newTarget.c, newTarget);
                    target = newTarget;
                } else
                    removeTarget();

            } else if (arrived) {
                removeTarget();
            } else if (xStart == xEnd && yStart == yEnd) {
                // find a waypoint next to the current position to mv to
                target = getWaypoint(entity, target, 5);
            }
        }
    }

    /**
     * Clearing the desire and resetting priority stops plan from reporting this target again.
     */
    private void removeTarget() {
        desirables.remove(target.c);
        target = null;
        priority = -1;
    }

    public boolean isArrived() {
        return arrived;
    }

}
