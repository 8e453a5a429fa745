/*
 * Builds and drives the application's main frame. The frame has a System Information tab, a
 * Benchmark Results tab with scores and Submit and Detailed results buttons, and a row of Run,
 * Load, Settings, Feedback and About buttons. Run, Load and Submit are served by separate action
 * objects that call back through MainWindowActionReturn. Settings, Feedback, About and Detailed
 * results are routed by action command through actionPerformed. Each result passed to setResults
 * has its scores recomputed and shown, and is then written to the save file through
 * MainWindowUtil, which also owns the prompt that guards unsubmitted results.
 */
package com.melrelia.agnes.benchmark.gui;

import com.melrelia.agnes.benchmark.check.Deoptimiser;
import com.melrelia.agnes.benchmark.guiaction.LoadPreviousResultAction;
import com.melrelia.agnes.benchmark.guiaction.MainWindowActionReturn;
import com.melrelia.agnes.benchmark.guiaction.RunBenchmarkAction;
import com.melrelia.agnes.benchmark.guiaction.SubmitResultsAction;
import com.melrelia.agnes.benchmark.main.BenchmarkGui2;
import com.melrelia.agnes.benchmark.main.ErrorHandler;
import com.melrelia.agnes.benchmark.score.Scores;
import com.melrelia.agnes.benchmark.systeminfo.SystemInformation;
import com.melrelia.agnes.benchmark.tests.TestList;
import com.melrelia.agnes.benchmark.util.Constants;
import com.melrelia.agnes.benchmark.util.Utils;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SpringLayout;

public class MainWindow extends BaseWindow implements MainWindowActionReturn {
	
	/**
	 * Static and loaded once at class initialization, so the other windows reuse it for their own
	 * icons.
	 */
	public static ImageIcon HB_ICON = new ImageIcon(MainWindow.class.getResource("/com/melrelia/agnes/benchmark/img/favicon48.png"));

	public static final String SETTINGS = "license";
	public static final String DETAILS = "details";
	private static final String ABOUT = "About";
	private static final String SAVE = "Save";
	/**
	 * A single instance shared by every benchmark run started from this window.
	 */
	public static final Deoptimiser DEOPTIMISER = new Deoptimiser();
	public static final String CPU_SYSTEM_INFO = "cpuSystemInfo";
	public static final String GRAPHICS_SYSTEM_INFO = "graphicsSystemInfo";
	public static final String GRAPHICS_SYSTEM_V_INFO = "graphicsSystemVersionInfo";
	public static final String MEMORY_SYSTEM_INFO = "memorySystemInfo";
	public static final String SCREEN_SYSTEM_INFO = "screenSystemInfo";
	public static final String JAVA_SYSTEM_INFO = "javaSystemInfo";
	public static final String OS_SYSTEM_INFO = "osSystemInfo";
	public static final String RESULT_DATE = "resultDate";
	public static final String RESULT_DESCRIPTION = "resultDescription";
	public static final String RESULT_HEADLINE = "resultHeadline";
	public static final String RESULT_GAMING = "resultGaming";
	public static final String RESULT_OFFICE = "resultOffice";
	public static final String RESULT_MEDIA = "resultMedia";
	public static final String RESULT_CPU = "resultCpu";
	public static final String RESULT_GRAPHIC = "resultGraphic";
	public static final String RESULT_MEMORY = "resultMemory";
	public static final String FEEDBACK = "FEEDBACK";
	public static final String RUN = "run";
	/**
	 * Created along with the object, so the constructor can hand it to helpers before show fills
	 * it.
	 */
	private final JFrame frame = new JFrame("Headline Benchmark");
	private final SubmitResultsAction submitResultsAction;
	private static final String DEFAULT_DESCRIPTION = "Run the benchmark or load a previous result.";
	private  SystemInformation systemInfo;
	private final JTabbedPane tabs = new JTabbedPane();
	private TestList testResults;
	private final DecimalFormat decimalFormat = new DecimalFormat("#.00");
	/**
	 * The buttons that lock and unlock enable or disable together.
	 */
	private final LinkedList<JButton> buttons = new LinkedList<JButton>();
	
	private final MainWindowUtil util;
	public MainWindow(SystemInformation sysInfoInit){
		
		
		// From here on, errors reported through the benchmark's error handler are traced and shown
		// in a ReportErrorWindow.
		BenchmarkGui2.errorHandler.setErrorHandler(new ErrorWindowLauncher());
		systemInfo = sysInfoInit;
		// The description setter carries submit wording and is shared with SubmitResultsAction.
		TestListDescriptionSetterImpl descriptionSetter = new TestListDescriptionSetterImpl(frame, this, "Headline Benchmark | Submit Result", "Submit");
		submitResultsAction = new SubmitResultsAction(frame, this, descriptionSetter);
		util = new MainWindowUtil(this, frame);
		frame.setIconImage(HB_ICON.getImage());
	}

	public SystemInformation getSystemInfo(){
		return systemInfo;
	}

	@Override
	public void show(){
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		Container pane = frame.getContentPane();

		pane.setLayout(new SpringLayout());

		JPanel resultsPanel = new JPanel();
		JPanel resultFieldsPanel = new JPanel();
		JPanel resultButtonsPanel = new JPanel();

		JPanel systemInfoPanel = new JPanel();
		JPanel buttonPanel = new JPanel();

		tabs.addTab("System Information", systemInfoPanel);
		tabs.addTab("Benchmark Results", resultsPanel);

		pane.add(tabs);
		pane.add(buttonPanel);

		resultsPanel.setLayout(new SpringLayout());
		resultFieldsPanel.setLayout(new SpringLayout());
		resultButtonsPanel.setLayout(new SpringLayout());

		systemInfoPanel.setLayout(new SpringLayout());
		buttonPanel.setLayout(new SpringLayout());

		resultsPanel.add(resultFieldsPanel);
		resultsPanel.add(resultButtonsPanel);


		/*
		 * Set up the system information and result fields.
		 */
		String gpu = Constants.UNKNOWN.equals(systemInfo.getVideoCard()) ? "Unknown (To be determined...)" : systemInfo.getVideoCard();
		addRow(systemInfoPanel, "CPU :", systemInfo.getCpuName() + " (" + systemInfo.getCores() + " cores)", CPU_SYSTEM_INFO);
		addRow(systemInfoPanel, "Graphics :", gpu, GRAPHICS_SYSTEM_INFO);
		addRow(systemInfoPanel, "Graphics Version :", systemInfo.getVideoCardVersion(), GRAPHICS_SYSTEM_V_INFO);
		addRow(systemInfoPanel, "Memory :", systemInfo.getTotalPhysicalMemory() + 'B', MEMORY_SYSTEM_INFO);
		addRow(systemInfoPanel, "Screen: ", systemInfo.getScreenResolution(), SCREEN_SYSTEM_INFO);
		addRow(systemInfoPanel, "Java :", systemInfo.getJava(), JAVA_SYSTEM_INFO);
		addRow(systemInfoPanel, "OS :", systemInfo.getOs() + " (" + systemInfo.getOsArch() + ')', OS_SYSTEM_INFO);
		addRow(resultFieldsPanel, "Date :", "", RESULT_DATE);
		addRow(resultFieldsPanel, "Description :", DEFAULT_DESCRIPTION, RESULT_DESCRIPTION);
		// Spacer rows take no key, so setResults never touches them. Their spaces give the value
		// column some width while the scores are still empty.
		addRow(resultFieldsPanel, "", "                   ", null);
		addRow(resultFieldsPanel, "Headline :", "", RESULT_HEADLINE);
		addRow(resultFieldsPanel, "Gaming :", "", RESULT_GAMING);
		addRow(resultFieldsPanel, "Office :", "", RESULT_OFFICE);
		addRow(resultFieldsPanel, "Media creation :", "", RESULT_MEDIA);
		addRow(resultFieldsPanel, "", "                   ", null);
		addRow(resultFieldsPanel, "CPU score :", "", RESULT_CPU);
		addRow(resultFieldsPanel, "Graphic score :", "", RESULT_GRAPHIC);
		addRow(resultFieldsPanel, "Memory score :", "", RESULT_MEMORY);


		JButton run = new JButton("Run benchmark");
		JButton settings = new JButton("Settings");
		JButton feedback = new JButton("Feedback");
		JButton about = new JButton("About");
		JButton load = new JButton("Load previous");
		JButton submit = new JButton("Submit");
		final JLabel status = new JLabel("");
		JButton details = new JButton("Detailed results");

		// All seven buttons go in the list that lock and unlock iterate. A button left out would
		// stay clickable during a lock.
		buttons.addAll(Arrays.asList(
				new JButton[] { run, feedback, settings, about, load, submit, details }));

		settings.setActionCommand(SETTINGS);
		feedback.setActionCommand(FEEDBACK);
		about.setActionCommand(ABOUT);
		run.setActionCommand(RUN);

		ResultSelectionWindow selectResultWindow = new ResultSelectionWindow(frame, 1);
		// Load gets no action command, so its events carry the label "Load previous". That matches
		// no branch in actionPerformed, so only LoadPreviousResultAction reacts to it.
		load.addActionListener(new LoadPreviousResultAction(this, selectResultWindow));
		submit.addActionListener(getSubmitResultsAction());
		details.setActionCommand(DETAILS);
		run.addActionListener(new RunBenchmarkAction(frame, this, DEOPTIMISER, systemInfo));
		settings.addActionListener(this);
		feedback.addActionListener(this);
		about.addActionListener(this);
		load.addActionListener(this);
		details.addActionListener(this);

		buttonPanel.add(run);
		buttonPanel.add(load);
		buttonPanel.add(settings);
		buttonPanel.add(feedback);
		buttonPanel.add(about);

		resultButtonsPanel.add(status);
		resultButtonsPanel.add(submit);
		resultButtonsPanel.add(details);

		// The column and row counts must match the cells added. That means 5 buttons in one row, 7
		// system rows and 11 result rows of 2 cells each, and status, Submit and Details in one
		// row of 3.
		layoutPanel(buttonPanel, 5, 1);
		layoutPanel(pane, 1, 2);
		layoutPanel(systemInfoPanel, 2, 7);
		layoutPanel(resultFieldsPanel, 2, 11);
		layoutPanel(resultButtonsPanel, 3, 1);
		layoutPanel(resultsPanel, 1, 2);


		frame.pack();
		frame.setResizable(false);
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (SETTINGS.equals(e.getActionCommand())){
			new SettingsWindow(frame).show();
		}
		else if (DETAILS.equals(e.getActionCommand())) {
			// testResults stays null until setResults is first called, so the details dialog
			// cannot open before a run or load.
			if (testResults == null) {
				JOptionPane.showMessageDialog(frame, "No detailed results are available to display. Run the benchmark or load previous results first.");
			}
			else {
				new DetailedResultsWindow(testResults, frame).show();
			}
		}
		else if (ABOUT.equals(e.getActionCommand())) {
			new AboutWindow(null).show();
		}
		else if (SAVE.equals(e.getActionCommand())) {
			if (testResults == null || !testResults.isFreshData() || testResults.isSaved()) {
				JOptionPane.showMessageDialog(frame, "No fresh benchmark results available to save. Run the benchmark first.");
			}
			else {
				new SetResultDescriptionWindow(frame, testResults, "Headline Benchmark | Save Result", "Save").show();
				saveResult();
			}
		}
		else if (FEEDBACK.equals(e.getActionCommand())) {
			// No exception is passed, since feedback carries no error.
			new ReportErrorWindow(null, ErrorHandler.ErrorLevel.feedback, "User feedback", this.getClass(), null, ReportErrorWindow.WINDOW_TYPE_FEEDBACK).show();
		}
	}

	/**
	 * Saves testResults to disk.
	 */
	public void saveResult(){
		// Rewrites the whole save file, replacing any stored entry with the same result UUID. The
		// results are marked saved only once writing succeeds, and failures are reported as a
		// major error. Expects testResults to be set.
		util.saveResultImpl();
	}

	/**
	 * Ask the user to confirm if they want to preserve unsaved results. 
	 * @return true if the testResults have been adequately preserved.
	 */
	public boolean preserveUnsavedResult() {
		// Returns false only when the user picks Cancel or closes the prompt. Choosing Submit runs
		// the submit action first. The prompt appears only for fresh data; otherwise this returns
		// true without asking.
		return util.promptToSave();
	}

	/**
	 * Lock out user input
	 */
	public void lock(){
		for (JButton button : buttons) {
			button.setEnabled(false);
		}
	}

	public void unlock(){
		for (JButton button : buttons) {
			button.setEnabled(true);
		}
	}

	/**
	 * Set the test results from a currently or recently run benchmark. Also refresh other window components that need to dynamically display information about the current results.
	 */
	public void setResults(TestList testResultsIn){
		testResults = testResultsIn;
		// All seven displayed scores come from one Scores object computed over the new results.
		Scores scores = new Scores(testResults);
		// The keys are the same strings that show passed to addRow.
		fields.get(RESULT_DATE).setText("" + Utils.isoDate(new Date(testResults.getExecutionTime())));
		fields.get(RESULT_DESCRIPTION).setText("" + testResults.getDescription());
		// The format gives two decimals with no forced leading digit: 1234.5 shows as 1234.50 and
		// 0.5 as .50.
		fields.get(RESULT_HEADLINE).setText("" + format(scores.getGeneralCpi()));
		fields.get(RESULT_GAMING).setText("" + format(scores.getGamingCpi()));
		fields.get(RESULT_OFFICE).setText("" + format(scores.getOfficeCpi()));
		fields.get(RESULT_MEDIA).setText("" + format(scores.getMediaCreationCpi()));
		fields.get(RESULT_CPU).setText("" + format(scores.getCpuCpi()));
		fields.get(RESULT_GRAPHIC).setText("" + format(scores.getGpuCpi()));
		fields.get(RESULT_MEMORY).setText("" + format(scores.getMemCpi()));

		//Refresh the graphics fields from the system information.
		fields.get(GRAPHICS_SYSTEM_INFO).setText("" + systemInfo.getVideoCard());
		fields.get(GRAPHICS_SYSTEM_V_INFO).setText("" + systemInfo.getVideoCardVersion());

		// Index 1 is the Benchmark Results tab, the second tab added in show.
		tabs.setSelectedIndex(1);
		// Every result passed in is written straight to the save file. A result already in the
		// file replaces its stored entry by UUID rather than being added twice.
		saveResult();
	}

	private String format(double d) {
		return decimalFormat.format(d);
	}
	public TestList getTestResults(){
		return testResults;
	}

	public SubmitResultsAction getSubmitResultsAction() {
		return submitResultsAction;
	}
	
	@Override
	public void displayUserHint(String hint) {
		JOptionPane.showMessageDialog(frame, hint);
	}
}
