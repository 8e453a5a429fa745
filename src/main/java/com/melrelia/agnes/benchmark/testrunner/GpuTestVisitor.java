/*
 * Guards the OpenGL test. It is skipped on headless setups, on multi-monitor setups, or when
 * preferences hold a crash marker for the current benchmark. Otherwise a marker is saved before
 * the test and removed in afterTest. The marker therefore survives only if the process ends
 * mid-test, which blocks the test on the next run.
 */
package com.melrelia.agnes.benchmark.testrunner;

import com.melrelia.agnes.benchmark.main.Benchmark;
import com.melrelia.agnes.benchmark.systeminfo.SystemInformation;
import com.melrelia.agnes.benchmark.util.PreferencesReader;

public class GpuTestVisitor extends BaseTestVisitor {

	private boolean hasCrashed;
	private SystemInformation systemInformation;

	public GpuTestVisitor(SystemInformation systemInformation) {
		this.systemInformation = systemInformation;
	}

	public boolean doTest(){
		// Check it's not a headless test
		if (Benchmark.getGlStringFallback() != null &&
				Benchmark.getGlStringFallback().isHeadless()){
			Benchmark.progressMessage("Skipping OpenGL test as there is no OpenGL capability.");
			return false;
		}
		// Check it hasn't crashed previously
		String crashedTests = PreferencesReader.INSTANCE.getCrashedTest();
		String testMarker = Benchmark.getCurrentBenchmark() + ',';
		hasCrashed = crashedTests.contains(testMarker);
		if (hasCrashed){
			Benchmark.progressMessage("Skipping OpenGL test as it failed previously.");
			return false;
		}
		// Check it isn't a multi-monitor configuration
		if (systemInformation.getNumberOfMonitors() > 1 ||
				SystemInformation.calculateNumberOfMonitors() > 1){
			Benchmark.progressMessage("Skipping OpenGL test as multi-monitor environments are not supported.");
			return false;
		}
		// Written just before the test runs. BaseTestRunner calls afterTest even after a caught
		// Throwable, so only an uncaught end of the process leaves the marker behind.
		PreferencesReader.INSTANCE.setCrashedTest(crashedTests + testMarker);
		return true;
	}

	public void afterTest(){
		// A benchmark skipped for a previous crash keeps its marker, so it stays skipped on later
		// runs.
		if (hasCrashed){
			return;
		}
		// The test finished, so clear its crash marker
		String crashedTests = PreferencesReader.INSTANCE.getCrashedTest();
		String testMarker = Benchmark.getCurrentBenchmark() + ',';
		PreferencesReader.INSTANCE.setCrashedTest(crashedTests.replace(testMarker, ""));
	}

}
