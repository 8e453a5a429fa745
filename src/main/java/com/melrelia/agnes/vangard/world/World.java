/*
 * Owns the simulation state: the zone grid of entities, the entity id map, the calendar and the
 * deferred action queue. Each call to act advances the calendar and then runs the nine zone queues
 * of the grid one after another. Within each queue, zones are processed in batches on a thread
 * pool, and act waits on a latch before moving on to the next queue. After that, deferred actions
 * run on the calling thread, and entities queued with addEntityLater are spawned. Movement checks
 * collisions against zone contents and reallocates the moved entity to the zone at its new
 * position.
 */
package com.melrelia.agnes.vangard.world;

import com.melrelia.agnes.vangard.Collisions;
import com.melrelia.agnes.vangard.critters.Entity;
import com.melrelia.agnes.vangard.trappings.Deed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class World {
    public static final Random RANDOM = new Random();
    /**
     * Static and written by the worker threads; holds the latch's remaining count as last seen by
     * a worker.
     */
    public static int latchCount = 0;

    public final double width;
    public final double height;
    public final Calendar calendar;

    public final List<Entity> markets = new ArrayList<Entity>(40);
    public final Map<Long, Entity> entities = new HashMap<Long, Entity>();
    private final Grid<Entity> grid;
    /**
     * Sized at twice the processor count; the pool threads are not daemons, so they stay alive
     * once created.
     */
    private final ExecutorService pool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 2);
    private final int batchSize = 10;
    /**
     * A blocking queue because workers add to it during act while the main loop later drains it.
     */
    private final LinkedBlockingQueue<WorldAction> deferredActions = new LinkedBlockingQueue<>();
    public Encyclopedia encyclopedia;
    public int deferredActionQueueSize = 0;
    public int deferredActionMaxQueueSize = 0;
    public float deferredActionAvQueueSize = 0;
    /**
     * Starts at 1, so the first update averages the first size with the initial 0: a size of 8
     * gives a mean of 4.
     */
    public int daqsCounter = 1;

    /**
     * Keyed by the new entity, so queueing the same entity twice keeps only the later deed.
     */
    private HashMap<Entity, Deed> toBeAddedLater = new HashMap<>();

    public World(double size, int gridColumns, Encyclopedia encyclopedia) {
        this.width = size;
        this.height = size;
        this.encyclopedia = encyclopedia;
        grid = new Grid<>(gridColumns, size);

        calendar = new Calendar();
    }

    /**
     * Each dN method returns a uniform integer from 1 to N inclusive, drawn from the shared
     * RANDOM.
     */
    public static int d100() {
        return RANDOM.nextInt(100) + 1;
    }

    public static int d50() {
        return RANDOM.nextInt(50) + 1;
    }

    public static int d40() {
        return RANDOM.nextInt(40) + 1;
    }

    public static int d30() {
        return RANDOM.nextInt(30) + 1;
    }

    public static int d20() {
        return RANDOM.nextInt(20) + 1;
    }

    public static int d12() {
        return RANDOM.nextInt(12) + 1;
    }

    public static int d10() {
        return RANDOM.nextInt(10) + 1;
    }

    public static int d8() {
        return RANDOM.nextInt(8) + 1;
    }

    public static int d6() {
        return RANDOM.nextInt(6) + 1;
    }

    public static int d4() {
        return RANDOM.nextInt(4) + 1;
    }

    public static int d3() {
        return RANDOM.nextInt(3) + 1;
    }

    public static int d2() {
        return RANDOM.nextInt(2) + 1;
    }

    public synchronized void registerEntity(Entity entity) {
        if (entity.id != 0) {
            entities.put(entity.id, entity);
        }

        // there's a small chance a duplicate is generated. so we're checking every time.
        long id = RANDOM.nextLong();
        // Id 0 is skipped because 0 stands for no entity, as in an unset id.
        while (entities.containsKey(id) || id == 0) {
            id = RANDOM.nextLong();
        }
        entity.id = id;
        entities.put(id, entity);

    }

    /**
     * Succeeds only when spawn finds no collision at the entity's position.
     */
    public boolean addEntity(Entity entity) {
        return spawn(entity);
    }

    /**
     * Move entity in direction xAdd/yAdd, checking collisions
     * against the given nearby entities, or against the entity's
     * zone if none are given. If blocked, tries to slide along
     * a single axis instead.
     */
    public boolean move(Entity entity, Object turn, List<Entity> vicinity, double xAdd, double yAdd) {
        Grid.Zone<Entity> zone = entity.getZone();
        if (zone == null) {
            // Records the zone on the entity without adding it as a child; the zone learns of it
            // only on allocateToZone after a successful move.
            zone = grid.getZone(entity.hw.x(), entity.hw.y());
            entity.setZone(zone);
            System.out.println("zone: " + zone);
        }
        if (vicinity != null) {
            // The temporary zone has no neighbors, so the collision check sees exactly the given
            // vicinity list.
            zone = new Grid.Zone<Entity>(vicinity, new ArrayList<Grid.Zone<Entity>>());
        }
        boolean canMove = !Collisions.collidesWithAABB(entity.hw, xAdd, yAdd, false, zone);

        if (!canMove) {
            // The full step length is redirected onto one axis. Example: xAdd 3 and yAdd 4 give 5,
            // and since |y| is larger y is tried first, giving yAdd 5 and xAdd 0. On a tie, y is
            // tried first.
            double xyAdd = Math.sqrt((xAdd * xAdd) + (yAdd * yAdd));
            // A zero component counts as positive when the sign is chosen.
            boolean xSlide = !Collisions.collidesWithAABB(entity.hw, (xAdd < 0 ? -1 : 1) * xyAdd, 0,
                    false, zone);
            boolean ySlide = !Collisions.collidesWithAABB(entity.hw, 0, (yAdd < 0 ? -1 : 1) * xyAdd,
                    false, zone);
            if (Math.abs(xAdd) > Math.abs(yAdd)) {
                if (xSlide) {
                    canMove = true;
                    xAdd = (xAdd < 0 ? -1 : 1) * xyAdd;
                    yAdd = 0;
                } else if (ySlide) {
                    canMove = true;
                    yAdd = (yAdd < 0 ? -1 : 1) * xyAdd;
                    xAdd = 0;
                }
            } else {
                if (ySlide) {
                    canMove = true;
                    yAdd = (yAdd < 0 ? -1 : 1) * xyAdd;
                    xAdd = 0;
                } else if (xSlide) {
                    canMove = true;
                    xAdd = (xAdd < 0 ? -1 : 1) * xyAdd;
                    yAdd = 0;
                }
            }
        }
        if (canMove) {
            entity.hw.location.setX(entity.hw.location.getX() + xAdd);
            entity.hw.location.setY(entity.hw.location.getY() + yAdd);
            // Reallocation adds the entity to its new zone; the old zone keeps it in its list
            // until an ActRunnable sees the mismatch and removes it.
            grid.allocateToZone(entity, turn, entity.hw.x(), entity.hw.y());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Places the entity in the zone at its location,
     * provided it doesn't collide with anything there.
     */
    private boolean spawn(Entity entity) {
        Grid.Zone<Entity> zone = grid.getZone(entity.hw.x(), entity.hw.y());
        if (zone == null) {
            throw new RuntimeException("Cannot allocate to null zone.");
        }
        // keep a margin of 1 between the entity and all other entities.
        if (!Collisions.collidesWithAABB(entity.hw.spreadBox(1), 0, 0, false, zone)) {
            // A fresh Object serves as the turn, so it never equals any turn created by act.
            zone.addChild(new Object(), entity);
            entity.setZone(zone);
            return true;
        }
        return false;

    }

    public void move(Entity entity, Object turn, List<Entity> vicinity, Vector v, double speedFactor) {
        // Orientation is in radians: orientation 0, magnitude 2 and speedFactor 1.5 give xAdd 3
        // and yAdd 0. Whether the move happened is not returned.
        double xAdd = Math.cos(v.vectorOrientation()) * v.vectorMagnitude() * speedFactor;
        double yAdd = Math.sin(v.vectorOrientation()) * v.vectorMagnitude() * speedFactor;
        move(entity, turn, vicinity, xAdd, yAdd);
    }

    public void putDeferredAction(WorldAction action) {
        deferredActions.add(action);
    }

    /**
     * Queues run strictly one after another; every zone in a queue is at least three rows or
     * columns from the others, so the 3x3 blocks processed at the same time do not overlap.
     */
    public void act(int millis) {
        calendar.addMillis(millis);
        Object turn = new Object();
        // Catches a zone appearing in more than one queue during a single turn.
        HashSet<Grid.Zone<Entity>> moved = new HashSet<Grid.Zone<Entity>>();

        for (List<Grid.Zone<Entity>> queueOfZones : grid.queues) {
            // One count per zone; with fewer than three columns some queues are empty, the latch
            // starts at 0 and await returns at once.
            CountDownLatch latch = new CountDownLatch(queueOfZones.size());

            ActRunnable runnable = new ActRunnable(latch, turn, batchSize, millis);

            for (Grid.Zone<Entity> zone : queueOfZones) {
                if (moved.contains(zone)) {
                    throw new RuntimeException("double move");
                } else {
                    moved.add(zone);
                }
                // Zones go into runnables of batchSize: with 10 columns queue 0 holds columns and
                // rows 0, 3, 6, 9, that is 16 zones, split 10 and 6.
                if (runnable.zones.size() < runnable.batching) {
                    runnable.add(zone);
                } else {
                    pool.execute(runnable);
                    runnable = new ActRunnable(latch, turn, batchSize, millis);
                    runnable.add(zone);
                }
            }
            // Submits the last, partly filled batch, which is empty only when the queue itself is
            // empty.
            pool.execute(runnable);
            try {
                latch.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }

        {
            deferredActionQueueSize = deferredActions.size();
            // Running mean: the old mean times the count, plus the new size, divided by the count
            // once it is incremented.
            deferredActionAvQueueSize = ((deferredActionAvQueueSize * daqsCounter) + deferredActionQueueSize) / ++daqsCounter;
            deferredActionMaxQueueSize = (deferredActionMaxQueueSize >= deferredActionQueueSize) ? deferredActionMaxQueueSize : deferredActionQueueSize;
        }

        // Runs on the calling thread after all workers are done; actions queued while draining are
        // also run, and an interrupt is swallowed so draining continues.
        while (!deferredActions.isEmpty()) {
            try {
                WorldAction action = deferredActions.take();
                action.act();
            } catch (InterruptedException ignored) {
            }
        }

        addEntitiesAtEndOfTurn();
    }

    /**
     * zoom can be less than 1 when zoomed out.
     */
    public List<Grid.Zone<Entity>> getZones(double x, double y, double zoom, int wide, int high) {
        // Converts screen size to world size: 800 wide at zoom 0.5 covers 1600.
        double widthInM = wide / zoom;
        double heightInM = high / zoom;

        return grid.getZones(x, y, widthInM, heightInM);

    }

    /**
     * Each retry divides speedFactor by 10 and stops below 1, so 100 gives at most two retries
     * (10, then 1), and 5 gives none.
     */
    public void moveTowards(Entity self, Entity target, List<Entity> vicinity, Object turn, double speedFactor) {

        // too slow to move towards the target.
        if (speedFactor < 1) {
            return;
        }

        double oldX = self.hw.x();
        double oldY = self.hw.y();
        // atan2 of the offset points the entity's orientation straight at the target before
        // moving.
        double direction = Math.atan2(target.hw.y() - self.hw.y(), target.hw.x() - self.hw.x());
        self.hw.location.setOrientation(direction);
        double distance = Collisions.distance(self, target);
        if (!Collisions.adjacent(self, target)) {
            self.hw.movement.accelerate();
        } else {
            self.hw.movement.hardStop();
        }

        // The entity's own hw serves as the movement vector, so the orientation and speed set
        // above drive this step.
        move(self, turn, vicinity, self.hw, speedFactor);
        double newX = self.hw.x();
        double newY = self.hw.y();

        // if the move didn't bring it closer to the target, undo it and retry at a tenth of the speed.
        if (newX != oldX || newY != oldY) {
            double newDistance = Collisions.distance(newX, newY, target.hw.x(), target.hw.y());
            if (newDistance >= distance) {
                // Only the coordinates are reset; the zone allocated during the move is left as it
                // is.
                self.hw.location.setX(oldX).setY(oldY);
                moveTowards(self, target, vicinity, turn, speedFactor / 10);
            }
        }

    }

    /**
     * Queue the entity to be added at the end of the
     * turn.
     */
    public synchronized void addEntityLater(Entity newEntity, Entity owner, String role) {
        toBeAddedLater.put(newEntity, new Deed(owner, newEntity, role, 1));
    }

    /**
     * Each queued entity gets up to 7 x 7 = 49 spawn attempts, and its location shifts by (1, 1)
     * before every attempt, including the first. Success also needs a living owner, and setting i
     * and j to 100 exits both loops.
     */
    public void addEntitiesAtEndOfTurn() {
        for (Map.Entry<Entity, Deed> entry : toBeAddedLater.entrySet()) {
            boolean failed = true;
            for (int i = 1; i < 8; i++) {
                for (int j = 1; j < 8; j++) {
                    Entity entity = entry.getKey();
                    entity.hw.location.addXy(1, 1);
                    Deed deed = entry.getValue();
                    if (addEntity(entity) && !deed.owner.isDead()) {
                        deed.addDeed();
                        i = 100;
                        j = 100;
                        failed = false;
                    }

                }
            }
            if (failed) {
                System.out.println("failed.");
            }

        }
        // The map is cleared even for entities that failed, so they are not retried.
        toBeAddedLater.clear();
    }

    /**
     * Runs the counter over every entity in every zone.
     */
    public Map<String, Integer> count(Counter counter) {
        com.melrelia.agnes.vangard.critters.attribute.Map resultMap = new com.melrelia.agnes.vangard.critters.attribute.Map();

        // The nine queues together hold every zone exactly once, so each zone is counted once.
        for (List<Grid.Zone<Entity>> queue : grid.queues) {
            {
                for (Grid.Zone<Entity> zone : queue) {
                    zone.count(counter);
                }

            }
        }

        return resultMap.getIntMapCopy();
    }

    public void addMarket(Entity market) {
        markets.add(market);
    }

    /**
     * Processes one batch of zones for one queue in a turn and counts the shared latch down once
     * per zone.
     */
    private class ActRunnable implements Runnable {
        private final CountDownLatch latch;
        private final int batching;
        private final List<Grid.Zone<Entity>> zones;
        private Object turn;
        private int millis;

        private ActRunnable(CountDownLatch latch, Object turn, int batching, int millis) {
            this.latch = latch;
            this.turn = turn;
            this.batching = batching;
            this.millis = millis;
            zones = new ArrayList<>(batching);
        }

        public void add(Grid.Zone<Entity> z) {
            zones.add(z);
        }

        @Override
        public void run() {
            for (Grid.Zone<Entity> zone : zones) {
                // Goes from the last child to the first, so removeChild by index does not skip the
                // next child.
                for (int i = (zone.childrenCount() - 1); i >= 0; i--) {
                    Entity e = zone.getChild(i);
                    if (e.newInZone()) { // entity entered by being moved here, in the same turn. Skip it. We want all object to moved before being allowed to act.
                        continue;
                    } else if (zone != e.getZone()) { // entity is not actually in this zone. somewhere else added it.
                        zone.removeChild(i);
                    } else if (e.isDead()) {
                        e = zone.removeChild(i);
                        Entity successor = e.succession();
                        e.cancelDeeds();
                        if (successor != null) {
                            successor.setZone(zone);
                            zone.addChild(turn, successor);
                        }
                    } else {
                        e.behaviors.act(e, World.this, turn, millis);
                    }
                }
                // The latch reaches zero only after every zone of the queue, across all batches,
                // has been processed.
                latch.countDown();
                latchCount = (int) latch.getCount();
            }
        }
    }
}
