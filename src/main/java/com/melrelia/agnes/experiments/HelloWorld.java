/*
 * Prints a single greeting line to standard output.
 */
package com.melrelia.agnes.experiments;

public class HelloWorld {
	
	public static void main(String[] args) {
		
		// The classic...
		System.out.println("Hello World!");
		
	}
}
