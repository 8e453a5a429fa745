/*
 * Runs a JoglInfoGrabber once: start it, pause, destroy it, pause again. Any Throwable, including
 * one from runJogl or destroy, goes to Benchmark.handleError instead of leaving check.
 */
package com.melrelia.agnes.benchmark.systeminfo;

import com.melrelia.agnes.benchmark.main.Benchmark;
import com.melrelia.agnes.benchmark.main.ErrorHandler;

public class RunJoglInfoGrabber {

	final Object topLock = new Object();

	public void check(final JoglInfoGrabber joglInfoGrabber) {

		try {
			joglInfoGrabber.runJogl();
			try {
				//wait for it to finish.
				synchronized (topLock) {
					// Acts as a pause of up to 300 ms that gives the animator time to run init. An
					// interrupt is reported, and teardown still follows.
					topLock.wait(300);
				}
			} catch (InterruptedException ex) {
				Benchmark.handleError(ErrorHandler.ErrorLevel.major, "An error occurred while determining OpenGL system information.",
						RunJoglInfoGrabber.class, ex);
			}
			//dispose off my canvas
			joglInfoGrabber.destroy();
			try {
				// Wait a bit after tearing it down.
				synchronized (topLock) {
					topLock.wait(1000);
				}
			} catch (InterruptedException ex) {
				Benchmark.progressMessage(ex.getMessage());
				Benchmark.handleError(ErrorHandler.ErrorLevel.major, "An error occurred while determining OpenGL system information.",
						RunJoglInfoGrabber.class, ex);
			}
		} catch (Throwable ex) {
			Benchmark.handleError(ErrorHandler.ErrorLevel.major, "An error occurred while determining OpenGL system information.",
					RunJoglInfoGrabber.class, ex);
		}

	}
}
