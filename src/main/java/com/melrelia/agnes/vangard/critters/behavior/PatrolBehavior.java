/*
 * Makes an entity pace back and forth between its starting spot and random points near it. A
 * millisecond counter drives a cycle of accelerating, stopping and resting, and then plotting a
 * new course. plan records home and the first heading once, and execute moves the entity each turn
 * while this is the current behaviour.
 */
package com.melrelia.agnes.vangard.critters.behavior;

import com.melrelia.agnes.vangard.critters.Behaviors;
import com.melrelia.agnes.vangard.critters.Entity;
import com.melrelia.agnes.vangard.world.World;

import java.util.List;

public class PatrolBehavior extends Behaviors.Behavior {
    public double homeX, homeY;
    public double targetY, targetX;
    public int counter = 0;
    public int counterMax;


    public PatrolBehavior(double range) {
        super("PatrolBehavior");
        // For example, a range of 10 gives a cycle length between 5000 and 5999.
        counterMax = 5000 + (int) (range * 100 * World.RANDOM.nextDouble());
    }

    private boolean init = true;

    @Override
    public int plan(Entity self, World world, List<Entity> vicinity, List<Entity> at) {
        if (init) {
            // Home is recorded first, so the first target is near home.
            homeX = self.hw.x();
            homeY = self.hw.y();
            plotCourse();
            setDirection(self);
            init = false;
        }
        // Patrolling always plans with priority 2.
        return 2;
    }

    private void setDirection(Entity self) {
        // The heading is the angle from the entity's position to the target, in radians as
        // returned by atan2.
        double direction = Math.atan2(targetY - self.hw.y(), targetX - self.hw.x());
        self.hw.location.setOrientation(direction);
    }

    @Override
    public int vicinityRadius() {
        return 20;
    }

    @Override
    public void execute(Entity self, World world, List<Entity> vicinity, List<Entity> at, Object turn, int millis, boolean isCurrentBehavior) {
        if (isCurrentBehavior) {
            // With counterMax 5000, the entity accelerates until the counter passes 4500 and stops
            // until it passes 7500. Then it plots a new course, and subtracting 7500 keeps any
            // overshoot.
            if (counter > counterMax * 1.5) {
                plotCourse();
                setDirection(self);
                counter -= counterMax * 1.5;
            } else if (counter > 0.9 * counterMax) {
                self.hw.movement.stop();
                // Rest begins only once the entity has come to a full halt.
                if (self.hw.movement.currentSpeed() == 0)
                    sleepUntil(world.calendar.getTimeAt(0, 1, 0));
            } else {
                self.hw.movement.accelerate();
            }
            counter += millis;

            // Movement is applied even while stopping, so the entity decelerates through
            // world.move.
            world.move(self, turn, vicinity, self.hw, speedFactor(millis));
        }
    }
    boolean goingHome = false;

    // Alternates between a random point near home and home itself.
    private void plotCourse() {
        targetX = goingHome ? homeX : randomNear(homeX);
        targetY = goingHome ? homeY : randomNear(homeY);
        goingHome = !goingHome;
    }

    private double randomNear(double v) {
        // The result lies within 10 of v.
        return v - 10 + World.RANDOM.nextDouble() * 10 * 2;
    }
}
