package com.melrelia.agnes.benchmark.guiaction;

import com.melrelia.agnes.benchmark.tests.TestList;

/**
 * Main window operations that the GUI actions call back into.
 */
public interface MainWindowActionReturn extends UserHint {
	
	/**
	 * Callbacks from the GUI actions into the main window.
	 */
	void setResults(TestList results);
	/**
	 * lock/unlock bracket a benchmark run.
	 */
	void lock();
	void unlock();
	boolean preserveUnsavedResult();

}
