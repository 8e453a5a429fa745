/*
 * Splits a square world into a gridColumns by gridColumns array of equal square zones, links each
 * zone to its adjacent zones, and assigns objects to zones by position. A position maps to a zone
 * through getZone, which clamps out-of-range coordinates to the border zones. Zonable.updateZone
 * then records the zone on the object and adds the object to that zone's children. The nine queues
 * split the zones by column and row modulo 3, so World can process one queue at a time in
 * parallel.
 */
package com.melrelia.agnes.vangard.world;

import com.melrelia.agnes.vangard.Collisions;
import com.melrelia.agnes.vangard.critters.Entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

/**
 * This is a grid for efficient spatial management and collision detection.
 */
public class Grid<T extends Grid.Zonable> {
    /**
     * Indexed as grid[row][column], that is grid[y][x]; getZone and getZones index it the same
     * way.
     */
    public final Zone<T>[][] grid;
    /**
     * Each zone is in exactly one of these nine lists, so walking all nine visits the whole grid
     * once.
     */
    public final List<List<Zone<T>>> queues = new ArrayList<List<Zone<T>>>(9);
    public final int gridSquares;
    private final int gridColumns;
    private final double columnWidth;

    /**
     * Every zone's coordinates and width are set before neighbors are linked, so both loops must
     * run in this order.
     */
    public Grid(int gridColumns, double worldWidth) {
        this.gridSquares = gridColumns * gridColumns;

        for (int i = 0; i < 9; i++) {
            queues.add(new ArrayList<Zone<T>>());
        }

        // A generic array cannot be created directly, so a raw Zone array is cast; the cast is
        // unchecked.
        grid = (Zone<T>[][]) new Zone[gridColumns][gridColumns];
        this.gridColumns = gridColumns;
        // Zones are square and the world is square, so one width serves both axes; 10 columns over
        // a world 1000 wide gives zones 100 wide.
        this.columnWidth = (worldWidth / gridColumns);

        for (int y = 0; y < gridColumns; y++) {
            for (int x = 0; x < gridColumns; x++) {
                Zone<T> zone = new Zone<T>();
                zone.setX(this.columnWidth * x);
                zone.setY(this.columnWidth * y);
                zone.setWidth(this.columnWidth);
                grid[y][x] = zone;

                // The queue index is row%3 + 3*(column%3), from 0 to 8: column 4, row 5 gives 2 +
                // 3 = 5. Zones sharing a queue are a multiple of three apart on both axes, so
                // their 3x3 neighborhoods never overlap.
                int alpha = y % 3;
                int beta = (x % 3) * 3;
                queues.get(alpha + beta).add(zone);
            }
        }

        for (int y = 0; y < gridColumns; y++) {
            for (int x = 0; x < gridColumns; x++) {

                for (int xa = -1; xa <= 1; xa++) {
                    for (int ya = -1; ya <= 1; ya++) {
                        int x2 = x + xa;
                        int y2 = y + ya;
                        // Offsets that leave the grid and the zone itself are skipped, so corner
                        // zones get 3 neighbors, edge zones 5 and inner zones 8.
                        if (x2 < 0 || y2 < 0 || x2 >= gridColumns || y2 >= gridColumns || (xa == 0 && ya == 0)) {
                            continue;
                        }
                        grid[y][x].neighbors.add(grid[y2][x2]);
                    }
                }
            }
        }
    }

    /**
     * Demo that drops 10000 anonymous Zonables at random spots on a 10 by 10 grid of 100-wide
     * zones, then prints the neighbor and child counts of each zone.
     */
    public static void main(String[] args) {
        Grid g = new Grid(10, 1000);
        for (int i = 0; i < 10000; i++) {
            g.allocateToZone(new Zonable() {
                Zone z;

                @Override
                public Zone getZone() {
                    return z;
                }

                @Override
                public void setZone(Zone zone) {
                    z = zone;
                }

            }, new Object(), new Random().nextDouble() * 1000, new Random().nextDouble() * 1000);
        }

        g.print();
    }

    public interface Zonable {

        public Zone getZone();

        public <S extends Zonable>void setZone(Zone<S> zone);

        /**
         * The previous zone is not changed here, so the object stays in its old zone's list;
         * World's ActRunnable later drops entries whose getZone() no longer matches. When the
         * candidate already is the current zone, nothing happens, so repeated allocation inside
         * one zone does not add the object again.
         */
        default public void updateZone(Grid.Zone candidate, Object turn) {
            if (getZone() == null) {
                setZone(candidate);
                candidate.addChild(turn, this);
            } else if (candidate == getZone()) {
                return;
            } else {
                setZone(candidate);
                candidate.addChild(turn, this);
            }
        }

    }

    public static class Zone<T> {
        public final List<Zone<T>> neighbors;
        private final List<T> children; // optimization: we want it to be really fast to loop through children, so we're storing them in an arraylist.

        /**
         * Mirrors children for quick membership checks; addChild and removeChild update both
         * together.
         */
        private final HashSet<T> childrenHash = new HashSet<T>();
        private Object turn;
        private double x;
        private double y;
        private double width;
        /**
         * Shared by all zones. It is read before it is incremented, so the message prints on the
         * 1st, 10001st, 20001st duplicate, and so on.
         */
        private static int duplicateCount = 0;
        /**
         * One table of 100 random offsets in [-20, 20), shared by every zone and filled once when
         * the class loads.
         */
        private static double[] frills = new double[100];
        /**
         * Per-zone cursor into frills; the frill methods advance it and resetFrillXY sets it back
         * to 0.
         */
        int frillx = 0;
        int frilly = 0;

        static {
            Random random = new Random();
            for (int i = 0; i < frills.length; i++) {
                frills[i] = (random.nextDouble() * 40) - 20;
            }
        }

        public Zone() {
            this.children = new ArrayList<T>();
            this.neighbors = new ArrayList<Zone<T>>(8);
        }

        /**
         * Wraps the given list as children without copying it. childrenHash starts empty, so
         * duplicate checks see only children added later; World.move uses this form for a one-off
         * collision zone.
         */
        public Zone(List<T> vicinity, ArrayList<Zone<T>> zones) {
            this.children = vicinity;
            this.neighbors = zones;
        }

        /**
         * A duplicate is ignored and leaves turn unchanged; turn is recorded only when a child is
         * actually added.
         */
        public void addChild(Object turn, T child) {
            if (child == null) {
                throw new RuntimeException("Trying to add null child.");
            }

            if (childrenHash.contains(child)) {
                if ((duplicateCount++) % 10000 == 0) {
                    System.out.println("adding duplicate child: " + child + ", this has been done this many time: "
                            + duplicateCount);
                }
                return;
            }
            this.turn = turn;
            childrenHash.add(child);
            children.add(child);
        }

        public int childrenCount() {
            return children.size();
        }

        public T getChild(int i) {
            return children.get(i);
        }

        /**
         * Removing by index shifts every later child down one, so callers that remove while
         * looping go from the end, as ActRunnable does.
         */
        public T removeChild(int i) {
            T t = children.remove(i);
            childrenHash.remove(t);
            return t;
        }

        /**
         * Hands each child and this zone to the counter, and returns the number of children
         * visited.
         */
        public int count(Counter<T> counter) {
            int result = 0;
            for (T child : children) {
                counter.count(child, this);
                result++;
            }
            return result;
        }

        public Object getTurn() {
            return turn;
        }

        public void setTurn(Object turn) {
            this.turn = turn;
        }

        public double getX() {
            return x;
        }

        public void setX(double x) {
            this.x = x;
        }

        public double getY() {
            return y;
        }

        public void setY(double y) {
            this.y = y;
        }

        public double getWidth() {
            return width;
        }

        public void setWidth(double width) {
            this.width = width;
        }

        public void resetFrillXY() {
            frillx = 0;
            frilly = 0;
        }

        /**
         * Each call returns the next shared offset and advances the cursor, so a zone replays the
         * same sequence after resetFrillXY; more than 100 calls without a reset index past the end
         * of the array.
         */
        public double frillx() {
            return frills[frillx++];
        }

        public double frilly() {
            return frills[frillx++];
        }

        public double frillRotation() {
            return frills[frillx++];
        }

        /**
         * The cast only holds when the zone's children are Entities, as in World's Grid<Entity>.
         */
        public Entity childrenOfType(String type) {
            return Collisions.findEntityByType((List<Entity>)children, type);
        }

        public List<Entity> allOfTypeFromZoneAndNeighbors(String type) {
            // Copies this zone's children and appends every neighbor's children, so the filter
            // covers the 3x3 block around the zone.
            List<Entity> temp = new ArrayList<>((Collection<? extends Entity>) children);
            for (Zone<T> neighbor : neighbors) {
                temp.addAll((Collection<? extends Entity>) neighbor.children);
            }
            return (List<Entity>) Collisions.findEntitiesByType((List<Entity>)temp, type);
        }

    }

    public void allocateToZone(Zonable z, Object turn, double x, double y) {
        Zone zone = getZone(x, y);

        z.updateZone(zone, turn);
    }

    public Zone<T> getZone(double x, double y) {
        // Truncation and clamping send outside points to border zones: with width 100 and 10
        // columns, x = 250 gives column 2, x = -150 gives -1 and then 0, and x = 1200 gives 12 and
        // then 9.
        int indexX = ((int) (x / columnWidth));
        int indexY = ((int) (y / columnWidth));
        indexX = Math.max(0, indexX);
        indexY = Math.max(0, indexY);
        indexX = Math.min(gridColumns - 1, indexX);
        indexY = Math.min(gridColumns - 1, indexY);
        return grid[indexY][indexX];
    }

    public void print() {
        for (int y = 0; y < gridColumns; y++) {
            for (int x = 0; x < gridColumns; x++) {
                // Prints each row as neighborCount[childCount] per zone.
                System.out.print(grid[y][x].neighbors.size() + "[" + grid[y][x].children.size() + "]" + "\t");
            }
            System.out.println();
        }
    }

    /**
     * Get all the zones in the given dimensions.
     */
    public List<Zone<T>> getZones(double x, double y, double widthInM, double heightInM) {
        List<Zone<T>> result = new ArrayList<Zone<T>>();

        // Example with zone width 100, x = 500 and width 200: the left edge gives column 4,
        // widened to 3, and the right edge gives column 6, widened to 7, so columns 3 to 7
        // inclusive are returned.
        int minColumnX = (int) (((x - (widthInM / 2)) / columnWidth));
        minColumnX--;  // make a buffer for safety.
        minColumnX = Math.max(0, minColumnX);
        int maxColumnX = (int) (((x + (widthInM / 2)) / columnWidth));
        maxColumnX++; // make a buffer for safety.
        maxColumnX = Math.min(gridColumns - 1, maxColumnX);
        int minColumnY = (int) (((y - (heightInM / 2)) / columnWidth));
        minColumnY--;  // make a buffer for safety.
        minColumnY = Math.max(0, minColumnY);
        int maxColumnY = (int) (((y + (heightInM / 2)) / columnWidth));
        maxColumnY++; // make a buffer for safety.
        maxColumnY = Math.min(gridColumns - 1, maxColumnY);

        for (int yy = minColumnY; yy <= maxColumnY; yy++) {
            for (int xx = minColumnX; xx <= maxColumnX; xx++) {
                result.add(grid[yy][xx]);
            }
        }

        return result;
    }
}
