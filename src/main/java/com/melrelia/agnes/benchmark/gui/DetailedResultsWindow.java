/*
 * Shows a modeless dialog that lists each test of one result set with its normalized score, plus
 * Bar and Line buttons that draw graphs comparing the set against earlier results. The constructor
 * builds the comparison library up front from three sources, in order: the bundled baselines
 * resource, the save file of past runs, and the baselines file chosen in Settings. The bundled
 * baselines also seed previousResults. The graphs compare against previousResults until the ">>"
 * button replaces it with the user's pick from the library.
 */
package com.melrelia.agnes.benchmark.gui;

import com.melrelia.agnes.benchmark.graph.GraphModel;
import com.melrelia.agnes.benchmark.graph.GraphRunner;
import com.melrelia.agnes.benchmark.graph.GraphScene;
import com.melrelia.agnes.benchmark.io.ResultsToUrl;
import com.melrelia.agnes.benchmark.main.Benchmark;
import com.melrelia.agnes.benchmark.main.ErrorHandler;
import com.melrelia.agnes.benchmark.tests.TestDefinition;
import com.melrelia.agnes.benchmark.tests.TestList;
import com.melrelia.agnes.benchmark.util.PreferencesReader;
import com.melrelia.agnes.benchmark.util.Utils;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SpringLayout;

public class DetailedResultsWindow extends BaseWindow {
	private JFrame parent;
	/**
	 * Everything the user may choose from, whereas previousResults holds only the subset being
	 * compared right now.
	 */
	private List<TestList> libraryOfPreviousResults = new LinkedList<TestList>();

	/**
	 * The graph buttons read this field when clicked, not when the rows are built, so a selection
	 * made with ">>" affects every graph opened after it.
	 */
	private List<TestList> previousResults = new LinkedList<TestList>();
	private TestList testList;
	
	private JButton loadBaselines;

	public DetailedResultsWindow(TestList testList, JFrame parent){
		this.testList = testList;
		this.parent = parent;
		// If the resource is absent, is is null. Try-with-resources skips closing a null resource,
		// but the first read then throws and the catch reports a minor error.
		InputStream is = this.getClass().getResourceAsStream("/com/melrelia/agnes/benchmark/text/baselines.txt");
		StringBuilder sb = new StringBuilder();
		try (is) {
			int r;
			while ( (r=is.read()) != -1 ){
				sb.append((char) r);
			}

			String baselines = sb.toString();
			// Removing carriage returns lets CRLF and LF text split the same way on newlines.
			// Split also drops trailing empty strings, so a final newline adds no entry.
			baselines = baselines.replace("\r", "");

			String[] resStrings = baselines.split("\\n");
			for (String resString : resStrings) {
				// Each line holds one encoded result, which is decoded and then deserialized. A
				// bad line throws out of the loop, so only the lines before it are kept.
				String serializedResult = ResultsToUrl.resultsFromString(resString);
				TestList res = TestList.deserialize(serializedResult);
				previousResults.add(res);
			}

		} catch (Exception e) {
			Benchmark.handleError(ErrorHandler.ErrorLevel.minor, "An error occurred while loading previous results. the file is corrupted.", DetailedResultsWindow.class, e);
		}
		// Runs even after a load failure, so the library still receives whatever baselines did
		// load, followed by the user's history.
		libraryOfPreviousResults.addAll(previousResults);
		File f = new File(PreferencesReader.INSTANCE.getSaveFile());
		if (f.exists()){
			List<TestList> history = Utils.getResultsFromFile(f);
			libraryOfPreviousResults.addAll(history);
		}
		// Then the results of the downloaded baselines file chosen in Settings, when there is one
		// (storing the settings with an empty field records the current folder).
		String baselinesFile = PreferencesReader.INSTANCE.getBaselinesFile();
		if (baselinesFile != null && new File(baselinesFile).isFile()) {
			libraryOfPreviousResults.addAll(Utils.getResultsFromFile(new File(baselinesFile)));
		}
	}

	@Override
	public void actionPerformed(ActionEvent event) {
	}

	/**
	 * All the clever GUI wizardry that makes the window show up and behave like it's supposed to.
	 */
	@Override
	public void show(){
		// Modeless, so the main window stays usable while this dialog is open. Each call builds a
		// new dialog.
		JDialog frame = new JDialog(parent, "Headline Benchmark | Detailed Results", Dialog.ModalityType.MODELESS);
		frame.setIconImage(MainWindow.HB_ICON.getImage());
		frame.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		Container pane = frame.getContentPane();
		pane.setLayout(new SpringLayout());
		
		int rows = 0;
		// Each test adds exactly four cells (label, score, Bar or blank, Line or blank), which
		// keeps the grid aligned.
		for (TestDefinition t : testList.getTestDefinitions()){
			addRow(pane, t.getTestDescription(), t);
			rows++;
		}

		final JLabel selectCompModel = new JLabel("Select comparison baselines :", JLabel.RIGHT);
		pane.add(selectCompModel);
		// Two blank labels pad the selector row to the same four cells as a test row.
		pane.add(new JLabel(""));
		pane.add(new JLabel(""));

		loadBaselines = new JButton(">>");
		pane.add(loadBaselines);
		loadBaselines.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// The returned list replaces previousResults outright rather than adding to it.
				ResultSelectionWindow window = new ResultSelectionWindow(parent, 4);
				previousResults = window.selectTestLists(libraryOfPreviousResults);
			}
		});

		// Four columns, and one row per test plus the selector row. With 3 tests that is 16 cells
		// in a 4 by 4 grid.
		layoutPanel(pane, 4, rows+1);

		frame.pack();
		frame.setResizable(false);
		frame.setLocationRelativeTo(parent);
		frame.setVisible(true);
	}

	private void addRow(Container pane, String test, final TestDefinition definition) {
		String cpi = definition.getNormalizedResultAsCpiString();
		JLabel desc = new JLabel(test + " :", JLabel.RIGHT);
		JLabel res = new JLabel(cpi);
		pane.add(desc);
		pane.add(res);
		// With no result array there is nothing to chart, so a blank label keeps the row at four
		// cells.
		if (definition.getResultArray() != null) {
			JButton bar = new JButton("Bar");
			pane.add(bar);
			bar.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// A fresh model on each click pairs this run with whatever previousResults
					// holds at that moment.
					GraphModel graphModel = new GraphModel(testList, previousResults);
					graphModel.setGraphType(GraphModel.GraphType.bar);
					GraphScene graphScene = new GraphScene(graphModel);
					new GraphRunner(graphScene).show(definition);
				}
			});
		}
		else {
			pane.add(new JLabel(""));
		}
		// A line needs more than two points. A 3-element result array gets both buttons; a
		// 2-element one gets only Bar.
		if (definition.getResultArray() != null && definition.getResultArray().length > 2) {
			JButton line = new JButton("Line");
			pane.add(line);
			line.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					GraphModel graphModel = new GraphModel(testList, previousResults);
					graphModel.setGraphType(GraphModel.GraphType.line);
					GraphScene graphScene = new GraphScene(graphModel);
					new GraphRunner(graphScene).show(definition);
				}
			});
		}
		else {
			pane.add(new JLabel(""));
		}
	}
}
