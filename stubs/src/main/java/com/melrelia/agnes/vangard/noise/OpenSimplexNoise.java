/*
 * Stand-in for the outside OpenSimplexNoise class that the noise package uses: it hands on to
 * jnoise's FastSimplexNoiseGenerator (de.articdive:jnoise-generators), seeded, for smooth 2-D
 * noise of about -1..1.
 */
package com.melrelia.agnes.vangard.noise;

import de.articdive.jnoise.generators.noisegen.opensimplex.FastSimplexNoiseGenerator;

public class OpenSimplexNoise {
	private final FastSimplexNoiseGenerator generator;

	public OpenSimplexNoise(long seed) {
		generator = FastSimplexNoiseGenerator.newBuilder().setSeed(seed).build();
	}

	public double eval(double x, double y) {
		return generator.evaluateNoise(x, y);
	}
}
