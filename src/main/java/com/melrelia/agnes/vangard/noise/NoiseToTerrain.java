package com.melrelia.agnes.vangard.noise;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Random;

/**
 * Draws a white mask on a Graphics for pixels whose combined noise value falls between 0.2 and
 * 0.8.
 */
public class NoiseToTerrain {

	/**
	 * One static noise with a random seed, so every call in the same run draws the same pattern.
	 */
	private static OpenSimplexNoise noise = new OpenSimplexNoise(new Random().nextInt());

	private static double curve(int x, int y, int maxX, int maxY) {
		// The divisions run left to right: (d/(maxX+maxY))/4, so for 800x600 a corner at distance
		// 500 gives 500/1400/4 ≈ 0.09 and the curve never reaches zero.
		final double distanceToMiddle = Math.sqrt(Math.pow(x-maxX/2, 2)+Math.pow(y-maxY/2, 2))/(maxX+maxY)/4;
		final double v = Math.sqrt(Math.sqrt(Math.sqrt(1.0-distanceToMiddle)))/2.0;
		return Double.isNaN(v) ? 0.0 : v;
	}

	/**
	 * @param g graphics object, i.e. (Graphics) panel.getGraphics();
	 * @param width width of the zone the panel will be placed into
	 * @param height height of the zone the panel will be placed into
	 */
	public static void noiseToTerrain(Graphics g, int width, int height) {

		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				final double xn = x / 500.0;
				final double yn = y / 500.0;
				final double islands = noise.eval(xn, yn);
				final double curve = curve(x, y, width, height);
				final double hills = noise.eval(xn * 3.0, yn * 3.0);
				final double bumps = noise.eval(xn * 7.0, yn * 7.0);
				final double value = Math.abs(curve * 64 + islands * 4 + hills * 2 + bumps) / 71.0;
				// Pixels outside the band are left untouched, not painted.
				if (value > 0.2 && value < 0.8) {
					g.setColor(Color.WHITE);
					g.drawLine(x, y, x, y);
				}
			}
		}
	}

	/**
	 * Maps value 0..1 to a green shade; NaN gives the same colour as 1.0.
	 */
	private static Color color(double value) {
		value=value > 1.0?1.0:value < 0?0:value;
		if (Double.isNaN(value))
			value=1.0;
		int r = (int) (value*164);
		r=Math.min(r, 255);
		return new Color(r,255-(r/2),r);
	}
}
