/*
 * Axis-aligned box overlap tests and nearest-entity searches, where each entity is measured
 * through the box in its hw field. Every overlap check ends in the eight-number collidesWithAABB,
 * which counts boxes whose edges only touch as overlapping. The box-based overloads first skip any
 * pair that shares an identity object, so an entity is never found colliding with itself.
 * Zone-based queries look at a Grid zone's own children and then at the children of each zone in
 * its neighbors list. The search helpers walk caller-supplied lists and build new result lists.
 */
package com.melrelia.agnes.vangard;

import com.melrelia.agnes.vangard.critters.Entity;
import com.melrelia.agnes.vangard.world.Grid;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Tests whether two boxes overlap.
 */
public class Collisions {

    /**
     * Accepts the corners in any order: each axis is sorted into min and max first, so (10,10,0,0)
     * describes the same box as (0,0,10,10).
     */
    public static boolean collidesWithCoords(final int x, final int y,
                                             final int x2, final int y2,
                                             final int ox, final int oy,
                                             final int ox2, final int oy2) {
        final int maxX1 = Math.max(x, x2), minX1 = Math.min(x, x2);
        final int maxY1 = Math.max(y, y2), minY1 = Math.min(y, y2);
        final int maxX2 = Math.max(ox, ox2), minX2 = Math.min(ox, ox2);
        final int maxY2 = Math.max(oy, oy2), minY2 = Math.min(oy, oy2);
        return collidesWithAABB(maxX1, minX1, maxY1, minY1, 
                                maxX2, minX2, maxY2, minY2);
    }

    public static boolean collidesWithAABB(final double maxX1, final double minX1, final double maxY1, final double minY1, final double maxX2, final double minX2, final double maxY2, final double minY2) {
        // Boxes are apart only if one lies wholly to one side of the other; the comparisons are
        // strict, so x ranges 0..10 and 10..20 share the edge at 10 and count as a collision.
        final boolean missesLeft = maxX1 < minX2, missesRight = minX1 > maxX2, missesBelow = maxY1 < minY2, missesAbove = minY1 > maxY2;
        return !(missesLeft || missesRight || missesBelow || missesAbove);
    }

    public static boolean collidesWithAABB(final AABB box1, final AABB box2) {
        return collidesWithAABB(box1, 0d, 0d, box2);
    }

    public static boolean collidesWithAABB(final AABB box1, final double x1Add, final double y1Add, final AABB box2) {
        // Identities are compared by reference: a box tested against itself, or against any box
        // built with the same identity object, reports no collision.
        if (box1.identity() == box2.identity()) return false;
        // Only box1 is shifted, by adding the offsets to both of its bounds, which tests where it
        // would be after moving without building a new box.
        return collidesWithAABB(box1.getMaxX() + x1Add, box1.getMinX() + x1Add, box1.getMaxY() + y1Add, box1.getMinY() + y1Add, 
                                box2.getMaxX(), box2.getMinX(), box2.getMaxY(), box2.getMinY());
    }

    /**
     * Gathers every entity in the zone and in each neighbouring zone whose hw box overlaps
     * container; children are visited from last to first, so matches come out in that reverse
     * order, the zone's own first.
     */
    public static List<Entity> insideAABB(final AABB container, final boolean circle, final Grid.Zone<Entity> zone) {
        final List<Entity> result = new ArrayList<Entity>();
        for (int i = zone.childrenCount() - 1; i >= 0; i--) {
            final Entity child = zone.getChild(i);
            if (collidesWithAABB(container, 0d, 0d, child.hw)) {
                result.add(child);
            }
        }
        for (final Grid.Zone<Entity> neighbor : zone.neighbors) {
            for (int i = neighbor.childrenCount() - 1; i >= 0; i--) {
                final Entity child = neighbor.getChild(i);
                if (collidesWithAABB(container, 0d, 0d, child.hw)) {
                    result.add(child);
                }
            }
        }
        return result;
    }

    /**
     * Same overlap filter over a plain list; matches come out in reverse list order.
     */
    public static List<Entity> insideAABB(final AABB container, final boolean circle, final List<Entity> vicinity) {
        final List<Entity> result = new ArrayList<Entity>();
        for (int i = vicinity.size() - 1; i >= 0; i--) {
            final Entity child = vicinity.get(i);
            if (collidesWithAABB(container, 0d, 0d, child.hw)) {
                result.add(child);
            }
        }
        return result;
    }

    /**
     * @param box1 the box being moved.
     * @param x1Add the distance the box will move on the x-axis, added to its current x.
     * @param y1Add the distance the box will move on the y-axis, added to its current y.
     * @param highlightCollision not used.
     * @param obstacles the zone whose children, and the children of its neighbouring zones, can be collided with.
     * @return True if the moved box will collide with anything, otherwise false.
     */
    public static boolean collidesWithAABB(final AABB box1, final double x1Add, final double y1Add, boolean highlightCollision, final Grid.Zone<Entity> obstacles) {
        // Stops at the first hit, and the zone's own children are tried before any neighbouring
        // zone.
        if (checkForCollision(box1, x1Add, y1Add, obstacles)) {
            return true;
        } else {
            for (final Grid.Zone<Entity> aZone : obstacles.neighbors) {
                if (checkForCollision(box1, x1Add, y1Add, aZone)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean checkForCollision(AABB box1, double x1Add, double y1Add, Grid.Zone<Entity> obstacles) {
        // Above 1000 children this only prints a warning; the full scan below still runs.
        if (obstacles.childrenCount() > 1000) {
            System.out.println("too many children");
        }
        for (int i = obstacles.childrenCount() - 1; i >= 0; i--) {
            final Grid.Zonable e = obstacles.getChild(i);
            // Each child is cast to Entity so that its hw box can be tested against box1 moved by
            // the offsets.
            if (Collisions.collidesWithAABB(box1, x1Add, y1Add, ((Entity) e).hw)) return true;
        }
        return false;
    }

    /**
     * Comparing squared distances avoids the square root; for example (0,0) to (3,4) gives 25,
     * which distance turns into 5.
     */
    public static double distanceSquared(final double x, final double y, final double targetX, final double targetY) {
        return (x - targetX) * (x - targetX) + (y - targetY) * (y - targetY);
    }

    public static double distance(final double x, final double y, final double targetX, final double targetY) {
        return Math.sqrt(distanceSquared(x, y, targetX, targetY));
    }

    public static double distance(final Entity self, final Entity target) {
        return distance(self.hw.x(), self.hw.y(), target.hw.x(), target.hw.y());
    }

    /**
     * True only when the two boxes do not overlap, yet the box returned by e1.hw.spreadBox(.33)
     * does overlap e2's box.
     */
    public static boolean adjacent(final Entity e1, final Entity e2) {
        final boolean doesNotCollide = !Collisions.collidesWithAABB(e1.hw, e2.hw);
        final boolean butItsVeryNear = Collisions.collidesWithAABB(e1.hw.spreadBox(.33), e2.hw);
        return doesNotCollide && butItsVeryNear;
    }

    /**
     * Scans from the end, so with several matches the one latest in the list is returned; null
     * when nothing matches or the list is empty.
     */
    public static Entity findEntityByType(final List<Entity> list, final String type) {
        for (int i = list.size() - 1; i >= 0; i--) {
            final Entity entity = list.get(i);
            if (entity.is(type)) {
                return entity;
            }
        }
        return null;
    }

    public static List<Entity> findEntitiesByType(final List<Entity> list, final String type) {
        // The capacity assumes about half the entries match; results are in reverse list order and
        // the list is empty when nothing matches.
        final List<Entity> result = new ArrayList<Entity>(1 + (list.size() / 2));
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).is(type)) {
                result.add(list.get(i));
            }
        } return result;
    }

    /**
     * Skips e1 itself and every e2 for which isOwnedBySomebodyElse(e1, OWNER) is true; strict
     * less-than keeps the earliest of equally near candidates, and null is returned when no
     * candidate remains.
     */
    public static Entity closestUnowned(Entity e1, List<Entity> vicinity) {
        Entity result = null;
        // Long.MAX_VALUE widened to double is the starting best, so the first candidate at any
        // distance below it replaces it.
        double distanceSquared = Long.MAX_VALUE;
        for (final Entity e2 : vicinity) {
            if (e1.equals(e2) || e2.isOwnedBySomebodyElse(e1, "OWNER")) continue;
            final double d = Collisions.distanceSquared(e1.hw.x(), e1.hw.y(), e2.hw.x(), e2.hw.y());
            if (d < distanceSquared) {
                result = e2;
                distanceSquared = d;
            }
        } return result;
    }

    /**
     * Unlike closestOrNull, returns e1 itself instead of null when the vicinity holds nothing else.
     */
    public static Entity closest(Entity e1, List<Entity> vicinity) {
        Entity result = null;
        double distanceSquared = Long.MAX_VALUE;
        for (final Entity e2 : vicinity) {
            if (e1.equals(e2)) continue;
            final double d = Collisions.distanceSquared(e1.hw.x(), e1.hw.y(), e2.hw.x(), e2.hw.y());
            // Equal distances keep the entity that came earlier in vicinity.
            if (d < distanceSquared) {
                result = e2;
                distanceSquared = d;
            }
        } 
        if (result == null) return e1;
        return result;
    }

    /**
     * Null when vicinity is empty or holds only entities equal to e1.
     */
    public static Entity closestOrNull(Entity e1, List<Entity> vicinity) {
        Entity result = null;
        double distanceSquared = Long.MAX_VALUE;
        for (final Entity e2 : vicinity) {
            if (e1.equals(e2)) continue;
            final double d = Collisions.distanceSquared(e1.hw.x(), e1.hw.y(), e2.hw.x(), e2.hw.y());
            if (d < distanceSquared) {
                result = e2;
                distanceSquared = d;
            }
        }
        return result;
    }

    /**
     * Keeps every entity for which hasProperty(clazz) is true, in list order.
     */
    public static List<Entity> findEntityByProperty(List<Entity> vicinity, final Class<?> clazz) {
        final List<Entity> result = new ArrayList<Entity>();
        for (final Entity entity : vicinity) {
            if (entity.hasProperty(clazz)) {
                result.add(entity);
            }
        } return result;
    }

    /**
     * Prints each check beside its expected result; nothing fails on its own, so the output has to
     * be read.
     */
    public static void main(String[] args) {
        System.out.println("Expect false, boxes do not overlap: " + Collisions.collidesWithCoords(0, 0, 10, 10, 20, 20, 30, 30));
        System.out.println("Expect false, only one edge overlaps: " + Collisions.collidesWithCoords(0, 0, 10, 10, 5, 20, 15, 30));
        System.out.println("Expect true, two edges overlap: " + Collisions.collidesWithCoords(0, 0, 10, 10, 5, 5, 15, 15));
        System.out.println("Expect true, box 2 inside box 1: " + Collisions.collidesWithCoords(0, 0, 10, 10, 5, 5, 7, 7));
        System.out.println("Expect true, box 1 inside box 2: " + Collisions.collidesWithCoords(0, 0, 10, 10, -5, -15, 17, 17));

        System.out.println("AABB:");
        // AABBImpl takes maxX, minX, maxY, minY, so box1 spans 10..20 on both axes, while box3
        // spans x 15..25 but y 0..5 and so misses box1 below.
        final Collisions.AABB box1 = new AABBImpl(20, 10, 20, 10);
        final Collisions.AABB box2 = new AABBImpl(5, 0, 5, 0);
        final Collisions.AABB box3 = new AABBImpl(25, 15, 5, 0);
        final Collisions.AABB box4 = new AABBImpl(25, 15, 15, 5);
        final Collisions.AABB box5 = new AABBImpl(17, 12, 17, 12);
        final Collisions.AABB box6 = new AABBImpl(25, 5, 25, 5);
        System.out.println("Expect false, boxes do not overlap: " + Collisions.collidesWithAABB(box1, box2));
        System.out.println("Expect false, only one edge overlaps: " + Collisions.collidesWithAABB(box1, box3));
        System.out.println("Expect true, two edges overlap: " + Collisions.collidesWithAABB(box1, box4));
        System.out.println("Expect true, box 2 inside box 1: " + Collisions.collidesWithAABB(box1, box5));
        System.out.println("Expect true, box 1 inside box 2: " + Collisions.collidesWithAABB(box1, box6));
    }

    /**
     * Immutable box whose identity, used to skip self-tests, defaults to the box itself.
     */
    public static class AABBImpl implements AABB {

        private final double maxX;
        private final double minX;
        private final double maxY;
        private final double minY;
        private final Object identity;

        /**
         * Each box built this way is its own identity, so two such boxes are always tested against
         * each other even when their bounds are equal.
         */
        public AABBImpl(double maxX, double minX, double maxY, double minY) {
            this.identity = this;
            this.maxX = maxX;
            this.minX = minX;
            this.maxY = maxY;
            this.minY = minY;
        }

        /**
         * Lets several boxes share one identity object, so that collidesWithAABB never reports a
         * collision between them.
         */
        public AABBImpl(Object identity, double maxX, double minX, double maxY, double minY) {
            this.identity = identity;
            this.maxX = maxX;
            this.minX = minX;
            this.maxY = maxY;
            this.minY = minY;
        }

        @Override
        public double getMaxX() {
            return maxX;
        }

        @Override
        public double getMinX() {
            return minX;
        }

        @Override
        public double getMaxY() {
            return maxY;
        }

        @Override
        public double getMinY() {
            return minY;
        }

        @Override
        public Object identity() {
            return identity;
    }

    }

    /**
     * collidesWithAABB compares identity by reference to rule out self-collisions.
     */
    public interface AABB {

        double getMaxX();

        double getMinX();

        double getMaxY();

        double getMinY();

        public Object identity();
    }

    /**
     * Keys are distances from entity, so iterating the map yields neighbours nearest first; entity
     * itself, if it is in the list, gets key 0.
     */
    public static TreeMap<Double, Entity> sortByDistance(final Entity entity, final List<Entity> neighbors) {
        final TreeMap<Double, Entity> result = new TreeMap<Double, Entity>();
        for (final Entity neighbor : neighbors) {
            double distance = distance(entity.hw.x(), entity.hw.y(), neighbor.hw.x(), neighbor.hw.y());
            // nudge equal distances so no neighbour overwrites another
            while (result.containsKey(distance)) {
                // Three neighbours all 5 away get keys 5, 5.001 and 5.002, so keys can differ
                // slightly from the true distance.
                distance += .001;
            }
            result.put(distance, neighbor);
        } return result;
    }
}
