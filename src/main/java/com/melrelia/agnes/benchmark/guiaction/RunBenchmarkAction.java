/*
 * Starts a benchmark run: locks the main window, shows a hint about closing other programs, builds
 * test definitions from the deoptimiser, a new configuration graphic and the system information,
 * and wraps them in a TestList stamped with the current time. Progress is reported through a
 * BenchmarkProgressDialog attached to the parent frame and main window, and Benchmark.runTests
 * performs the run. The actions are traced before and after.
 */
package com.melrelia.agnes.benchmark.guiaction;

import com.melrelia.agnes.benchmark.check.Deoptimiser;
import com.melrelia.agnes.benchmark.gui.BenchmarkProgressDialog;
import com.melrelia.agnes.benchmark.main.Benchmark;
import com.melrelia.agnes.benchmark.systeminfo.SystemInformation;
import com.melrelia.agnes.benchmark.tests.TestConfigurationGraphic;
import com.melrelia.agnes.benchmark.tests.TestList;
import com.melrelia.agnes.benchmark.util.Trace;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

/**
 * Action handler for the Run Benchmark button.
 */
public class RunBenchmarkAction implements ActionListener {

	private final Frame parent;
	private MainWindowActionReturn mw;
	private Deoptimiser deoptimiser;
	private SystemInformation systemInfo;

	public RunBenchmarkAction(Frame parent, MainWindowActionReturn mw, Deoptimiser deoptimiser, SystemInformation systemInfo) {
		this.parent = parent;
		this.mw = mw;
		this.deoptimiser = deoptimiser;
		this.systemInfo = systemInfo;
	}
	
	@Override
	public void actionPerformed(ActionEvent ae) {
		Trace.trace("Running benchmark.");
		
		mw.lock();

		mw.displayUserHint("To ensure accurate results, close all other applications and check that no \n" +
						   "background tasks are running. For example, if you are running an antivirus scan \n" +
						   "wait for this scan to complete before executing the benchmark.");

		TestConfigurationGraphic graphic = new TestConfigurationGraphic();

		List testDefinitions = Benchmark.testDefinitions(deoptimiser, graphic, systemInfo);

		TestList testList = new TestList(systemInfo, testDefinitions, true, System.currentTimeMillis());

		BenchmarkProgressDialog testsProgressWindow = new BenchmarkProgressDialog();
		// The progress dialog receives the main window as well as the frame, giving it the
		// setResults, lock and unlock operations of MainWindowActionReturn.
		testsProgressWindow.setParentComponent(parent, mw);
				
		Benchmark.runTests(testList, testsProgressWindow);

		Trace.trace("Completed benchmark.");
	}

}
