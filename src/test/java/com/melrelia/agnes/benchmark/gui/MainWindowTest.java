/*
 * Drives the benchmark's main window end to end as one ordered sequence in which each test builds
 * on what the earlier ones left behind. Setup accepts the terms of use, starts a local results
 * server whose printed output is captured in a byte stream, and opens the window. Later tests
 * depend on that shared state: the save file written by order 3, the result submitted by order 4,
 * and the baselines file set by order 8. Clicks are queued on the Swing thread, so the helpers
 * poll with short sleeps until a window, button state or server output appears. Running a single
 * test alone, or changing the order, breaks the assertions that follow.
 */
package com.melrelia.agnes.benchmark.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Timeout;

import com.melrelia.agnes.benchmark.Desk;
import com.melrelia.agnes.benchmark.check.Deoptimiser;
import com.melrelia.agnes.benchmark.io.ResultsToUrl;
import com.melrelia.agnes.benchmark.license.LicenseGenerator;
import com.melrelia.agnes.benchmark.main.Benchmark;
import com.melrelia.agnes.benchmark.server.ResultsServer;
import com.melrelia.agnes.benchmark.systeminfo.SystemInformation;
import com.melrelia.agnes.benchmark.tests.TestConfigurationCore;
import com.melrelia.agnes.benchmark.tests.TestDefinition;
import com.melrelia.agnes.benchmark.tests.TestList;
import com.melrelia.agnes.benchmark.util.PreferencesReader;
import com.melrelia.agnes.benchmark.util.Utils;

/**
 * The main window and the windows it opens once the terms of use are accepted, used through their
 * buttons against the results server stand-in; a run uses the CPU tests only, so that it stays
 * short.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
@Timeout(value = 600, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class MainWindowTest {
	/**
	 * The temporary home folder from Desk.freshHome, used by the settings test to build save and
	 * baselines paths.
	 */
	static Path home;
	static MainWindow mainWindow;
	static Window window;
	/**
	 * Collects everything the results server prints; serverSaid reads it and then empties it.
	 */
	static final ByteArrayOutputStream server = new ByteArrayOutputStream();

	@BeforeAll
	static void open() throws Exception {
		// Comes first, so that no benchmark class reads user.home or the preferences before they
		// point at the new folder.
		home = Desk.freshHome();
		// The terms of use come first, accepted in their window as on a first start.
		Thread terms = new Thread(() -> new LicenseAcceptedWindow(null).show());
		terms.start();
		Desk.click(Desk.window("Accept license and terms of use"), "Accept terms of use");
		terms.join();
		assertTrue(PreferencesReader.INSTANCE.isLicenseAccepted());
		// Later submissions are expected at the local server started next; order 5 turns this off
		// only while it builds one action.
		PreferencesReader.INSTANCE.setRunOnLocalhost(true);
		ResultsServer.start(ResultsServer.PORT, new PrintStream(server, true));
		mainWindow = new MainWindow(new SystemInformation("Test CPU", "16.0G"));
		// Waits until the window has been built and shown on the Swing thread before Desk.window
		// looks for it.
		SwingUtilities.invokeAndWait(mainWindow::show);
		window = Desk.window("Headline Benchmark");
	}

	static File saveFile() {
		return new File(PreferencesReader.INSTANCE.getSaveFile());
	}

	/** Every button with the text in the window, in order. */
	static List<AbstractButton> buttons(Window in, String text) {
		List<AbstractButton> found = new ArrayList<>();
		// ArrayList.add returns true, so the negated predicate is always false; find therefore
		// never stops early, and every matching button lands in the list in traversal order.
		Desk.find(in, AbstractButton.class, b -> text.equals(b.getText()) && !found.add(b));
		return found;
	}

	static void type(JTextComponent field, String text) throws Exception {
		// The text is set on the Swing thread and waited for, so the dialog has reacted to it
		// before the test reads any button state.
		SwingUtilities.invokeAndWait(() -> field.setText(text));
	}

	static String serverSaid() throws InterruptedException {
		// Polls up to 200 times at 50 ms, about ten seconds, for any output, and returns whatever
		// has arrived, which may be empty.
		for (int tries = 0; tries < 200 && server.size() == 0; tries++)
			Thread.sleep(50);
		String said = server.toString();
		// Reset so that a later check sees only output printed after this read.
		server.reset();
		return said;
	}

	@Test
	@Order(1)
	void loadPreviousWithNoSaveFileSaysSo() throws Exception {
		// No run has been saved yet at order 1, so the save file is absent and the hint is
		// expected.
		Desk.click(window, "Load previous");
		Window hint = Desk.window("Message");
		assertNotNull(Desk.find(hint, javax.swing.JLabel.class, l -> l.getText().startsWith("There are no previous saved results to load.")));
		Desk.click(hint, "OK");
	}

	/** Starts a run of the CPU tests as RunBenchmarkAction starts the full one. */
	static Thread run(TestList run) {
		BenchmarkProgressDialog progress = new BenchmarkProgressDialog();
		progress.setParentComponent(null, mainWindow);
		// Locked before the run starts; order 2 checks afterwards that Run benchmark is enabled
		// again.
		mainWindow.lock();
		return Benchmark.runTests(run, progress);
	}

	static TestList cpuTests() {
		List<TestDefinition> tests = new ArrayList<>();
		// Collects only the CPU test definitions, and wraps them with the window's system info,
		// the fresh flag set and the current time.
		new TestConfigurationCore().addCpuTestDefs(tests, new Deoptimiser());
		return new TestList(mainWindow.getSystemInfo(), tests, true, System.currentTimeMillis());
	}

	@Test
	@Order(2)
	void runningStepsThroughTheTestsAndCancelStopsIt() throws Exception {
		Thread running = run(cpuTests());
		Window dialog = Desk.window("Progress");
		Desk.click(dialog, "Cancel");
		// Waits for the run thread to end after Cancel, so the assertions below see its final
		// state.
		running.join();
		assertNull(mainWindow.getTestResults(), "a cancelled run shows no results");
		assertTrue(buttons(window, "Run benchmark").get(0).isEnabled(), "unlocked");
		// Order 3 counts exactly one saved result, which relies on this cancelled run having
		// written nothing.
		assertFalse(saveFile().exists());
	}

	@Test
	@Order(3)
	void aRunFillsTheResultsTabAndSavesThem() throws Exception {
		TestList run = cpuTests();
		// The thread is not joined; the end of the run is detected by its Message window, which is
		// allowed up to 500 seconds to appear.
		run(run);
		Window finished = Desk.window("Message", 500);
		Desk.click(finished, "OK");
		AbstractButton runButton = buttons(window, "Run benchmark").get(0);
		// Waits up to about five seconds, because the button is enabled again only after OK is
		// clicked.
		for (int tries = 0; tries < 100 && !runButton.isEnabled(); tries++)
			Thread.sleep(50);
		assertTrue(runButton.isEnabled(), "unlocked once the result is shown");

		// The window must hold the very TestList that was run.
		assertSame(run, mainWindow.getTestResults());
		assertFalse(mainWindow.fields.get(MainWindow.RESULT_CPU).getText().isEmpty());
		assertFalse(mainWindow.fields.get(MainWindow.RESULT_HEADLINE).getText().isEmpty());
		List<TestList> saved = Utils.getResultsFromFile(saveFile());
		assertEquals(1, saved.size());
		assertEquals(run.getResultUuid(), saved.get(0).getResultUuid());
	}

	@Test
	@Order(4)
	void submitSendsTheFreshResultToTheServerWithItsDescription() throws Exception {
		Desk.click(window, "Submit");
		Window describe = Desk.window("Headline Benchmark | Submit Result");
		JTextArea description = Desk.find(describe, JTextArea.class, t -> t.isEditable());
		// "a-name-of-25-characters!!" is 25 characters long, so Submit must be disabled; a valid
		// name is typed afterwards.
		type(Desk.find(describe, JTextField.class, f -> true), "a-name-of-25-characters!!");
		type(description, "my test");
		assertFalse(buttons(describe, "Submit").get(0).isEnabled(), "the user name is over 16 characters");
		type(Desk.find(describe, JTextField.class, f -> true), "tester");
		type(description, "my test machine");
		Desk.click(describe, "Submit");

		String said = serverSaid();
		assertTrue(said.startsWith("GET /submit"), said);
		// Takes everything after the 7 characters of "data = " as the sent data, and URL-encodes
		// it before resultsFromString reads it.
		String data = said.substring(said.indexOf("data = ") + 7).trim();
		TestList sent = TestList.deserialize(ResultsToUrl.resultsFromString(java.net.URLEncoder.encode(data, "UTF-8")));
		// The submitted description is the user name prefixed with "@", a space, and the typed
		// text.
		assertEquals("@tester my test machine", sent.getDescription());
		assertEquals(mainWindow.getTestResults().getResultUuid(), sent.getResultUuid());
		assertEquals(PreferencesReader.INSTANCE.getLicense(), sent.getLicense());

		// Submitting the same result a second time brings up a Message window instead of the
		// description dialog.
		Desk.click(window, "Submit");
		Window refused = Desk.window("Message");
		Desk.click(refused, "OK");
	}

	@Test
	@Order(5)
	void whereTheServerCantBeReachedTheManualWindowShowsTheAddressAndData() throws Exception {
		TestList shown = mainWindow.getTestResults();
		// The same definitions with a new timestamp, so the window holds a fresh result that has
		// not been submitted.
		TestList fresh = new TestList(mainWindow.getSystemInfo(), shown.getTestDefinitions(), true, System.currentTimeMillis());
		SwingUtilities.invokeAndWait(() -> mainWindow.setResults(fresh));
		// The action is built while runOnLocalhost is off, and the setting is restored straight
		// after, so only this action targets the non-local address; its third argument answers
		// true for any result.
		PreferencesReader.INSTANCE.setRunOnLocalhost(false);
		com.melrelia.agnes.benchmark.guiaction.SubmitResultsAction offline =
				new com.melrelia.agnes.benchmark.guiaction.SubmitResultsAction(null, mainWindow, testList -> true);
		PreferencesReader.INSTANCE.setRunOnLocalhost(true);
		// Not waited for, because the action opens a window.
		SwingUtilities.invokeLater(() -> offline.actionPerformed(null));
		Window manual = Desk.window("Headline Benchmark | Submit error report");
		JTextArea text = Desk.find(manual, JTextArea.class, t -> true);
		assertTrue(text.getText().startsWith("http://benchmark-results.example/manual\n\n"), text.getText());
		// The text holds the address, a blank line, then the encoded data; the +2 skips the two
		// line breaks.
		String data = text.getText().substring(text.getText().indexOf("\n\n") + 2);
		assertEquals(fresh.getResultUuid(), TestList.deserialize(ResultsToUrl.resultsFromString(data)).getResultUuid());
		Desk.click(manual, "OK");

		// Submitted and not saved: nothing is asked and nothing is sent again.
		assertTrue(preserve(null));
		// Fresh: closing the question keeps the results, as Cancel does.
		SwingUtilities.invokeAndWait(() -> mainWindow.setResults(new TestList(mainWindow.getSystemInfo(), shown.getTestDefinitions(), true, 0)));
		// A result stamped 0 counts as fresh and unsubmitted, so the question window appears;
		// closing it must give false.
		assertFalse(preserve("Headline Benchmark | Preserve unsubmitted results"));
		// Restores the submitted result, which order 6 looks for.
		SwingUtilities.invokeAndWait(() -> mainWindow.setResults(shown));
	}

	/** The answer of preserveUnsavedResult, after closing the question with that title, if any. */
	static boolean preserve(String question) throws Exception {
		boolean[] preserved = new boolean[1];
		// Runs on its own thread because the call can wait on a question window; the one-element
		// array carries the answer out of the lambda.
		Thread quitting = new Thread(() -> preserved[0] = mainWindow.preserveUnsavedResult());
		quitting.start();
		if (question != null) {
			Window asked = Desk.window(question);
			// Sent as if the user had closed the window.
			SwingUtilities.invokeLater(() -> asked.dispatchEvent(new java.awt.event.WindowEvent(asked, java.awt.event.WindowEvent.WINDOW_CLOSING)));
		}
		// A thread still alive after five seconds means another dialog is open and waiting for an
		// answer.
		quitting.join(5000);
		assertFalse(quitting.isAlive(), "no other window is waiting");
		return preserved[0];
	}

	@Test
	@Order(6)
	void loadPreviousReadsTheSavedResultsBack() throws Exception {
		TestList shown = mainWindow.getTestResults();
		Desk.click(window, "Load previous");
		Window select = Desk.window("Headline Benchmark | Select Results");
		// Picks the checkbox of the result submitted in order 4.
		JCheckBox first = Desk.find(select, JCheckBox.class, box -> box.getText().contains("my test machine"));
		SwingUtilities.invokeAndWait(first::doClick);
		Desk.click(select, "OK");
		// Polls up to about five seconds until the window holds a different TestList.
		for (int tries = 0; tries < 100 && mainWindow.getTestResults() == shown; tries++)
			Thread.sleep(50);
		TestList loaded = mainWindow.getTestResults();
		assertEquals(shown.getResultUuid(), loaded.getResultUuid());
		// A result read back from the file is not fresh data.
		assertFalse(loaded.isFreshData());
		assertEquals("@tester my test machine", mainWindow.fields.get(MainWindow.RESULT_DESCRIPTION).getText());
	}

	@Test
	@Order(7)
	void feedbackReachesTheServer() throws Exception {
		Desk.click(window, "Feedback");
		Window feedback = Desk.window("Headline Benchmark | Send feedback");
		type(Desk.find(feedback, JTextArea.class, t -> t.isEditable()), "Nice graphs");
		Desk.click(feedback, "Send feedback");
		String said = serverSaid();
		assertTrue(said.startsWith("GET /error-rpt"), said);
		assertTrue(said.contains("userDescription = Nice graphs"), said);
		assertTrue(said.contains("errorLevel = feedback"), said);
	}

	/** Opens Settings, changes one setting through its Change window, and closes Settings again. */
	static void change(int row, String value, boolean valid) throws Exception {
		Desk.click(window, "Settings");
		Window settings = Desk.window("Headline Benchmark | Settings");
		// Rows count the Change buttons in order; test 8 uses 0 for the save file, 1 for the
		// baselines file, 2 for the licence and 3 for the system id.
		AbstractButton change = buttons(settings, "Change").get(row);
		SwingUtilities.invokeLater(change::doClick);
		Window set = Desk.window("Headline Benchmark | Set ");
		JTextField newValue = Desk.find(set, JTextField.class, f -> true);
		type(newValue, value);
		SwingUtilities.invokeAndWait(() -> newValue.setCaretPosition(0));
		AbstractButton ok = buttons(set, "OK").get(0);
		// OK must be enabled exactly when the typed value is meant to be accepted.
		assertEquals(valid, ok.isEnabled(), value);
		if (!valid) {
			// Only the licence window offers this button; any other invalid value is discarded
			// along with both windows, and nothing is stored.
			List<AbstractButton> generate = buttons(set, "Generate new random license key");
			if (generate.isEmpty()) {
				SwingUtilities.invokeAndWait(set::dispose);
				SwingUtilities.invokeAndWait(settings::dispose);
				return;
			}
			SwingUtilities.invokeAndWait(generate.get(0)::doClick);
			// Generating a key must make OK usable.
			assertTrue(ok.isEnabled());
		}
		SwingUtilities.invokeLater(ok::doClick);
		// Waits up to about five seconds for the Set window to close before Settings is disposed.
		for (int tries = 0; tries < 100 && set.isShowing(); tries++)
			Thread.sleep(50);
		SwingUtilities.invokeAndWait(settings::dispose);
	}

	@Test
	@Order(8)
	void settingsAreValidatedBeforeTheyAreStored() throws Exception {
		String saveFile = home.resolve("results/headline-benchmark-data.rf").toString();
		Files.createDirectories(home.resolve("results"));
		// other.rf in the same existing folder must be refused, while headline-benchmark-data.rf
		// is accepted on the next line.
		change(0, home.resolve("results/other.rf").toString(), false);
		change(0, saveFile, true);
		assertEquals(saveFile, PreferencesReader.INSTANCE.getSaveFile());

		Path baselines = home.resolve("downloaded.rf");
		TestList other = Desk.savedResult();
		other.setDescription("@downloaded baseline");
		// Written in the save-file form, one encoded result per line; the changed description lets
		// order 9 find it by its text.
		Files.writeString(baselines, ResultsToUrl.resultsToString(other.serialize(false)) + "\n");
		change(1, home.resolve("missing.rf").toString(), false);
		change(1, baselines.toString(), true);
		assertEquals(baselines.toString(), PreferencesReader.INSTANCE.getBaselinesFile());

		change(2, "not a licence", false);
		// The invalid text is replaced by a generated key, so the stored licence is still valid.
		assertTrue(LicenseGenerator.isValidLicense(PreferencesReader.INSTANCE.getLicense()));

		String systemId = java.util.UUID.randomUUID().toString();
		change(3, "not an id", false);
		change(3, systemId, true);
		assertEquals(systemId, PreferencesReader.INSTANCE.getSystemId());
	}

	@Test
	@Order(9)
	void detailedResultsCompareWithBaselinesAndTheBaselinesFileAndDrawGraphs() throws Exception {
		Desk.click(window, "Detailed results");
		Window details = Desk.window("Headline Benchmark | Detailed Results");
		// Expects one Bar button for each test in the serialisation order.
		assertEquals(TestList.VERSION_1_SERIALIZATION_ORDER.length, buttons(details, "Bar").size(), "one row a test");
		Desk.click(details, ">>");
		Window select = Desk.window("Headline Benchmark | Select Results");
		JCheckBox downloaded = Desk.find(select, JCheckBox.class, box -> box.getText().equals("@downloaded baseline"));
		assertNotNull(downloaded, "the baselines file from Settings");
		// Any other checkbox that is not the result submitted in order 4.
		JCheckBox bundled = Desk.find(select, JCheckBox.class, box -> box != downloaded && !box.getText().contains("my test machine"));
		assertNotNull(bundled, "a bundled baseline");
		SwingUtilities.invokeAndWait(downloaded::doClick);
		Desk.click(select, "OK");
		Thread.sleep(500);
		SwingUtilities.invokeLater(buttons(details, "Line").get(0)::doClick);
		// Frames are scanned directly, because Desk.window reads titles only from JDialog and
		// JFrame; the loop waits up to about ten seconds.
		Frame graph = null;
		for (int tries = 0; tries < 200 && graph == null; tries++) {
			for (Frame frame : Frame.getFrames())
				if (frame.isShowing() && "Headline Benchmark | Graphs".equals(frame.getTitle()))
					graph = frame;
			Thread.sleep(50);
		}
		assertNotNull(graph);
		// Lets the graph draw for a second before the window is closed.
		Thread.sleep(1000);
		graph.dispatchEvent(new java.awt.event.WindowEvent(graph, java.awt.event.WindowEvent.WINDOW_CLOSING));
		SwingUtilities.invokeAndWait(details::dispose);
	}

	@Test
	@Order(10)
	void aboutShowsItsTextAndTheTermsOfUse() throws Exception {
		Desk.click(window, "About");
		Window about = Desk.window("Headline Benchmark | About");
		assertNotNull(Desk.find(about, JTextArea.class, t -> t.getText().startsWith("Headline Benchmark")));
		Desk.click(about, "View license");
		Window terms = Desk.window("Accept license and terms of use");
		SwingUtilities.invokeAndWait(terms::dispose);
		Desk.click(about, "OK");
	}

	@Test
	@Order(11)
	void anErrorReportCarriesTheStackTraceToTheServer() throws Exception {
		Thread report = new Thread(() -> ReportErrorWindow.main(new String[0]));
		report.start();
		Window error = Desk.window("Headline Benchmark | Submit error report");
		// The sample failure from Utils.deepFail throws inside Utils.failDeeper, so that frame is
		// expected in the report text.
		assertNotNull(Desk.find(error, JTextArea.class, t -> t.getText().contains("Utils.failDeeper")));
		Desk.click(error, "Submit error report");
		String said = serverSaid();
		assertTrue(said.contains("stackTrace = com.melrelia.agnes.benchmark.util.Utils.failDeeper"), said);
	}

	@Test
	@Order(12)
	void theWindowsOwnMainsOpenThem() throws Exception {
		// Each row pairs a window's main with the title its window shows.
		Object[][] mains = {
			{(Runnable) () -> AboutWindow.main(null), "Headline Benchmark | About"},
			{(Runnable) () -> SettingsWindow.main(null), "Headline Benchmark | Settings"},
			{(Runnable) () -> LicenseAcceptedWindow.main(null), "Accept license and terms of use"},
			{(Runnable) () -> ManualSubmitWindow.main(null), "Headline Benchmark | Submit error report"},
			{(Runnable) () -> { try { SetResultDescriptionWindow.main(null); } catch (Exception e) { throw new RuntimeException(e); } }, "Headline Benchmark | Save Result"},
		};
		for (Object[] main : mains) {
			Thread thread = new Thread((Runnable) main[0]);
			// A daemon thread, so a main that never returns cannot keep the JVM alive; the join
			// below waits at most five seconds.
			thread.setDaemon(true);
			thread.start();
			Window opened = Desk.window((String) main[1]);
			SwingUtilities.invokeAndWait(opened::dispose);
			thread.join(5000);
		}
	}
}
