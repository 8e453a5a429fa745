/*
 * Drives one entity from keyboard events. Each call to execute reads the queue's player-sprite
 * events and records which of up, down, left and right are held in a KeyState. The keys A and S
 * are handled on release: A flips this behavior's priority, and S hands control to the nearest
 * moving entity. Only when this is the current behavior are the held keys turned into
 * acceleration, stopping and turning, after which the world moves the entity.
 */
package com.melrelia.agnes.vangard.critters.behavior;

import com.melrelia.agnes.vangard.Collisions;
import com.melrelia.agnes.vangard.core.EventQueue;
import com.melrelia.agnes.vangard.core.Game;
import com.melrelia.agnes.vangard.core.Renderer;
import com.melrelia.agnes.vangard.critters.Behaviors;
import com.melrelia.agnes.vangard.critters.Entity;
import com.melrelia.agnes.vangard.critters.attribute.Movement;
import com.melrelia.agnes.vangard.world.World;

import java.util.List;

public class UiControlBehavior extends Behaviors.Behavior {

    /**
     * Default 2000. The A key switches it to -1 and back, and plan reports whatever value it
     * holds.
     */
    public int myPriority = 2000;
    private EventQueue eventQueue;
    /**
     * Persists across ticks because a press and its release arrive as separate events. The S
     * hand-over moves this same instance, so the flags carry over to the new entity.
     */
    private KeyState keyState = new KeyState();


    /**
     * Each flag is set on a PRESSED event for its key and cleared on the matching RELEASED event.
     */
    public static class KeyState {
        public boolean leftDown;
        public boolean rightDown;
        public boolean forwardDown;
        public boolean backwardDown;
    }

    public UiControlBehavior(EventQueue eventQueue) {
        super("UiControlBehavior");
        this.eventQueue = eventQueue;
    }

    @Override
    public int plan(Entity self, World world,
                    List<Entity> vicinity, List<Entity> at) {
        return myPriority;
    }

    @Override
    public void execute(Entity self, World world,
                        List<Entity> vicinity, List<Entity> at, Object turn, int millis, boolean isCurrentBehavior) {
        // Events are read even when another behavior is current, so the key flags and the A/S
        // commands stay up to date. Only the steering and the move below depend on
        // isCurrentBehavior.
        handleEvents(self, world, vicinity, at, millis, isCurrentBehavior);
        if (isCurrentBehavior) {
            playerUpdate(self);
            world.move(self, turn, vicinity, self.hw, speedFactor(millis));
        }
    }

    private void playerUpdate(Entity player) {
        double orientation = player.hw.vectorOrientation();

        // If both keys of a pair are held, forward beats backward and left beats right.
        int forwardOrBack = keyState.forwardDown ? 1
                : keyState.backwardDown ? -1
                : 0;

        int leftOrRight = keyState.leftDown ? 1
                : keyState.rightDown ? -1
                : 0;

        // With only backward held, forwardOrBack is -1. That value matches neither check, so the
        // movement is left as it was.
        if (forwardOrBack == 1) player.hw.movement.accelerate();

        if (forwardOrBack == 0) {
            player.hw.movement.stop();
        }

        // Each call turns by a fixed 0.05 that does not scale with millis; for example, holding
        // left takes an orientation of 1.00 to 0.95.
        if (leftOrRight == 1) player.hw.location.setOrientation(orientation - 0.05);
        if (leftOrRight == -1) player.hw.location.setOrientation(orientation + 0.05);
    }

    private void handleEvents(Entity self, World world, List<Entity> vicinity, List<Entity> at,
                              int millis, boolean isCurrentBehavior) {
        List<Renderer.UiEvent> events = eventQueue.getPlayerSpriteQueue();

        for (Renderer.UiEvent event : events) {
            // Typed events are skipped. Key names are matched case-sensitively against up, down,
            // left, right, A and S.
            if (EventQueue.TYPED.equals(event.eventType)) {
                continue;
            }

            if (event.eventType.equals(EventQueue.PRESSED)
                    && "up".equals(event.eventString)) {
                keyState.forwardDown = true;
            }
            if (event.eventType.equals(EventQueue.PRESSED)
                    && "down".equals(event.eventString)) {
                keyState.backwardDown = true;
            }

            if (event.eventType.equals(EventQueue.PRESSED)
                    && "right".equals(event.eventString)) {
                keyState.rightDown = true;
            }
            if (event.eventType.equals(EventQueue.PRESSED)
                    && "left".equals(event.eventString)) {
                keyState.leftDown = true;
            }

            if (event.eventType.equals(EventQueue.RELEASED)
                    && "up".equals(event.eventString)) {
                keyState.forwardDown = false;
            }
            if (event.eventType.equals(EventQueue.RELEASED)
                    && "down".equals(event.eventString)) {
                keyState.backwardDown = false;
            }

            if (event.eventType.equals(EventQueue.RELEASED)
                    && "right".equals(event.eventString)) {
                keyState.rightDown = false;
            }
            if (event.eventType.equals(EventQueue.RELEASED)
                    && "left".equals(event.eventString)) {
                keyState.leftDown = false;
            }

            if (event.eventType.equals(EventQueue.RELEASED)
                    && "A".equals(event.eventString)) {
                // Flips between 2000 and -1: 2000 becomes -1, and -1 becomes 2000.
                myPriority = myPriority == -1 ? 2000 : -1;
                setPriority(myPriority);
            }

            if (event.eventType.equals(EventQueue.RELEASED)
                    && "S".equals(event.eventString)) {
                // Looks only among vicinity entities that carry a Movement attribute.
                List<Entity> movables = Collisions.findEntityByProperty(vicinity, Movement.class);
                Entity closest = Collisions.closestOrNull(self, movables);

                // With no mover in range, or a dead one, the current entity keeps control.
                if (closest != null && !closest.isDead()) {
                    // The same instance, with its keyState, is passed to addOrRemoveBehavior on
                    // both entities, and Game.player then points at the new one.
                    self.behaviors.addOrRemoveBehavior(this);
                    closest.behaviors.addOrRemoveBehavior(this);
                    Game.player = closest;
                }

            }

        }
    }

    @Override
    public int vicinityRadius() {
        return 35;
    }



}
