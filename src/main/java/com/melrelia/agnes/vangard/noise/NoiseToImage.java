/*
 * Renders procedural island terrain as two images. For each pixel it blends three octaves of
 * simplex noise with a radial falloff centred on point (2048, 2048), normalizes the sum, and maps
 * the result to a banded terrain colour and a grayscale height. The input images only supply the
 * raster shape and the image objects that receive the new pixels before both are written out. The
 * largest values seen are kept in fields and printed after the run.
 */
package com.melrelia.agnes.vangard.noise;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;
import java.util.Random;

import javax.imageio.ImageIO;

public class NoiseToImage {
	private final double middle = 2048.0;
	/**
	 * Largest non-NaN normalized value seen so far; it is only printed after the run.
	 */
	private double maxValue;

	/**
	 * @param input input image, i.e. black and white template
	 * @param inputColor input image, i.e. black and white template
	 * @param terrainMap output terrain map image
	 * @param heightMap output height map image
	 * @param noise instance of noise to use
	 * @param formatName e.g. "png"
	 */
	public void noiseToImage(File input, File inputColor, File terrainMap, File heightMap, OpenSimplexNoise noise, String formatName) {
		try {
			final BufferedImage terrainMapImage = ImageIO.read(inputColor);
			// A compatible raster has the same size and band layout as the source but starts
			// blank, so every pixel must be set by the loop.
			WritableRaster terrainMapWR = terrainMapImage.getRaster().createCompatibleWritableRaster();
			final BufferedImage heightMapImage = ImageIO.read(input);
			// The height raster takes its shape from the terrain raster, and the loop bounds below
			// come from it.
			WritableRaster heightMapWR = terrainMapImage.getRaster().createCompatibleWritableRaster();
			for (int x = 0; x < heightMapWR.getWidth(); ++x) {
				for (int y = 0; y < heightMapWR.getHeight(); ++y) {
					// Dividing by 500 sets the base feature scale; hills and bumps sample the same
					// noise at 3x and 7x that frequency.
					final double xn = x / 500.0;
					final double yn = y / 500.0;
					final double islands = noise.eval(xn, yn);
					final double curve = curve(x, y);
					final double hills = noise.eval(xn * 3.0, yn * 3.0);
					final double bumps = noise.eval(xn * 7.0, yn * 7.0);

					// Dividing by 71, the sum of the weights 64+4+2+1, scales the sum down. For
					// example, at the centre curve is 0.5, which contributes 32 before any noise
					// is added.
					final double value = Math.abs(curve * 64 + islands * 4 + hills * 2 + bumps) / 71.0;
					// Comparisons with NaN are false, so the check keeps a NaN from being ignored
					// silently or replacing the maximum.
					if (!Double.isNaN(value))
					maxValue = maxValue > value?maxValue:value;
					terrainMapWR.setPixel(x, y, getTerrainMapValue(value));
					heightMapWR.setPixel(x, y, getHeightMapValue(value));
				}
			}
			// setData copies the freshly filled rasters into the images that ImageIO then encodes.
			terrainMapImage.setData(terrainMapWR);
			heightMapImage.setData(heightMapWR);
			ImageIO.write(terrainMapImage, formatName, terrainMap);
			ImageIO.write(heightMapImage, formatName, heightMap);
			System.out.println(maxValue);
			System.out.println(maxR);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Largest height before the 255 cap; only printed.
	 */
	int maxR = 0;
	private int[] getHeightMapValue(double value) {
		// Clamps to [0.3, 1.0]. A NaN passes both comparisons unchanged, which is why the next
		// check follows.
		value=value > 1.0?1.0:value < 0.3?0.3:value;
		if (Double.isNaN(value))
			value=1.0;
		// Maps 0.3 to 0. For example, 0.5 gives 240, and anything from about 0.5125 up reaches the
		// 255 cap. A NaN, forced to 1.0, gives 840 and then 255.
		int r = (int) ((value-0.3)*1200);
		maxR=maxR>r?maxR:r;
		r=Math.min(r, 255);
		// The same level goes into four bands, so the raster is expected to have four bands.
		return new int[] {r,r,r,r};
	}

	private int[] getTerrainMapValue(double value) {
		// Starts opaque white, which is kept for values above 0.485. A NaN fails every test and
		// falls through to the darkest blue, (0,0,64). For example, 0.42 gives (0,196,0).
		int[] rgb = {255,255,255,255};
		if (value > 0.485)
			rgb[0]=255;
		else if (value > 0.45) {
			rgb[0] = 0;
			rgb[1] = 127;
			rgb[2] = 0;
		} else if (value > 0.41) {
			rgb[0] = 0;
			rgb[1] = 196;
			rgb[2] = 0;
		} else if (value > 0.4) {
			rgb[0] = 196;
			rgb[1] = 196;
			rgb[2] = 0;
		} else if (value > 0.39) {
			rgb[0] = 0;
			rgb[1] = 0;
		} else if (value > 0.37) {
			rgb[0] = 0;
			rgb[1] = 0;
			rgb[2] = 196;
		} else if (value > 0.33)
		{
			rgb[0] = 0;
			rgb[1] = 0;
			rgb[2] = 127;
		} else {
			rgb[0] = 0;
			rgb[1] = 0;
			rgb[2] = 64;
		}
		return rgb;

	}


	private double curve(int x, int y) {
		// Distance from the centre as a fraction of 2048, so 0 at the centre and 1 at 2048 pixels
		// away.
		final double distanceToMiddle = Math.sqrt(Math.pow(x-middle, 2)+Math.pow(y-middle, 2))/middle;
		// The eighth root stays near 0.5 for most of the disc and drops sharply near its edge.
		// Past distance 1 the root of a negative number is NaN, which is mapped to 0.
		final double v = Math.sqrt(Math.sqrt(Math.sqrt(1.0-distanceToMiddle)))/2.0;
		return Double.isNaN(v) ? 0 : v;
	}

	public static void main(String[] args) {
		// A random seed gives a different map on every run. The same template file serves as both
		// inputs.
		OpenSimplexNoise noise = new OpenSimplexNoise(new Random().nextInt());
		File template = new File("C:\\temp\\template4096.png");
		File templateColor = new File("C:\\temp\\template4096.png");
		File terrainMap = new File("C:\\temp\\terrainMap.png");
		File heightMap = new File("C:\\temp\\heightMap.png");
		new NoiseToImage().noiseToImage(template, templateColor, terrainMap, heightMap, noise, "png");
	}
	
}
