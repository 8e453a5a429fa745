/*
 * Holds a magic power starting at 0 and a pool of six spell points.
 */
package com.melrelia.agnes.vangard.critters.attribute;

import com.melrelia.agnes.vangard.critters.Attributes;

public class Magic extends Attributes.Attribute {
	public int power = 0;
	public int spellPoints = 6;
	public Magic() {
		super("Magic");
	}
}
