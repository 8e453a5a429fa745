/*
 * Randomly picks a sex at construction and builds a name from it. The first name comes from the
 * shared generator; the parent name is a second generated name of the same sex plus a suffix; the
 * full name joins the two with a space.
 */
package com.melrelia.agnes.vangard.critters.attribute;

import com.melrelia.agnes.vangard.critters.Attributes;
import com.melrelia.agnes.vangard.critters.naming.NameGenerator;
import com.melrelia.agnes.vangard.world.World;

public class Gender extends Attributes.Attribute {
	/**
	 * One generator instance is shared by every Gender.
	 */
	private static NameGenerator nameGenerator = new NameGenerator();
	
	public boolean female;
	public String firstName;
	public String parentName;
	public String fullName;
	
	public Gender() {
		super("Name");
		
		female = World.RANDOM.nextBoolean();
		if (female) {
			firstName = nameGenerator.getFemaleName();
			parentName = nameGenerator.getFemaleName()  + "sdottir";
		} else {
			firstName = nameGenerator.getMaleName();
			parentName = nameGenerator.getMaleName()  + "sson";
		}
		fullName = firstName + ' ' + parentName;
	}
}
