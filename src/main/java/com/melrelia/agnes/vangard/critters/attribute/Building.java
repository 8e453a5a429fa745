/*
 * Data holder for a building's structure points, status, dirtiness and armor, all starting at
 * zero.
 */
package com.melrelia.agnes.vangard.critters.attribute;

import com.melrelia.agnes.vangard.critters.Attributes;

public class Building extends Attributes.Attribute {
	public int maxStructurePoints;
	public int currentStructurePoints;
	public int status;
	public int dirtiness;
	public int armor;

	public Building() {
		super("Building");
	}
}
