/*
 * Holds a crafting recipe as maps from item or skill name to a count, plus an integer time
 * requirement, all fixed at construction and readable by subclasses.
 */
package com.melrelia.agnes.vangard.critters.action;

import com.melrelia.agnes.vangard.critters.Entity;
import com.melrelia.agnes.vangard.world.World;

import java.util.Map;

public class CraftAction extends Action {

	protected final Map<String, Integer> input;
	protected final Map<String, Integer> output;
	protected final Map<String, Integer> requiredSkills;
	protected final int requiredTime;
	
	public CraftAction(Map<String, Integer> input, Map<String, Integer> output, Map<String, Integer> requiredSkills, int requiredTime) {
		this.input = input;
		this.output = output;
		this.requiredSkills = requiredSkills;
		this.requiredTime = requiredTime;
	}
	
	@Override
	public void act(World world, Entity self, Entity target) {
		
	}

}
