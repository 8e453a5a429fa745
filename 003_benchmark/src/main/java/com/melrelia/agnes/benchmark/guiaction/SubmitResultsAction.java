package com.melrelia.agnes.benchmark.guiaction;

import com.melrelia.agnes.benchmark.gui.MainWindow;
import com.melrelia.agnes.benchmark.io.ResultsToUrl;
import com.melrelia.agnes.benchmark.main.Benchmark;
import com.melrelia.agnes.benchmark.main.ErrorHandler;
import com.melrelia.agnes.benchmark.tests.TestList;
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

/**
 * Controller event that handles the submission of results to remote storage.
 */
public class SubmitResultsAction implements ActionListener {

    private MainWindow mw;
    private TestListDescriptionSetter descriptionSetter;
    private final String submissionUrl;

    /**
     * The parent frame is not used; the target host is chosen once, from preferences, at
     * construction.
     */
    public SubmitResultsAction(Frame parentComponent, MainWindow mw, TestListDescriptionSetter descriptionSetter) {
        this.mw = mw;
        this.descriptionSetter = descriptionSetter;

        if (PreferencesReader.INSTANCE.getRunOnLocalhost()) {
            submissionUrl = "http://localhost:8080"; /* Local development instance URI. */
        } else {
            submissionUrl = "http://results-upload.example";
        }
    }

    public void actionPerformed(ActionEvent e) {
        final TestList testResults = mw.getTestResults();

        // Only results from a run in this session can be sent; a null list or one loaded from disk
        // stops here with a hint to the user.
        if (testResults == null || !testResults.isFreshData()) {
            mw.displayUserHint("No benchmark results available to submit online \n(saved results cannot be submitted). Run the benchmark first.");
            return;
        }

        // A false return from the description setter ends the submission without sending anything.
        if (!descriptionSetter.setDescriptionOfTestList(testResults)) {
            return;
        }

        String result = null;

        try {
            // If either exception is caught, result stays null and the later URL is built with the
            // text "null" as its data.
            result = ResultsToUrl.resultsToString(testResults.serialize(true));
        } catch (UnsupportedEncodingException ex) {
            Benchmark.handleError(ErrorHandler.ErrorLevel.major, "An error occurred while preparing the results URL.", SubmitResultsAction.class, ex);
        } catch(PreferencesReader.BackingStoreNotAvailableException ex) {
            Benchmark.handleError(ErrorHandler.ErrorLevel.major, "An error occurred while preparing the results URL (the OS preferences store is not available).", SubmitResultsAction.class, ex);
        }

        try {
            Desktop d = Desktop.getDesktop();

            /* Record the fact that the results were submitted, even though we don't yet know if they actually have been.  All we've done at this point
             * was have the OS open a webpage with the results data in the query string.  */
            testResults.submitted();

            // The serialized results travel in the query string of a GET, so their size is bounded
            // by what the browser and server accept in a URL.
            String input = submissionUrl + "/submit?data=" + result;
            Trace.trace(input);

            URI uri = null;

            try {
                uri = new URI(input);
            } catch (URISyntaxException ex) {
                Benchmark.handleError(ErrorHandler.ErrorLevel.major, "An error occurred while preparing the results URL.", SubmitResultsAction.class, ex);
            }

            // Browsing is tried only when a URI was built and the platform supports the BROWSE
            // action; otherwise the request is sent directly.
            if ((uri != null) && Desktop.isDesktopSupported() && d.isSupported(Desktop.Action.BROWSE)) {
                d.browse(uri);
            } else if (uri != null){
                // A null uri (syntax error above) skips both branches, yet the results were
                // already marked as submitted.
                Utils.submitHttpGet(uri.toURL()); //If desktop browsing isn't supported, try to do a straight HTTP request.  This is a compromise as the benchmark will do a 'fire and forget' and present no feedback of success or failure, but works better-than-nothing.
            }
        } catch (IOException ex) {
            Benchmark.handleError(ErrorHandler.ErrorLevel.major, "An error occurred while preparing the results URL.", SubmitResultsAction.class, ex);
        }
    }
}
