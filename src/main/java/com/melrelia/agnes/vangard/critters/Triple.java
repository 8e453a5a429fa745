/*
 * Groups three values of independent types in public fields anyone may reassign.
 */
package com.melrelia.agnes.vangard.critters;

/**
 * Three values held together.
 */
public class Triple<C, D, E> {
	public C c;
	public D d;
	public E e;

	public Triple(C c, D d, E e) {
		this.c = c;
		this.d = d;
		this.e = e;
	}
}
