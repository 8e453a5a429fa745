/*
 * Makes an entity hunt deer during the day. plan adds venison to the wish list and turns an
 * existing chase target into an attack once it is within 50 units. When there is no such target,
 * it searches zones around the entity for the closest deer not owned by another entity, claims
 * that deer with an exclusive OWNER deed, and sets it as a priority-12 movement desire. The attack
 * state is written straight into self.hw.attack.
 */
package com.melrelia.agnes.vangard.critters.behavior;

import com.melrelia.agnes.vangard.Collisions;
import com.melrelia.agnes.vangard.critters.Behaviors;
import com.melrelia.agnes.vangard.critters.Entity;
import com.melrelia.agnes.vangard.critters.Triple;
import com.melrelia.agnes.vangard.trappings.Deed;
import com.melrelia.agnes.vangard.world.Grid;
import com.melrelia.agnes.vangard.world.World;

import java.util.ArrayList;
import java.util.List;

public class HuntingBehavior extends Behaviors.DayBehavior
{
    private static final String toSeek = "Deer";

    public HuntingBehavior() {
        super("HuntingBehavior");
    }

    @Override
    public int plan(Entity self, World world, List<Entity> vicinity, List<Entity> at) {
        int tracking = self.hw.skill("tracking");
        // The search range grows with tracking skill. For example, tracking 2 gives 100 * 7 = 700.
        int range = 100 * (5 + tracking);
        self.inventory.addToWishList("venison", 0, 6, 16);
        int currentAttackPriority = self.hw.attack.targetPriority;
        // A target of priority 14 or higher is already taken as busy, and that includes a hunt
        // this method has already promoted.
        if (currentAttackPriority > 13) return -1;
        // The chase target is the entity stored in this behaviour's desire entry, if there is one.
        Entity target = self.hw.go.desirables.getOrDefault(this, new Triple<>(this, null, 0)).d;
        if (target != null && target.isDead()) target = null;
        if (target != null && currentAttackPriority < 14) {
            double distance = Collisions.distance(self, target);
            // Once within 50 units, the chase becomes an attack at priority 14, which also blocks
            // further planning at the check above.
            if (distance < 50) {
                // Only deer are ever stored as this behaviour's desire, so any other type breaks
                // that rule and stops planning with an exception.
                if (!target.type.equals(toSeek)) throw new RuntimeException();
                self.hw.attack.targetPriority = 14;
                self.hw.attack.target = target;
                self.hw.attack.timeout = world.calendar.getTimeAt(0, 3, 0);
                return -1;
            }
        }
        List<Grid.Zone<Entity>> zones = world.getZones(self.hw.x(), self.hw.y(), 1, range, range);
        List<Entity> results = new ArrayList<>();
        for (Grid.Zone<Entity> zone : zones) {
            // Each zone contributes at most one deer.
            Entity e = zone.childrenOfType(toSeek);
            if (e != null) results.add(e);
        }
        if (!results.isEmpty()) {
            Entity prey = Collisions.closestUnowned(self, results);
            if (prey != null) {
                Deed deed = new Deed(self, prey, "OWNER", 0);
                deed.addDeedExclusive();
                self.hw.go.putDesirable(this, prey, 12);
            }
        }
        return -1;
    }

    @Override
    public void execute(Entity self, World world, List<Entity> vicinity, List<Entity> at, Object turn, int millis, boolean isCurrentBehavior) {

    }
}
