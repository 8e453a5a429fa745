/*
 * Mutable pair of an item and an integer priority, with setters that return this for chaining.
 */
package com.melrelia.agnes.vangard.critters;

public class PriorityFor<T> {
	public int priority;
	public T item;

	public PriorityFor<T> priority(int p) {
		priority = p;
		return this;
	}

	public PriorityFor<T> item(T t) {
		item = t;
		return this;
	}
}
