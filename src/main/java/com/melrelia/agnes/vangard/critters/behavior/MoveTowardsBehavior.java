/*
 * Picks the best-ranked target type in the vicinity, records the pick as a deed named after the
 * behaviour, and walks the entity towards it while this behaviour is the current one. plan's
 * return value is the chosen target's rank, and execute moves the entity and sets arrived once the
 * entity is adjacent.
 */
package com.melrelia.agnes.vangard.critters.behavior;

import com.melrelia.agnes.vangard.Collisions;
import com.melrelia.agnes.vangard.critters.Behaviors;
import com.melrelia.agnes.vangard.critters.Entity;
import com.melrelia.agnes.vangard.trappings.Deed;
import com.melrelia.agnes.vangard.world.World;

import java.util.List;

public class MoveTowardsBehavior extends Behaviors.Behavior {
    public final TargetSelector selector;
    /**
     * This also serves as the vicinity radius, truncated to an int.
     */
    public final double attackRange;
    public boolean arrived;
    /**
     * The target stays set when no candidate qualifies, so execute keeps moving towards the last
     * pick.
     */
    public Entity target;

    public MoveTowardsBehavior(String name, String[] targetNames, boolean canShareSameTarget, double attackRange) {
        super(name);
        this.selector = new TargetSelector(targetNames, name, canShareSameTarget);
        this.attackRange = attackRange;
    }

    public MoveTowardsBehavior(String name, TargetSelector selector, int attackRange) {
        super(name);
        this.selector = selector;
        this.attackRange = attackRange;
    }

    public static class TargetSelector {
        private String[] targetNames;
        private String role;
        private boolean share;

        public TargetSelector(String[] targetNames, String role, boolean share) {
            this.targetNames = targetNames;
            this.role = role;
            this.share = share;
        }

        /**
         * A matching type scores 10. It scores 15 if self already owns the candidate under this
         * role. It scores -1 if the type does not match, or if sharing is off and another entity
         * owns the candidate.
         */
        public int attackWorthy(Entity self, Entity candidate) {
            int priority = -1;
            for (String targetName : targetNames) {
                int p = candidate.type.equals(targetName) ? 10 : -1;
                priority = Math.max(priority, p);
            }
            if (priority > 5 && candidate.isOwnedBy(self, role))
                priority += 5;
            if (!share && candidate.isOwnedBySomebodyElse(self, role))
                priority = -1;
            return priority;
        }
    }

    @Override
    public int plan(Entity self, World world, List<Entity> vicinity, List<Entity> at) {
        Entity newTarget = null;
        int result = 0;
        // Because result starts at 0, candidates scoring -1 are never chosen. On a tie, the
        // earlier candidate in the vicinity list wins.
        for (Entity candidate : vicinity) {
            int priority = selector.attackWorthy(self, candidate);
            if (priority > result) {
                newTarget = candidate;
                result = priority;
            }
        }
        // The old deed under this behaviour's name is removed before the new one is added, so self
        // holds at most one such claim through this path.
        if (newTarget != null && newTarget != target) {
            target = newTarget;
            Deed deed = self.getDeed(getName());
            if (deed != null) deed.removeDeed();
            Deed newDeed = new Deed(self, target, getName(), 0);
            newDeed.addDeed();
        }
        return result;
    }

    @Override
    public void execute(Entity self, World world, List<Entity> vicinity, List<Entity> at, Object turn, int millis, boolean isCurrentBehavior) {
        if (isCurrentBehavior && target != null) {
            // Moving happens only while this behaviour is current, although targeting in plan runs
            // either way.
            world.moveTowards(self, target, vicinity, turn, speedFactor(millis));
            arrived = Collisions.adjacent(self, target);
        }
    }

    @Override
    public int vicinityRadius() {
        return (int) attackRange;
    }
}
