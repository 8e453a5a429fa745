/*
 * Runs the small experiment programs and checks known values in what they print or write. Most
 * tests capture standard output from a main and look for fixed lines. The curve fit, the telescope
 * simulator and the image writer are called directly, with the simulator and image writer writing
 * into a temporary directory.
 */
package com.melrelia.agnes.experiments;

import static com.melrelia.agnes.Console.output;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExperimentsTest {

	@Test
	void helloWorldGreets() throws Exception {
		assertEquals("Hello World!", output(() -> HelloWorld.main(new String[0])).trim());
	}

	@Test
	void dewHeaterWorksOutTheCircuit() throws Exception {
		String out = output(() -> DewHeaterCalculator.main(new String[0]));
		assertTrue(out.contains("Circuit resistance is 7.00 Ohms."), out);
		assertTrue(out.contains("Power delivered is 3.29W."), out);
		assertTrue(out.contains("CALCULATION AT 85% VOLTAGE"), out);
		assertTrue(out.contains("Runtime is 8.33 hours."), out);
	}

	@Test
	void starTrailGivesTheExposureLimit() throws Exception {
		String out = output(() -> StarTrailCalculator.main(new String[0]));
		assertTrue(out.contains("Seconds before adjustment is required 1.513 seconds."), out);
	}

	@Test
	void findPrimesFindsTheMillionthPrimeThreeWays() throws Exception {
		String out = output(() -> FindPrimes.main(new String[0]));
		// Splitting with limit -1 keeps a trailing empty piece, so the piece count minus one is
		// the number of times the line occurs, even when it is the last text. Three matches mean
		// all three search methods reach the millionth prime.
		assertEquals(3, out.split("found highest prime: 15485863", -1).length - 1, out);
	}

	@Test
	void curveFittingRecoversTheAmplitude() {
		double amplitude = 2.5, phase = 0.3;
		// Two samples of a sine wave with amplitude 2.5 and phase 0.3, at x 0.10 and 0.14. The fit
		// must recover the amplitude to within 1%, that is ±0.025.
		CurveFitting.Point p1 = new CurveFitting.Point(0.10, Math.sin((0.10 + phase) * Math.PI * 2) * amplitude);
		CurveFitting.Point p2 = new CurveFitting.Point(0.14, Math.sin((0.14 + phase) * Math.PI * 2) * amplitude);
		CurveFitting.Fit fit = new CurveFitting(CurveFitting.SAMPLE_SEPARATION).fitCurve(p1, p2);
		assertEquals(amplitude, fit.amplitudeSolution, amplitude * 0.01);
	}

	@Test
	void vignettingTableStartsUnobscured() throws Exception {
		String out = output(() -> NewtonianVignetting.main(new String[0]));
		String table = out.substring(out.indexOf("-----"));
		assertTrue(table.contains("Field Stop,46.0,50.0,63.0,70.0,"), table);
		assertTrue(table.contains("\n0,1.0,1.0,1.0,1.0,"), table);
	}

	@Test
	void telescopeSimulatorWritesImagesDataAndAnalysis(@TempDir Path dir) throws Exception {
		ImageFile[] files = { new ImageFile("amplitude", (amplitude, min, max) -> amplitude / max) };
		// The root does not exist yet, so simulate must create its directories before writing.
		File root = dir.resolve("not/yet/made").toFile();
		output(() -> TelescopeSimulator.simulate(0.65, 0.13, 0.25, 0, 60, 24, 20, 1, true, true, files, root, "small"));
		File folder = new File(root, "small");
		assertTrue(new File(folder, "amplitude1.png").length() > 0);
		assertTrue(new File(folder, "diffraction.data").length() > 0);
		String analysis = Files.readString(new File(folder, "analysis.csv").toPath());
		// analysis.csv uses CRLF line ends, and each row starts with the run name followed by the
		// 0.13, 0.25 and 0 passed in.
		assertTrue(analysis.contains("\r\nsmall,0.13,0.25,0.0,"), analysis);
		// A second run under the same root, with 40 in place of 60, must write to its own folder.
		output(() -> TelescopeSimulator.simulate(0.65, 0.13, 0.25, 0, 40, 24, 20, 1, true, true, files, root, "narrow"));
		assertTrue(new File(root, "narrow/amplitude1.png").length() > 0);
	}

	@Test
	void ccdToImageWritesAnOblongGrid(@TempDir Path dir) throws Exception {
		// The grid is indexed [x][y] with three columns and two rows. Because it is not square, an
		// image with swapped axes fails the width and height checks.
		TelescopeSimulator.Photosite[][] grid = new TelescopeSimulator.Photosite[3][2];
		for (int x = 0; x < 3; x++)
			for (int y = 0; y < 2; y++)
				grid[x][y] = new TelescopeSimulator.Photosite(x, y, 0);
		ImageFile[] files = { new ImageFile("grid", (amplitude, min, max) -> 0.5) };
		new CcdToImage().noiseToImage(files, grid, 1, 0, "PNG", dir.toFile());
		BufferedImage image = ImageIO.read(dir.resolve("grid1.png").toFile());
		assertEquals(3, image.getWidth());
		assertEquals(2, image.getHeight());
	}
}
