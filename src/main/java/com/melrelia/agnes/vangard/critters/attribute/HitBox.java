/*
 * Stores an entity's footprint as a width and a depth given at construction.
 */
package com.melrelia.agnes.vangard.critters.attribute;

import com.melrelia.agnes.vangard.critters.Attributes;

public class HitBox extends Attributes.Attribute {
	public HitBox(double width, double depth) {
		super("HitBox");
		this.width = width;
		this.depth = depth;
	}
	
	public double width;
	public double depth;
}
