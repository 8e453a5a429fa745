package com.melrelia.agnes.benchmark.gui;

import com.melrelia.agnes.benchmark.io.ResultsToUrl;
import com.melrelia.agnes.benchmark.main.Benchmark;
import com.melrelia.agnes.benchmark.main.ErrorHandler;
import com.melrelia.agnes.benchmark.tests.TestList;
import com.melrelia.agnes.benchmark.util.PreferencesReader;
import com.melrelia.agnes.benchmark.util.Utils;

import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import javax.swing.JOptionPane;

public class MainWindowUtil {
	private MainWindow mainWindow;
	private Frame parent;
	MainWindowUtil(MainWindow mainWindow, Frame parent) {
		 this.mainWindow = mainWindow;
		 this.parent = parent;
	}
	
	private TestList testResults() {
		return mainWindow.getTestResults();
	}
	
	/**
	 * Ask the user to confirm if they want to preserve unsaved results. 
	 * @return true if the testResults have been adequately preserved.
	 */
	boolean promptToSave() {
		// A prompt is needed for fresh data or unsaved data, but the dialog only appears for fresh
		// data: results that are not fresh are already submitted and can be neither saved nor
		// submitted again.
		if (testResults() != null && (testResults().isFreshData() || !testResults().isSaved())) {
			// When there is no dialog, selected stays 1 (Continue), so nothing is submitted
			// without asking.
			int selected = 1;
			if (testResults().isFreshData()){
				selected = JOptionPane.showOptionDialog(parent,
						"Submit the latest results first?",
						"Headline Benchmark | Preserve unsubmitted results",
						JOptionPane.YES_NO_CANCEL_OPTION, 
						JOptionPane.WARNING_MESSAGE,
						null,     //do not use a custom Icon
						new String[] {"Submit", "Continue (Lose Results)", "Cancel"},  //the titles of buttons
						0); //initial selection
			}
			// Index 2 is Cancel, as is closing the dialog; index 1 ("Continue") falls through and
			// the results are dropped.
			if (selected == 2 || selected == JOptionPane.CLOSED_OPTION) {
				return false;
			}
			else if (selected == 0)  {
				mainWindow.getSubmitResultsAction().actionPerformed(null);
			}
		}
		return true;
	}
	
	void saveResultImpl(){
		File f = new File(PreferencesReader.INSTANCE.getSaveFile());
		// Loads the whole history so the file can be rewritten in full with this result added.
		List<TestList> history = Utils.getResultsFromFile(f);
		
		TestList toReplace = null;
		// Matches are made by result UUID, so saving the same result again replaces its entry
		// instead of duplicating it; the last match wins.
		for (TestList replacee : history) {
			if (testResults().getResultUuid().equals(replacee.getResultUuid())){
				toReplace = replacee;
			}
		}
		if (toReplace != null){
			history.remove(toReplace);
		}
		history.add(testResults());
		
		// The file is truncated and rewritten with one encoded result per line, the same line
		// format the detailed results window reads.
		try (FileOutputStream fos = new FileOutputStream(f)) {
			for (TestList entry : history) {
				byte[] bytes = (ResultsToUrl.resultsToString(entry.serialize(false)) + '\n').getBytes();
				for (byte b : bytes) {
					fos.write(b);
				}
			}
			// Marked saved only once the file is written.
			testResults().setSaved();
		} catch (Exception e1) {
			Benchmark.handleError(ErrorHandler.ErrorLevel.major, "An error occurred while saving results.", MainWindowUtil.class, e1);
		}
	}
}
