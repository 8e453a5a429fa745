package com.melrelia.agnes.benchmark.guiaction;

import com.melrelia.agnes.benchmark.gui.MainWindow;
import com.melrelia.agnes.benchmark.gui.ManualSubmitWindow;
import com.melrelia.agnes.benchmark.io.ResultsToUrl;
import com.melrelia.agnes.benchmark.main.Benchmark;
import com.melrelia.agnes.benchmark.main.ErrorHandler;
import com.melrelia.agnes.benchmark.tests.TestList;
import com.melrelia.agnes.benchmark.util.Constants;
import com.melrelia.agnes.benchmark.util.PreferencesReader;
import com.melrelia.agnes.benchmark.util.Trace;
import com.melrelia.agnes.benchmark.util.Utils;

import java.awt.Desktop;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/** 
 * Action handler for the Submit Results button. 
 */
public class SubmitResultsAction implements ActionListener {

	private final Frame parent;
	private MainWindow mw;
	private TestListDescriptionSetter descriptionSetter;
	private final String submissionUrl;
	
	public SubmitResultsAction(Frame parent, MainWindow mw, TestListDescriptionSetter descriptionSetter) {
		this.parent = parent;
		this.mw = mw;
		this.descriptionSetter = descriptionSetter;
		
		// The target is fixed when the action is built, so changing the localhost preference later
		// has no effect on an existing action.
		if (PreferencesReader.INSTANCE.getRunOnLocalhost()) {
			// Runs at http://localhost:8080; used for development and testing
			this.submissionUrl = Constants.TEST_URL;
		}
		else {
			// Normal place to submit results
			this.submissionUrl = "http://benchmark-results.example";
		}
	}
	
	/**
	 * Attempts to open the default system browser on the URL for submitting the results.
	 * @param e
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		
		TestList results = mw.getTestResults();
		
		// Only results from a run in this session can be submitted. Loaded results and results
		// already submitted are rejected.
		if ((results == null) || (!results.isFreshData())) {
			mw.displayUserHint("No benchmark results available to submit online \n(saved results cannot be submitted). Run the benchmark first.");
			return;
		}
		
		// Set a description of these results so the user can distinguish between different systems
		boolean hasDescription = descriptionSetter.setDescriptionOfTestList(results);
		if (!hasDescription) {
			// User clicked cancel; abort the submit process
			return;
		}
		
		// If serialization fails the error is reported and nothing is sent.
		String resultsString = null;
		
		try {
			resultsString = ResultsToUrl.resultsToString(results.serialize(true));
		} 
		catch(UnsupportedEncodingException uee) {
			Benchmark.handleError(ErrorHandler.ErrorLevel.major, "An error occurred while preparing the results URL.", SubmitResultsAction.class, uee);
			return;
		}
		catch (PreferencesReader.BackingStoreNotAvailableException bsnae) {
			Benchmark.handleError(ErrorHandler.ErrorLevel.major, "An error occurred while preparing the results URL (the OS preferences store is not available).", SubmitResultsAction.class, bsnae);
			return;
		}
		
		try {
			
			// Headless or unsupported platforms get null here and fall through to sending the
			// request directly.
			Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;

			// The results are marked before the browser opens, so they count as submitted even if
			// browse or the URI fails.
			results.submitted(); // Prevent user submitting duplicate data (e.g. by repeatedly clicking button)
			
			if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {

				// resultsString is appended as-is, so it must already be URL-safe; that encoding
				// is ResultsToUrl's job.
				String sURL = submissionUrl + "/submit?data=" + resultsString;
				Trace.trace(sURL);

				try {
					desktop.browse(new URI(sURL));
				} 
				catch (URISyntaxException urise) {
					Benchmark.handleError(ErrorHandler.ErrorLevel.major, "An error occurred while preparing the results URL.", SubmitResultsAction.class, urise);
				}
			}
			// If desktop browsing isn't supported, try to do a straight HTTP request.
			else if (!Utils.submitHttpGet(new URL(submissionUrl + "/submit?data=" + resultsString))) {
				// If that fails too, ask the user to copy and paste the URL
				new ManualSubmitWindow(parent, ManualSubmitWindow.MANUAL_SUBMIT, submissionUrl + "/manual", resultsString).show();
			}
		}
		catch (IOException ioe) {
			Benchmark.handleError(ErrorHandler.ErrorLevel.major, "An error occurred while preparing the results URL.", SubmitResultsAction.class, ioe);
		}
	}

}
