/*
 * Sends a guard towards either its settlement's chieftain or its market, and keeps it off duty at
 * night unless it holds the night shift. Each time the stored change time passes, plan redraws
 * both the shift and the post at random and stores the next change time. The goal is handed to the
 * movement desire table and not acted on here, so execute does nothing.
 */
package com.melrelia.agnes.vangard.critters.behavior;

import com.melrelia.agnes.vangard.Collisions;
import com.melrelia.agnes.vangard.critters.Behaviors;
import com.melrelia.agnes.vangard.critters.Entity;
import com.melrelia.agnes.vangard.world.Settlement;
import com.melrelia.agnes.vangard.world.World;

import java.util.List;
import java.util.Random;

public class GuardBehavior  extends Behaviors.Behavior {
    private static Random random = new Random();
    public boolean guardChieftain = random.nextBoolean();
    public double changeGuardTime = 0;
    public boolean onNightShift;

    protected GuardBehavior() {super("GuardBehavior");
    }

    @Override
    public int plan(Entity self, World world, List<Entity> vicinity, List<Entity> at) {
        // Because changeGuardTime starts at 0, the first plan call draws a shift and a post at
        // once.
        if (changeGuardTime <= world.calendar.getTime()) {
            changeGuardTime = world.calendar.getTimeAt(0, 3, 0);
            onNightShift = random.nextBoolean();
            guardChieftain = random.nextBoolean();
        }
        // Night-shift guards pass this check and stay on duty by day as well as by night.
        if (!onNightShift && world.calendar.isNight())
            return -1;

        Settlement settlement = (Settlement) self.hw.map.get("settlement");
        Entity chieftain = settlement.chieftain;
        Entity market = settlement.market;
        Entity goToEntity = guardChieftain ? chieftain : market;
        // Adjacency suppresses the desire, so a guard already at its post stops asking to move. If
        // the post is null, no desire is set, but 8 is still returned.
        if (goToEntity != null && !Collisions.adjacent(self, goToEntity))
            self.hw.go.putDesirable(this, goToEntity, 16);
        return 8;
    }

    @Override
    public void execute(Entity self, World world, List<Entity> vicinity, List<Entity> at, Object turn, int millis, boolean isCurrentBehavior) {

    }
}
