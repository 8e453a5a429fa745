/*
 * Collects an entity's career-based tax for its settlement's chieftain at most once per wake
 * cycle, tracking unpaid amounts as arrears. plan then sleeps for the time given by getTimeAt(1,
 * 0, 0).
 */
package com.melrelia.agnes.vangard.critters.behavior;

import com.melrelia.agnes.vangard.critters.Behaviors;
import com.melrelia.agnes.vangard.critters.Entity;
import com.melrelia.agnes.vangard.critters.career.Career;
import com.melrelia.agnes.vangard.world.Settlement;
import com.melrelia.agnes.vangard.world.World;

import java.util.List;

public class PayTaxBehavior extends Behaviors.Behavior {
    public PayTaxBehavior() { super("PayTaxBehavior"); }

    @Override
    public int plan(Entity self, World world, List<Entity> vicinity, List<Entity> at) {
        if (skipPlanning())
            return -1;

        Settlement settlement = self.hw.settlement();
        Entity chieftain = settlement.chieftain;

        Career career = self.hw.map.get("career", Career.DEFAULT);
        // Careers with no entry in the tax table owe 0.
        int coins = settlement.tax.getOrDefault(career.id, 0);
        // Arrears are settled only in a pass where the current tax was paid. For example, a tax of
        // 5 with arrears of 10 needs 5 and then another 10 coppers.
        if (self.inventory.addCopper(-coins)) {
            chieftain.inventory.addCopper(coins);
            Integer taxArrears = self.hw.map.get("taxArrears", 0);
            if (taxArrears > 0 && self.inventory.addCopper(-taxArrears)) {
                chieftain.inventory.addCopper(taxArrears);
                self.hw.map.incrementInt("taxArrears", -taxArrears);
            }
        } else {
            // An unpaid tax is added to arrears, so the next successful payment tries to settle
            // the whole backlog in one go.
            self.hw.map.incrementInt("taxArrears", coins);
        }
        sleepUntil(world.calendar.getTimeAt(1, 0, 0));
        return -1;
    }

    @Override
    public void execute(Entity self, World world, List<Entity> vicinity, List<Entity> at, Object turn, int millis, boolean isCurrentBehavior) {

    }
}
