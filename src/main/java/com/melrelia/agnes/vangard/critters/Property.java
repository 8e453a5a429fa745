package com.melrelia.agnes.vangard.critters;

/**
 * The base of every property an entity holds: behaviours, skills, capabilities, attributes,
 * models and rules. Properties are compared by identity.
 */
public abstract class Property {
	/**
	 * Names need not be unique or match the class; Body uses "Attributes".
	 */
	protected final String name;

	public Property(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
