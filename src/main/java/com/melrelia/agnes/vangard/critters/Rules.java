/*
 * Holds an entity's rule properties; each rule computes an int from its entity and entity lists
 * and reports its kind.
 */
package com.melrelia.agnes.vangard.critters;

import java.util.ArrayList;
import java.util.List;

public class Rules {
	public List<Rule> rules = new ArrayList<>();

	public static abstract class Rule extends Property {
		public Rule(String name) {
			super(name);
		}

		public abstract int applyRule(Entity entity, List<Entity>... lists);

		public abstract RuleKind getRuleKind();
	}

	/**
	 * spawning is the only kind.
	 */
	public static enum RuleKind {
		spawning
	}
}
