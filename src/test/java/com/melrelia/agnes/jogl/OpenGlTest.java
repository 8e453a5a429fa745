/*
 * Runs the OpenGL benchmark scenes, the graph window and the GL probe on whatever OpenGL the
 * display offers. Scenes run in a real window until a stopper closes it, and they are judged by
 * counted frames. The graph window is judged by a screen capture that is also saved under
 * "screenshots". The probe's memory figure is checked against /proc/meminfo.
 */
package com.melrelia.agnes.jogl;

import static com.melrelia.agnes.Console.output;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.melrelia.agnes.benchmark.Desk;
import com.melrelia.agnes.benchmark.check.GpuCheck;
import com.melrelia.agnes.benchmark.graph.GraphModel;
import com.melrelia.agnes.benchmark.graph.GraphRunner;
import com.melrelia.agnes.benchmark.graph.GraphScene;
import com.melrelia.agnes.benchmark.jogl.BenchmarkJoglRunner;
import com.melrelia.agnes.benchmark.jogl.BenchmarkJoglScene;
import com.melrelia.agnes.benchmark.jogl.JoglSceneShaders;
import com.melrelia.agnes.benchmark.jogl.JoglSceneVertexLayers;
import com.melrelia.agnes.benchmark.jogl.JoglTextureScene;
import com.melrelia.agnes.benchmark.systeminfo.GpuInformation;
import com.melrelia.agnes.benchmark.systeminfo.SystemInformation;
import com.melrelia.agnes.benchmark.testrunner.GpuTestRunner;
import com.melrelia.agnes.benchmark.testrunner.GpuTestVisitor;
import com.melrelia.agnes.benchmark.tests.TestList;

/** The GL tests, the graph window and the GL probe, on the display's software OpenGL. */
class OpenGlTest {

	@BeforeAll
	static void home() throws Exception {
		Desk.freshHome();
	}

	/** One stage of a scene, run as GpuCheck runs it: about five seconds, then the window closes. */
	static long oneStage(BenchmarkJoglScene scene) {
		// The stopper has to be set on the runner before show, so it can close the window the
		// runner opens. run then blocks until the stage ends, and only after that is the frame
		// rate read.
		BenchmarkJoglRunner runner = new BenchmarkJoglRunner(scene);
		GpuCheck.Stopper stopper = new GpuCheck.Stopper(runner);
		runner.setStopper(stopper);
		runner.show();
		stopper.run();
		return scene.getFps();
	}

	@Test
	void theTextureAndShaderScenesRenderRealFrames() throws Exception {
		JoglTextureScene texture = new JoglTextureScene(1f, 2);
		output(() -> assertTrue(oneStage(texture) > 0));
		assertTrue(texture.getFrameLengths().size() > 5);

		JoglSceneShaders shaders = new JoglSceneShaders(3, 3, 640, 480);
		output(() -> {
			// The shader scene is started, given three seconds to render, then destroyed. Its
			// frame rate is read only after the window is gone.
			shaders.runJogl();
			Thread.sleep(3000);
			shaders.destroy();
		});
		assertTrue(shaders.getFps() > 0);
		// Built with 3 and 3, the next stage must report a scale measure of 9.
		assertTrue(shaders.next().getScaleMeasure() == 9);
	}

	@Test
	void theVertexTestGivesFramesPerSecondPerStage() throws Exception {
		GpuTestRunner runner = new GpuTestRunner(new JoglSceneVertexLayers(1), new GpuTestVisitor(new SystemInformation("Test CPU", "1.0G")));
		output(runner::runCheck);
		long[] stages = runner.getResultArray();
		// The result array starts with the scale and frame rate of the first stage. Scale 1 comes
		// from the 1 given to JoglSceneVertexLayers.
		assertTrue(stages.length >= 2, "scale and fps of at least one stage");
		assertEquals(1, stages[0]);
		assertTrue(stages[1] > 0, "frames were counted");
	}

	@Test
	void theGraphWindowDrawsTheBarsOfASavedResult() throws Exception {
		TestList saved = Desk.savedResult();
		GraphModel model = new GraphModel(saved, List.of());
		GraphRunner runner = new GraphRunner(new GraphScene(model));
		runner.show(saved.getResultById("cpuMTI"));
		// Two seconds let the window draw before the capture. The capture uses the frame's screen
		// bounds, so it must be taken before exit closes the frame.
		Thread.sleep(2000);
		Rectangle area = runner.frame.getBounds();
		BufferedImage shot = new Robot().createScreenCapture(area);
		runner.exit(runner.getGl(), runner.getBuffers());
		Files.createDirectories(Path.of("screenshots"));
		javax.imageio.ImageIO.write(shot, "png", Path.of("screenshots", "graph.png").toFile());

		int red = 0;
		for (int x = 0; x < shot.getWidth(); x++)
			for (int y = 0; y < shot.getHeight(); y++)
				if ((shot.getRGB(x, y) & 0xFFFFFF) == 0xCC0000)
					red++;
		assertTrue(red > 500, "the first system's bars are red: " + red + " pixels");
		assertEquals(saved.getResultById("cpuMTI").getResultArray().length, model.getNumberOfColumns());
	}

	@Test
	void theSystemProbeFindsTheGlRendererAndThisMachinesMemory() throws Exception {
		SystemInformation info = new SystemInformation();
		assertFalse(info.isMissingGlStrings());
		assertNotNull(info.getVideoCardVersion());
		assertFalse(info.getCpuName().isEmpty());
		// The first line of /proc/meminfo gives total memory in kB. Stripping everything but
		// digits leaves the number.
		long kb = Long.parseLong(Files.readAllLines(Path.of("/proc/meminfo")).get(0).replaceAll("[^0-9]", ""));
		String memory = info.getTotalPhysicalMemory();
		assertTrue(memory.endsWith("G"), memory);
		// Dividing kB by 1024 twice gives GB, so 16318412 kB is 15.56. The 0.06 tolerance lets a
		// reported "15.6G" pass.
		assertEquals(kb / 1024.0 / 1024.0, Double.parseDouble(memory.substring(0, memory.length() - 1)), 0.06);
		assertTrue(output(() -> GpuInformation.main(new String[0])).startsWith("LINUX"));
	}
}
