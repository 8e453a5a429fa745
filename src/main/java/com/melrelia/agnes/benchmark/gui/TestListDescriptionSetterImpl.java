/*
 * Shows a SetResultDescriptionWindow for a TestList, refreshes the main window with that TestList,
 * and reports whether the user confirmed with OK.
 */
package com.melrelia.agnes.benchmark.gui;

import com.melrelia.agnes.benchmark.guiaction.TestListDescriptionSetter;
import com.melrelia.agnes.benchmark.tests.TestList;

import java.awt.Frame;

/**
 * Prompts user for a description of a TestList, then sets the description. Used by SubmitResultsAction.
 * 
 */
public class TestListDescriptionSetterImpl implements TestListDescriptionSetter {

	private final Frame parent;
	private MainWindow mainWindow;
	private final String title;
	private final String button;
	
	TestListDescriptionSetterImpl(Frame parent, MainWindow mainWindow, String title, String button) {
		this.parent = parent;
		this.mainWindow = mainWindow;
		this.title = title;
		this.button = button;
	}
	
	@Override
	public boolean setDescriptionOfTestList(TestList test) {
		
		SetResultDescriptionWindow srdw = new SetResultDescriptionWindow(parent, test, title, button);
		srdw.show();
		// Runs whether the user clicked OK or cancelled, so the main window is refreshed either
		// way; the OK flag is read only after show returns.
		this.mainWindow.setResults(test);
		return srdw.getClickedOk();
	}
}
