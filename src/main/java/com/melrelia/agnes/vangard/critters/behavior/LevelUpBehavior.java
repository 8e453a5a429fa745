/*
 * Applies all pending level-ups to an entity in one planning pass, printing a line to standard
 * output when at least one is due.
 */
package com.melrelia.agnes.vangard.critters.behavior;

import com.melrelia.agnes.vangard.critters.Behaviors;
import com.melrelia.agnes.vangard.critters.Entity;
import com.melrelia.agnes.vangard.world.World;

import java.util.List;

public class LevelUpBehavior extends Behaviors.Behavior {
    public LevelUpBehavior() {super("LevelUpBehavior");
    }

    @Override
    public int plan(Entity self, World world, List<Entity> vicinity, List<Entity> at) {
        // The message is printed once, with the starting level, before the loop runs.
        if (self.hw.level.canLevelUp())
            System.out.println(self.hw.gender.fullName + ": leveling up from level " + self.hw.level.currentLevel);
        // Looping instead of levelling once catches up on several levels gained since the last
        // pass.
        while (self.hw.level.canLevelUp())
            self.hw.level.levelUp(self);
        return -1;
    }

    @Override
    public void execute(Entity self, World world, List<Entity> vicinity, List<Entity> at, Object turn, int millis, boolean isCurrentBehavior) {

    }
}
