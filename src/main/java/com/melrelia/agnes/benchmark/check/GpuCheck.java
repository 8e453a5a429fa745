/*
 * Runs a chain of OpenGL benchmark scenes one after another, recording each scene's scale measure
 * and measured frame rate until the rate drops to the minimum or the test limit is reached. check
 * takes one of two paths. Scenes that are SimpleJoglRunner run themselves and are destroyed after
 * a timed wait on a shared lock. Other scenes are wrapped in a BenchmarkJoglRunner that a Stopper
 * exits after five seconds. Each finished scene is kept in a list so main can print per-scene
 * frame statistics afterwards.
 */
package com.melrelia.agnes.benchmark.check;

import com.melrelia.agnes.benchmark.jogl.BenchmarkJoglRunner;
import com.melrelia.agnes.benchmark.jogl.BenchmarkJoglScene;
import com.melrelia.agnes.benchmark.jogl.JoglSceneShaders;
import com.melrelia.agnes.benchmark.jogl.JoglSceneVertexLayers;
import com.melrelia.agnes.benchmark.jogl.JoglTextureScene;
import com.melrelia.agnes.benchmark.jogl.SimpleJoglRunner;
import com.melrelia.agnes.benchmark.main.Benchmark;
import com.melrelia.agnes.benchmark.main.ErrorHandler;
import com.melrelia.agnes.benchmark.util.Utils;
import com.melrelia.agnes.jogl.JoglRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class GpuCheck {

	private static final int MAX_TESTS = 11;
	private final int MIN_FPS = 20;
	private List<BenchmarkJoglScene> scenes = new LinkedList<BenchmarkJoglScene>();

	final Object topLock = new Object();
	
	/**
	 * Returns alternating pairs of scale measure and frame rate, one pair per scene tried, plus
	 * possibly an extrapolated pair or a failure pair with rate 0.
	 */
	public Long[] check(BenchmarkJoglScene scene) {

		long fps = 1000000;
		List<Long> result = new ArrayList<Long>();
		int i = 0;
		if (scene instanceof SimpleJoglRunner) {

			while (fps > MIN_FPS && i<MAX_TESTS) {
				try {
					((SimpleJoglRunner) scene).runJogl();

					try {
						synchronized(topLock)
						{
							// Gives the scene up to six seconds to render before it is destroyed
							// and its rate is read.
							topLock.wait(6000);
						}
                    } catch(InterruptedException e) {
                    	throw new RuntimeException(e);
                    }
					((SimpleJoglRunner) scene).destroy();
					// A negative rate is clamped to 0, which also ends the loop because 0 is not
					// above the minimum.
					fps = scene.getFps() > 0 ? scene.getFps() : 0;
					result.add(scene.getScaleMeasure());
					result.add(fps);

					scenes.add(scene);
					// The scene is advanced here, so the check below calls simulateLastTestStage
					// on the next scene, not the one just measured.
					scene = scene.next();
					
					i++;

					// After at least two scenes, a rate between 21 and 42 ends the run early with
					// an estimated pair for the next scene. For example, 40 fps with a stage value
					// of 2 adds (next scale, 20) using integer division.
					if (i > 1 && fps > MIN_FPS && fps < 43 && ((SimpleJoglRunner) scene).simulateLastTestStage() > 0) {
						result.add(scene.getScaleMeasure());
						result.add(fps / ((SimpleJoglRunner) scene).simulateLastTestStage());
						break;
					} else {
						try {
							synchronized(topLock)
							{
								topLock.wait(1000);
							}
						} catch(InterruptedException e) {
								throw new RuntimeException(e);
						}
					}
				} catch (Exception error) {
					// failTest returns MAX_TESTS, so the loop condition fails and no further
					// scenes run.
					i = failTest(scene, result, error);
				}
			}
		} else {
			try {
			while (fps > MIN_FPS && i<MAX_TESTS) {
				BenchmarkJoglRunner gl = new BenchmarkJoglRunner(scene);
				Stopper stopper = new Stopper(gl);
				gl.setStopper(stopper);
				gl.show();

				// Calling run rather than start keeps the stopper on this thread, so this line
				// blocks for about five seconds until the runner is exited.
				new Thread(stopper).run();
				
				try {
					synchronized(topLock)
					{
						topLock.wait(1000);  //wait for 1000 ms.
					}
                } catch(InterruptedException e) {
                	throw new RuntimeException(e);
                }
				
					fps = scene.getFps() > 0 ? scene.getFps() : 0;
					result.add(scene.getScaleMeasure());
					result.add(fps);
	
					scenes.add(scene);
					scene = scene.next();
					i++;
				}
			} catch (Exception error) {
				// This try encloses the whole loop, so any exception stops all remaining scenes.
				i = failTest(scene, result, error);
			}
		}

		return result.toArray(new Long[result.size()]);
	}

	/**
	 * Reports the error, adds a (scale, 0) pair for the failing scene and returns MAX_TESTS so the
	 * caller's loop ends.
	 */
	private int failTest(BenchmarkJoglScene scene, List<Long> result,
			Throwable error) {
		Benchmark
		.handleError(ErrorHandler.ErrorLevel.normal,
				"An error occurred during an OpenGL benchmark.", GpuCheck.class,
				error);
		Benchmark
		.progressMessage("GPU test: test failed.");
		Benchmark
			.progressMessage("GPU test: could not compute graphics test at scale "
			+ scene.getScaleMeasure());
		result.add(scene.getScaleMeasure());
		result.add(0L);

		return MAX_TESTS;
	}
	
	


	public static void main(String[] args) {
		Utils.forcePrecisionTimer();

		String test = "a";
		
		if(args.length > 0)
		{
			test = args[0];
		}

		BenchmarkJoglScene firstScene;

		GpuCheck g = new GpuCheck();
		
		// The first argument picks the starting scene: "a" or no argument gives shaders, "b" gives
		// vertex layers, and anything else gives textures.
		if("a".equals(test))
			 firstScene = new JoglSceneShaders(3, 3, 1440, 900);
		else if("b".equals(test))
			 firstScene = new JoglSceneVertexLayers(1);
		else
			 firstScene = new JoglTextureScene(1.0f, 2);
		
		g.check(firstScene);
		
		for(BenchmarkJoglScene scene : g.scenes) {
			LinkedList<Long> frameLengths = scene.getFrameLengths();
			long durationOfRun = scene.durationOfRun();
			// The number of recorded frames is used as the frame count for the whole run.
			long gotFPS = frameLengths.size();
			LinkedList<Long> originalFrameLengths = strip1ms(frameLengths);
			double plus = stutter(originalFrameLengths);
			double normal = fraps(gotFPS, durationOfRun);
			double stripped = fraps(originalFrameLengths.size(), durationOfRun);
			System.out.print(normal + "|" + stripped + '|' + plus + ": ");
			for(Long duration : frameLengths) System.out.print(duration + ",");
			System.out.println();
		}

		System.out.println();
	}

	/**
	 * Sorts a copy, skips the shortest fifth of frames and returns frames per second over the
	 * rest. For example, 10 frames give a cutoff of 2, and 8 remaining frames totalling 160 ms
	 * give 50.0; an empty list gives NaN.
	 */
	private static double stutter(LinkedList<Long> frameLengths) {
		List<Long> r = new LinkedList<Long>(frameLengths);
		Collections.sort(r);
		long accum = 0;
		long ccount = 0;
		int cutoff = r.size() / 5;
		System.out.println(cutoff);
		for(int i = cutoff; i < r.size(); i++) {
			accum += r.get(i);
			ccount++;
		}
		return ccount * 1000.0 / accum;
	}

	private static double fraps(long gotFPS, long durationOfRun) {
		// Divided as a double, so the fraction is kept; a durationOfRun of 0 gives infinity.
		return gotFPS * 1000d / durationOfRun;
	}

	/**
	 * Drops frames shorter than 2 ms but never two in a row. For example, 1,1,1,5 becomes 1,5
	 * because the second short frame is kept.
	 */
	private static LinkedList<Long> strip1ms(LinkedList<Long> frameLengths) {
		LinkedList<Long> r = new LinkedList<Long>(frameLengths);
		boolean consecutive = false;
		for(Iterator<Long> i = r.iterator(); i.hasNext();) {
			Long f = i.next();
			if(!consecutive && (f < 2)) {
				i.remove();
				consecutive = true;
			} else {
				if(consecutive) consecutive = false;
			}
		}
		return r;
	}


	/**
	 * Waits in 100 ms steps until 5000 ms have passed since stopperStartTime, then exits the
	 * runner; an interrupt skips straight to exiting.
	 */
	public final static class Stopper implements Runnable {

		private final JoglRunner jogl;

		Object lock = new Object();
		long stopperStartTime = System.currentTimeMillis();
		
		/**
		 * A thread stopping aJogl after 5 seconds.
		 * @param aJogl the class to be stopped (normally the benchmark's class)
		 */
		public Stopper(JoglRunner aJogl) {
			jogl = aJogl;
		}
		
		/**
		 * Moving the start time later lengthens the remaining wait in run.
		 */
		public void resetStartTime(long stopperStartTime) {
			this.stopperStartTime = stopperStartTime;
		}

		@Override
		public void run() {
			try {
				while (System.currentTimeMillis()-stopperStartTime < 5000) {
					synchronized (lock) {
						lock.wait(100);
					}
				}
			} catch (InterruptedException e) {
			}

			jogl.exit(jogl.getGl(), jogl.getBuffers());

		}
	}
	

}
