/*
 * Recomputes an entity's magic power on a randomised interval. All the work happens in execute,
 * which sets a wake time and then rebuilds power from level, willpower and skills.
 */
package com.melrelia.agnes.vangard.critters.behavior;

import com.melrelia.agnes.vangard.critters.Behaviors;
import com.melrelia.agnes.vangard.critters.Entity;
import com.melrelia.agnes.vangard.world.World;

import java.util.List;

public class MagicUpkeepBehavior  extends Behaviors.Behavior {
    protected MagicUpkeepBehavior() {super("MagicUpkeepBehavior");
    }

    @Override
    public int plan(Entity self, World world, List<Entity> vicinity, List<Entity> at) {
        return -1;
    }

    @Override
    public void execute(Entity self, World world, List<Entity> vicinity, List<Entity> at, Object turn, int millis, boolean isCurrentBehavior) {
        // The second argument ranges from 2 to 4 and the third from 0 to 59, so the interval
        // varies from one run to the next.
        sleepUntil(world.calendar.getTimeAt(0, 2 + World.RANDOM.nextInt(3), World.RANDOM.nextInt( 60)));
        // Power is replaced, not added to. For example, level 3 with body willpower 4, willpower
        // skill 2 and command skill 1 gives 10.
        self.hw.magic.power = self.hw.level.currentLevel + self.hw.body.willpower + self.hw.skill("willpower") + self.hw.skill("command");
    }
}
