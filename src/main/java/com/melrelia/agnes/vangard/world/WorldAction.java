/*
 * Defines one operation, act, taking no arguments and returning nothing.
 */
package com.melrelia.agnes.vangard.world;

public interface WorldAction {
	public void act();
}
