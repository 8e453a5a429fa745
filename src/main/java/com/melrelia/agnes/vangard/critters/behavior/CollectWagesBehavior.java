/*
 * Pays wages from every employer deed inside plan, which then sleeps and returns -1, so execute
 * has nothing to do.
 */
package com.melrelia.agnes.vangard.critters.behavior;

import com.melrelia.agnes.vangard.critters.Behaviors;
import com.melrelia.agnes.vangard.critters.Entity;
import com.melrelia.agnes.vangard.trappings.Deed;
import com.melrelia.agnes.vangard.world.World;

import java.util.List;

public class CollectWagesBehavior extends Behaviors.Behavior {

	public static final String PAY_RATE = "payRate";
	public static final String PAY_ARREARS = "payArrears";

	public CollectWagesBehavior() {
		super("CollectWagesBehavior");
	}

	@Override
	public int plan(Entity self, World world, List<Entity> vicinity,
			List<Entity> at) {
		if (skipPlanning()) {
			return -1;
		}
		List<Deed> employers = self.getDeeds(Deed.EMPLOYER, false);
		for (Deed employerDeed : employers) {
			Entity employer = employerDeed.owner;
			Integer payRate = (Integer) employerDeed.getValue(PAY_RATE);
			// When addCopper fails, the missed payment is added to the deed's arrears instead. On
			// success, up to one more payRate of arrears is collected: payRate 5 with arrears 12
			// pays 10 and leaves arrears at 7.
			if (employer.inventory.addCopper(-payRate)) {
				self.inventory.addCopper(payRate);
				Integer arrears = (Integer) employerDeed.getValue(PAY_ARREARS, 0);
				int arrearsToCollect = Math.min(arrears, payRate);
				if (employer.inventory.addCopper(-arrearsToCollect)) {
					self.inventory.addCopper(arrearsToCollect);	
					employerDeed.incrementValue(PAY_ARREARS, -arrearsToCollect);
				}
			} else {
				employerDeed.incrementValue(PAY_ARREARS, payRate);
			}
		}
		sleepUntil(world.calendar.getTimeAt(1, 0, 0));
		return -1;
	}

	@Override
	public void execute(Entity self, World world, List<Entity> vicinity,
			List<Entity> at, Object turn, int millis, boolean isCurrentBehavior) {

	}

}
