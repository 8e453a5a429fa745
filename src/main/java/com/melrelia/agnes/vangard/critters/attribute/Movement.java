/*
 * Tracks a speed that starts at zero. accelerate raises it by a fixed step capped at maxSpeed,
 * stop lowers it by the braking step floored at zero, and hardStop zeroes it at once.
 */
package com.melrelia.agnes.vangard.critters.attribute;

import com.melrelia.agnes.vangard.critters.Attributes;

public class Movement extends Attributes.Attribute {
	public double maxSpeed;
	public double acceleration;
	public double brakes;
	public double currentSpeed;
	
	public Movement(double maxSpeed, double acceleration, double brakes) {
		super("Movement");
		currentSpeed = 0d;
		this.maxSpeed = maxSpeed;
		this.acceleration = acceleration;
		this.brakes = brakes;
	}
	
	public Movement(double factor) {
		// Scales the base values: factor 2 gives a max speed of 0.128 and acceleration and brakes
		// of 0.01 each.
		this(0.064 * factor, 0.005 * factor, 0.005 * factor);
	}
	
	public double currentSpeed() {
		return currentSpeed;
	}
	
	public void stop() {
		// With factor 1, braking from a full 0.064 at 0.005 per call reaches zero after 13 calls.
		currentSpeed = Math.max(0d, currentSpeed - brakes);
	}
	
	public void accelerate() {
		currentSpeed = Math.min(maxSpeed, currentSpeed + acceleration);
	}
	
	public void hardStop() {
		currentSpeed = 0d;
	}
}
