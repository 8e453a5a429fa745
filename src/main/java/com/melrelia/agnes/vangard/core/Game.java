/*
 * Builds the world, renderer and user interface, spawns entities, then runs an endless loop that
 * aims at one tick every 33 milliseconds of real time. Each tick may write a TreeML snapshot of
 * all entities, updates a rolling frame-time average and population counts, drains the UI event
 * queue through guiEvents, advances the world calendar and simulation by the current SPEEDS value,
 * and renders. Static fields carry state between the loop and guiEvents: speed, turbo, zoom and
 * snapState are changed by key events and read on the next pass.
 */
package com.melrelia.agnes.vangard.core;

import com.melrelia.agnes.vangard.Collisions;
import com.melrelia.agnes.vangard.critters.Behaviors;
import com.melrelia.agnes.vangard.critters.Entity;
import com.melrelia.agnes.vangard.critters.behavior.BodyUpkeepBehavior;
import com.melrelia.agnes.vangard.gui.UserInterface;
import com.melrelia.agnes.vangard.java2d.CanvasDrawer;
import com.melrelia.agnes.vangard.world.DefaultCounter;
import com.melrelia.agnes.vangard.world.Encyclopedia;
import com.melrelia.agnes.vangard.world.Serializer;
import com.melrelia.agnes.vangard.world.World;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.treeml.Parser;

public class Game {

    public static final int DEFAULT_SPEED = 3;
    /**
     * Simulated milliseconds added to the calendar and passed to world.act per tick, indexed by
     * speed from 0 to 10; DEFAULT_SPEED picks 33, which matches the 33 ms real frame.
     */
    private static final int[] SPEEDS = new int[] {
            4, 9, 17, 33, 50, 67, 100, 132, 165, 220, 330,
    };

    public static int getDefaultSpeed() {
        return SPEEDS[DEFAULT_SPEED];
    }

    /**
     * Ratio of the current tick length to SPEEDS[DEFAULT_SPEED] (33). At speed 0 this gives 4/33, about 0.12,
     * and at the top speed 330/33 gives 10.
     */
    public static double getSpeed() {
        return 1d * SPEEDS[speed] / SPEEDS[DEFAULT_SPEED];
    }

    /**
     * guiEvents reads player.world when a UI element is clicked, and the loop passes player to the
     * UI and the renderer.
     */
    public static Entity player;
    public static EventQueue eventQueue = new EventQueue();
    public static double zoom = 10d;
    public static long renderMillis;
    public static double averageLogicMillis;
    /**
     * Set by the / key in guiEvents; the main loop clears it and writes one snapshot.
     */
    public static boolean snapState = false;

    public static void main(String[] args) throws InterruptedException, IOException {
        final World world = new World(10_000d, 100, new Encyclopedia());
        final Renderer renderer = new CanvasDrawer(world);
        renderer.addListener(eventQueue);
        renderer.init();
        UserInterface ui = new UserInterface(230, Collections.emptyList(), renderer, world);
        
        long start = System.nanoTime();
        Generator.spawnEntities(world, renderer);

        long end = System.nanoTime();
        // Prints market distances from the first market, nearest first, so the first line is that
        // market itself at 0.
        final Map<Double, Entity> ms = Collisions.sortByDistance(world.markets.get(0), world.markets);
        for (final Map.Entry<Double, Entity> e : ms.entrySet()) {
            System.out.println(e.getKey().intValue() + " ... " + e.getValue().type);
        }
        System.out.println("Spawning took " + ((end - start) / 1_000d / 1_000d / 1_000d) + " seconds.");
        gc();
        long time = System.currentTimeMillis();
        int logicFrames = 0;
        // Ring buffer of the last 60 frame times, filled with 22 so the average has values before
        // real samples replace them.
        int[] frames = new int[60]; //number of frames to average over.
        for (int f = 0; f < frames.length; f++) frames[f] = 22;
        averageLogicMillis = 0;
        DefaultCounter counter = new DefaultCounter();
        while(true) {
            if (snapState) {
                snapState = false;
                final Parser.RootNode root = new Parser.RootNode();
                for (final Entity entity : world.entities.values()) {
                    Serializer.serialize("i", entity, root);
                }
                final String treeML = root.toTreeML();
                try (FileOutputStream fos = new FileOutputStream(new File("C:\\Users\\player\\Desktop\\temp\\data.treeml"))) {
                    fos.write(treeML.getBytes());
                } catch (IOException e) {
                    // A snapshot that cannot be written is reported and the game goes on.
                    System.out.println("Could not write the snapshot: " + e);
                }
            }
            
            long now = System.currentTimeMillis();
            long elapsed = now - time;
            logicFrames++;
            // logicFrames is already 1 here, so slot 1 gets the first sample and slot 0 the 60th.
            frames[logicFrames % frames.length] = (int) elapsed;
            // From the 30th frame on, each frame averages all 60 slots, still including any 22s
            // not yet overwritten, and prints counts on one line that the carriage return
            // overwrites.
            if (logicFrames >= 30) {
                averageLogicMillis = 0;
                for (int frame : frames) {
                    averageLogicMillis += frame;
                }
                averageLogicMillis /= frames.length;
                counter.reset();
                world.count(counter);
                System.out.print("Humans: " + counter.humans
                        + ", Woodpiles: " + counter.woodpiles
                        + ", Oaks: " + counter.oaks
                        + ", Total: " + (counter.woodpiles + counter.oaks)
                        + " | " + Behaviors.Behavior.checkTurnFail + "/" + Behaviors.Behavior.checkTurnPass
                        + " Eaten=" + BodyUpkeepBehavior.foodEatenCounter
                        + ", count=" + world.entities.size() + "\r");
            }

            // elapsed covers the work since the last wake-up, so a 20 ms tick sleeps 13 ms and a
            // tick over 33 ms does not sleep at all.
            Thread.sleep(Math.max(33 - elapsed, 0));
            time = System.currentTimeMillis();
            // Drains only the events gathered since the previous tick; the player sprite queue is
            // left to its own consumer.
            List<Renderer.UiEvent> userInterfaceQueue = eventQueue.getUserInterfaceQueue();
            // Copies boundsReady into bounds before guiEvents and getClickedElement use this ui.
            ui.bounds = ui.boundsReady;
            guiEvents(userInterfaceQueue, ui);
            
            int[] xy = renderer.getMouseCoords();
            UserInterface.Boundary hovered = ui.getClickedElement(xy[0], xy[1]);
            if (hovered != null && hovered.element != null) {
                hovered.element.setMouseOver(true);
            }
            // Turbo pins speed to the top value, 330 ms, and the world acts twice below, so each
            // real frame advances 660 simulated ms.
            if (turbo) speed = SPEEDS.length - 1;
            world.calendar.addMillis(SPEEDS[speed]);
            world.act(SPEEDS[speed]);
            world.addEntitiesAtEndOfTurn();
            if (turbo) {
                world.calendar.addMillis(SPEEDS[speed]);
                world.act(SPEEDS[speed]);
                world.addEntitiesAtEndOfTurn();
            }
            
            ui.showTab(player, world, renderer, counter);
            renderer.render(player, ui, zoom);
        }
    }

    public static boolean turbo = false;

    private static int speed = DEFAULT_SPEED;
    /**
     * Speed to restore when turbo is switched off.
     */
    private static int speedBeforeTurbo = speed;
    /**
     * Starts at 0 so that the first speed key acts at once.
     */
    private static long speedLastSet = 0;

    /** Forces a garbage collection by provoking an out-of-memory allocation. */
    private static void gc() {
        // If the allocation succeeds, temp reads a random slot, which is 5 only when both random
        // indices match; after an OutOfMemoryError it stays 0.
        int temp = 0;

        try {
            // About eight gigabytes of ints, so the allocation normally throws OutOfMemoryError,
            // which is caught and ignored.
            final int[] tooBig = new int[Integer.MAX_VALUE - 100];
            tooBig[World.RANDOM.nextInt(tooBig.length)] = 5;
            temp = tooBig[World.RANDOM.nextInt(tooBig.length)];
        } catch (final OutOfMemoryError e) {
        }
        if (temp != 0) {
            System.err.println("gc temp variable should always be zero but it wasn't: " + temp);
        }
    }

    /**
     * Handles one batch of events: mouse events act at once, while key events only set flags, so
     * pressing + three times in one batch still zooms once.
     */
    private static void guiEvents(List<Renderer.UiEvent> userInterfaceQueue, UserInterface ui) {
        long now = System.currentTimeMillis();
        boolean zoomIn = false;
        boolean zoomOut = false;
        boolean speedUp = false;
        boolean slowDown = false;

        for (Renderer.UiEvent uiEvent : userInterfaceQueue) {
            if (uiEvent instanceof Renderer.MouseUiEvent) {
                Renderer.MouseUiEvent mouseEvent = (Renderer.MouseUiEvent) uiEvent;
                 // A UI element gets click() and then onClick; a hit on an entity only prints its
                 // type.
                 UserInterface.Boundary clickedElement = ui.getClickedElement(mouseEvent.screenX, mouseEvent.screenY);
                 if (clickedElement != null && clickedElement.element != null) {
                     clickedElement.element.click();
                     clickedElement.element.onClick(player.world, player, ui);
                 } else if (clickedElement != null && clickedElement.entity != null){
                     System.out.println("### clicked a " + clickedElement.entity.type);
                 }
                continue;
            }
            if (uiEvent.eventString.equals("t")) {
                turbo = !turbo;
                // Turbo forces the top speed; turning it off restores the speed it replaced.
                if (turbo) speedBeforeTurbo = speed; else speed = speedBeforeTurbo;
            }
            if (uiEvent.eventString.equals("+")) {
                zoomIn = true;
            }
            if (uiEvent.eventString.equals("-")) {
                zoomOut = true;
            }
            if (uiEvent.eventString.equals("]")) {
                speedUp = true;
            }
            if (uiEvent.eventString.equals("[")) {
                slowDown = true;
            }
            if (uiEvent.eventString.equals("/")) {
                snapState = true;
            }
        }

        // Speed changes at most once per 250 ms; pressing ] and [ in the same batch cancel, and
        // the result is clamped to 0..10.
        if (now > speedLastSet + 250) {
            if (speedUp) {
                ++speed;
                speedLastSet = now;
            }
            if (slowDown) {
                --speed;
                speedLastSet = now;
            }
            speed = Math.max(0, speed);
            speed = Math.min(speed, SPEEDS.length - 1);
        }
        // One step multiplies or divides zoom by 1.1, so 10 becomes 11 or about 9.09; zoom is then
        // held between 1 and 75.
        if (zoomIn) {
            zoom *= 1.1;
        }
        if (zoomOut) {
            zoom /= 1.1;
        }
        zoom = Math.max(1d, zoom);
        zoom = Math.min(75d, zoom);
    }

}
