/*
 * Keeps an entity's skill properties as a set and checks them against a map of required levels.
 * Skill is an inner class, so each skill needs an enclosing Skills instance.
 */
package com.melrelia.agnes.vangard.critters;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Skills {
	public Set<Skill> skills = new HashSet<>();

	/** Whether every required skill is present at least at its required level. */
	public boolean hasRequiredSkills(Map<String, Integer> requiredSkills) {
		// Counts down one per satisfied requirement and stops once none are left. Example:
		// required {a: 2, b: 1} with a at 3 and b at 0 leaves one requirement unmet, so false. An
		// empty map returns true.
		int required = requiredSkills.size();
		for (Skill skill : skills) {
			final Integer requiredLevel = requiredSkills.get(skill.getName());
			if (requiredLevel != null && requiredLevel <= skill.getLevel() && 0 == --required) return true;
		}
		return required == 0;
	}

	public abstract class Skill extends Property {
		public int level;
		public Skill(String name, int level) {
			super(name);
			this.level = level;
		}
		public int getLevel() {
			return level;
		}
	}
}
