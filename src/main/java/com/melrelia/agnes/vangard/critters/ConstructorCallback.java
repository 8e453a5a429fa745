/*
 * Lets a property run code on its Entity while that entity is being constructed.
 */
package com.melrelia.agnes.vangard.critters;

public interface ConstructorCallback {
	void constructorCallback(Entity entity);
}
