/*
 * Shows benchmark progress in a Swing ProgressMonitor and hands the finished run back to the main
 * window. setParentComponent must come before setSize, which creates the monitor used by progress,
 * statusMessage and isCancelled. handleResults passes the TestList on, reports where it was saved
 * and unlocks the window.
 */
package com.melrelia.agnes.benchmark.gui;

import com.melrelia.agnes.benchmark.guiaction.MainWindowActionReturn;
import com.melrelia.agnes.benchmark.tests.TestList;
import com.melrelia.agnes.benchmark.util.PreferencesReader;
import com.melrelia.agnes.benchmark.util.ProgressMonitor;

import java.awt.Component;

import javax.swing.JOptionPane;

public class BenchmarkProgressDialog implements ProgressMonitor {
  private Component parentComponent = null;
  private MainWindowActionReturn windowToShowResult;
  private javax.swing.ProgressMonitor progressMonitor;
	private int progress = 0;

	public BenchmarkProgressDialog() {
	}

	public void setParentComponent(Component parentComponent, MainWindowActionReturn windowToShowResult) {
    this.parentComponent = parentComponent;
    this.windowToShowResult = windowToShowResult;
  }

	@Override
	public void setSize(int size) {
		progressMonitor = new javax.swing.ProgressMonitor(parentComponent, "Headline Benchmark | Running Benchmarks... ", "Starting benchmark...", 0, size);
		// Zero delays make the monitor pop up at once rather than waiting to estimate the run
		// time.
		progressMonitor.setMillisToPopup(0);
		progressMonitor.setMillisToDecideToPopup(0);
	}

	@Override
	public void progress() {
		// Post-increment sends the old count, so the first call reports 0 and the n-th reports n -
		// 1.
		progressMonitor.setProgress(progress++);
	}

	public boolean isCancelled() {
		if(progressMonitor.isCanceled()) {
      // A cancel also unlocks the main window before true is returned.
      windowToShowResult.unlock();
    }

		return progressMonitor.isCanceled();
	}

	@Override
	public void statusMessage(String message) {
		progressMonitor.setNote(message);
	}

    @Override
    public void handleResults(TestList testList) {
        windowToShowResult.setResults(testList);

	    JOptionPane.showMessageDialog(parentComponent, "Finished. Result saved to: " + PreferencesReader.INSTANCE.getSaveFile());

      windowToShowResult.unlock();
    }
}
