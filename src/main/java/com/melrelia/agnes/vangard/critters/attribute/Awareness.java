/*
 * Keeps base day and night awareness radii beside working copies that start equal to them.
 * modifyAwareness shifts the working copies, resetAwareness restores them from the bases, and
 * getAwarenessRadius returns one working value chosen by the world calendar's day flag.
 */
package com.melrelia.agnes.vangard.critters.attribute;

import com.melrelia.agnes.vangard.critters.Attributes;
import com.melrelia.agnes.vangard.world.World;

public class Awareness extends Attributes.Attribute {
	public double dayAwareness;
	public double workingDayAwareness;
	public double nightAwareness;
	public double workingNightAwareness;

	public Awareness(double dayAwareness, double nightAwareness) {
		super("Awareness");
		this.dayAwareness = dayAwareness;
		this.nightAwareness = nightAwareness;
		this.workingDayAwareness = dayAwareness;
		this.workingNightAwareness = nightAwareness;
	}

	/**
	 * Adjustments stack: two calls adding 2 to day raise it by 4 until resetAwareness restores the
	 * base.
	 */
	public void modifyAwareness(double day, double night) {
		workingDayAwareness += day;
		workingNightAwareness += night;
	}
	
	public void resetAwareness(double day, double night) {
		workingDayAwareness = dayAwareness;
		workingNightAwareness = nightAwareness;
	}
	
	public double getAwarenessRadius(World world) {
		boolean isDay = world.calendar.isDay();
		return isDay ? workingDayAwareness : workingNightAwareness;
	}
	
}
