/*
 * Runs the game's small mains and checks what they print, plus the noise map writer. The loaders
 * must report fixed counts, the behaviour checks must print nothing beyond those counts, and each
 * "Expect" line from Collisions.main must end with its expected value. The noise writer must turn
 * a blank template into maps of the same size.
 */
package com.melrelia.agnes.vangard;

import static com.melrelia.agnes.Console.errors;
import static com.melrelia.agnes.Console.output;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.melrelia.agnes.vangard.critters.attribute.Body;
import com.melrelia.agnes.vangard.critters.behavior.TestBehaviors;
import com.melrelia.agnes.vangard.critters.career.CareerLoader;
import com.melrelia.agnes.vangard.critters.naming.NameGenerator;
import com.melrelia.agnes.vangard.critters.recipe.RecipeLoader;
import com.melrelia.agnes.vangard.noise.NoiseToImage;
import com.melrelia.agnes.vangard.noise.OpenSimplexNoise;
import com.melrelia.agnes.vangard.trappings.ItemLoader;
import com.melrelia.agnes.vangard.world.Calendar;
import com.melrelia.agnes.vangard.world.Grid;

class VangardMainsTest {
	static final String[] NO_ARGS = new String[0];

	@Test
	void loaderMainsPrintWhatTheyLoaded() throws Exception {
		String[] out = new String[1];
		// The inner capture saves stdout into the array, since a lambda cannot assign a local. The
		// outer capture must find nothing on stderr.
		assertEquals("", errors(() -> out[0] = output(() -> ItemLoader.main(NO_ARGS))));
		assertTrue(out[0].startsWith("Items loaded: 44"), out[0]);
		assertTrue(output(() -> CareerLoader.main(NO_ARGS)).contains("Careers loaded: 16"));
		assertTrue(output(() -> RecipeLoader.main(NO_ARGS)).contains("Recipes loaded: 22"));
	}

	@Test
	void behaviourChecksPassWithNoFailureLines() throws Exception {
		String out = output(() -> TestBehaviors.main(NO_ARGS));
		// Whitespace runs become single spaces before the comparison. Any failure line would add
		// text, so the comparison fails if any check reports a failure.
		assertEquals("Items loaded: 44 44 Careers loaded: 16 Careers loaded: 16 Recipes loaded: 22 ".repeat(2),
				out.replaceAll("\\s+", " "));
	}

	@Test
	void smallMainsPrintTheirResults() throws Exception {
		assertEquals(48, output(() -> Calendar.main(NO_ARGS)).split("\r\n").length);
		assertEquals(10, output(() -> Grid.main(NO_ARGS)).trim().split("\n").length);
		assertTrue(output(() -> Body.main(NO_ARGS)).startsWith("{\"str\":"));
		assertEquals(15, output(() -> NameGenerator.main(NO_ARGS)).trim().split("\n").length);
		for (String line : output(() -> Collisions.main(NO_ARGS)).split("\n"))
			if (line.startsWith("Expect"))
				assertTrue(line.trim().endsWith(line.substring(7, line.indexOf(',')).trim()), line);
	}

	@Test
	void noiseTurnsATemplateIntoTerrainAndHeightMaps(@TempDir Path dir) throws Exception {
		File template = dir.resolve("template.png").toFile();
		ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB), "png", template);
		File terrain = dir.resolve("terrainMap.png").toFile(), height = dir.resolve("heightMap.png").toFile();
		// The same blank 64×64 template is passed for both template arguments. Both output maps
		// keep its size.
		output(() -> new NoiseToImage().noiseToImage(template, template, terrain, height, new OpenSimplexNoise(7), "png"));
		assertEquals(64, ImageIO.read(terrain).getWidth());
		assertEquals(64, ImageIO.read(height).getHeight());
	}
}
