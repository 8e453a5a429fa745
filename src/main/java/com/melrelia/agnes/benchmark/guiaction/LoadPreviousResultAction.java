/*
 * Loads a saved result into the main window: when the main window allows it, reads every TestList
 * from the configured save file, lets the SavedResultSelector choose, and shows the first choice.
 * If the file is missing or holds no results, a hint tells the user how to get some.
 */
package com.melrelia.agnes.benchmark.guiaction;

import com.melrelia.agnes.benchmark.tests.TestList;
import com.melrelia.agnes.benchmark.util.PreferencesReader;
import com.melrelia.agnes.benchmark.util.Utils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

/**
 * Action handler for the Load Previous Results button.
 */
public class LoadPreviousResultAction implements ActionListener {

	private final MainWindowActionReturn mainWindow;
	private SavedResultSelector selector;
	
	public LoadPreviousResultAction(MainWindowActionReturn mainWindow, SavedResultSelector selector) {
		this.mainWindow = mainWindow;
		this.selector = selector;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		
		boolean preserveUnsavedResult = mainWindow.preserveUnsavedResult();
		
		// When preserveUnsavedResult returns false the click does nothing, not even a hint.
		if (preserveUnsavedResult) {
			
			boolean showMessage = true;
			
			File saveFile = new File(PreferencesReader.INSTANCE.getSaveFile());
			if (saveFile.exists()) {
				List<TestList> results = Utils.getResultsFromFile(saveFile);
				if (!results.isEmpty()) {
					showMessage = false;

					List<TestList> selectedResult = selector.selectTestLists(results);
					// An empty selection counts as a cancel: it returns without the no-results
					// hint, as showMessage is already false.
					if (selectedResult.isEmpty()) {
						return;
					}
					else {
						// Only show one result so ignore any additional selected results
						mainWindow.setResults(selectedResult.get(0));
					}
				}
			}
			
			if (showMessage) {
				mainWindow.displayUserHint("There are no previous saved results to load. \nClick Settings to select a savefile containing previous results, \nor click Run Benchmark to run the benchmark.");
			}
		}
	}
}
