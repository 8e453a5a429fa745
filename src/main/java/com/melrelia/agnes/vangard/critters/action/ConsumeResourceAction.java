/*
 * Damages a target of a given kind when the acting entity has the listed skills and items, and
 * kills the target once its damage call reports it is no longer standing. Any exception raised
 * during the checks or the damage is printed and swallowed, so act never throws to its caller.
 */
package com.melrelia.agnes.vangard.critters.action;

import com.melrelia.agnes.vangard.critters.Entity;
import com.melrelia.agnes.vangard.world.World;

import java.util.Map;

public class ConsumeResourceAction extends Action {
	
	final private String consumeEntityId;
	public final Map<String, Integer> requiredItems;
	private final Map<String, Integer> requiredSkills;
	
	final private String produceEntityId;
	public String boast;
	
	final private double damage;
	
	public ConsumeResourceAction(String consumeEntityId, String produceEntityId, String boast, Map<String, Integer> requiredItems, Map<String, Integer> requiredSkills, double damage) {
		this.consumeEntityId = consumeEntityId;
		this.produceEntityId = produceEntityId;
		this.boast = boast;
		this.requiredItems = requiredItems;
		this.requiredSkills = requiredSkills;
		this.damage = damage;
	}

	@Override
	public void act(World world, Entity self, Entity target) {
		try {
			// All three checks must pass, and target.is runs first, so the skill and inventory
			// lookups happen only for a matching target.
			if (target.is(consumeEntityId) && self.skills.hasRequiredSkills(requiredSkills) && self.inventory.hasRequiredItems(requiredItems)) {
				boolean standing = target.hw.damage(damage);
				if (!standing) {
					target.kill();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public String getProduceEntityId() {
		return produceEntityId;
	}
	
	
}
