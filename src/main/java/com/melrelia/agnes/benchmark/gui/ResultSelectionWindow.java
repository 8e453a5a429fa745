/*
 * Lets the user tick saved benchmark results in a modal dialog and returns the ticked ones. The
 * constructor builds the fixed frame once: a score selector, a scrollable results panel, and OK
 * and Cancel buttons. selectTestLists stores the candidates and calls show(), which fills the
 * panel with one group of rows per result and blocks until the dialog is disposed. The ticked
 * checkboxes are then read and testListInfos is cleared. OK is enabled only while between one and
 * howManyCanBeSelected results are ticked, and the score chosen in the combo box rescales every
 * result's bar.
 */
package com.melrelia.agnes.benchmark.gui;

import com.melrelia.agnes.benchmark.guiaction.SavedResultSelector;
import com.melrelia.agnes.benchmark.score.Scores;
import com.melrelia.agnes.benchmark.systeminfo.SystemInformation;
import com.melrelia.agnes.benchmark.tests.TestList;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SpringLayout;

public class ResultSelectionWindow extends BaseWindow implements SavedResultSelector {

    private int howManyCanBeSelected;

    private final JDialog frame;

    private List<TestList> availableTestLists;

    /**
     * Holds one entry per result shown. show() fills it and the end of selectTestLists empties it,
     * so it holds entries only while the dialog is open or being read.
     */
    private final LinkedList<TestListInfo> testListInfos = new LinkedList<TestListInfo>();

    private final JPanel resultsPanel;

    private final JButton accept;

    /**
     * Counts the ticked boxes, changing by one on each checkbox click, and is reset at the start
     * of each selection.
     */
    private int selectionCounter = 0;

    public ResultSelectionWindow(Frame parent, int howManyCanBeSelected) {
        this.howManyCanBeSelected = howManyCanBeSelected;
        frame = new JDialog(parent, "Headline Benchmark | Select Results", Dialog.ModalityType.APPLICATION_MODAL);
        frame.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        frame.setIconImage(MainWindow.HB_ICON.getImage());
        Container contentPane = frame.getContentPane();
        contentPane.setLayout(new SpringLayout());

        // Choosing a score name redraws all bars for that score across the current rows.
        final JComboBox list = new JComboBox(Scores.scoreNames);
        list.addActionListener(
                        new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                setProgressBars((String)list.getSelectedItem(), testListInfos);
                            }
                        }
                    );
        contentPane.add(list);

        resultsPanel = new JPanel();
        JScrollPane scrollPane = new JScrollPane(resultsPanel);
        scrollPane.setPreferredSize(new Dimension(500, 400));
        accept = new JButton("OK");
        // OK starts disabled because nothing is ticked yet; counter() enables it.
        accept.setEnabled(false);
        JButton cancel = new JButton("Cancel");
        accept.setActionCommand("ok");
        cancel.setActionCommand("cancel");
        accept.addActionListener(this);
        cancel.addActionListener(this);
        contentPane.add(scrollPane);
        contentPane.add(accept);
        contentPane.add(cancel);
        super.layoutPanel(contentPane, 1, 4);
        frame.pack();
        frame.setResizable(false);
        frame.setLocationRelativeTo(null);
    }

    @Override
    public void show() {
        SpringLayout layout = new SpringLayout();
        resultsPanel.setLayout(layout);
        // Clears rows left from an earlier call before the new ones are added.
        resultsPanel.removeAll();

        for (final TestList testList : availableTestLists) {
            Scores score = new Scores(testList);
            final SystemInformation systemInfo = testList.getSystemInfo();

            final JCheckBox testListCheckBox = new JCheckBox(testList.getDescription(), false);
            testListCheckBox.addActionListener(
                    new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            boolean state = testListCheckBox.isSelected();
                            counter(state);
                        }
                    }
            );
            // Memory is shown as the raw value followed by B.
            JLabel systemCpuInfo = new JLabel(systemInfo.getCpuName() + " (" + systemInfo.getCores() + " cores), " + systemInfo.getTotalPhysicalMemory() + 'B');
            JLabel systemGpuInfo = new JLabel(systemInfo.getVideoCard());
            JProgressBar scoreProgressBar = new JProgressBar(0, 100);

            resultsPanel.add(testListCheckBox);
            resultsPanel.add(systemCpuInfo);
            resultsPanel.add(systemGpuInfo);
            resultsPanel.add(scoreProgressBar);

            testListInfos.add(new TestListInfo(testListCheckBox, scoreProgressBar, testList, score));
        }
        // The count passed equals the four components added per result.
        super.layoutPanel(resultsPanel, 1, 4 * (availableTestLists.size()));
        // The bars start on the CPU Performance score, and the combo box changes them later.
        setProgressBars("CPU Performance", testListInfos);
        resultsPanel.revalidate();
        frame.repaint();
        // The dialog is modal, so this call blocks until OK, Cancel or the close box disposes the
        // frame.
        frame.setVisible(true);
    }

    /**
     * Adjusts the tick count by one and enables OK only when the count is between 1 and
     * howManyCanBeSelected. For example, with a limit of 2, ticking three results gives 3 and
     * disables OK, and unticking one brings the count back to 2 and re-enables it.
     */
    private int counter(boolean positive) {
        selectionCounter = positive ? selectionCounter + 1 : selectionCounter - 1;
        if (selectionCounter > 0 && selectionCounter <= howManyCanBeSelected) {
            accept.setEnabled(true);
        } else {
            accept.setEnabled(false);
        }
        return selectionCounter;
    }

    /**
     * Scales each row's score for scoreName to the range 0 to 100, between the lowest and highest
     * scores across the rows: scores 50, 75 and 100 give bars of 0, 50 and 100. When every score
     * is equal, including when there is a single row, the range is 0. The division then gives NaN
     * and the cast sets the bar to 0.
     */
    private void setProgressBars(String scoreName, LinkedList<TestListInfo> testListInfos) {
        double minScore = Double.MAX_VALUE;
        double maxScore = Double.MIN_VALUE;
        for (TestListInfo tli : testListInfos) {
            minScore = (tli.score.getScoreByName(scoreName) < minScore) ? tli.score.getScoreByName(scoreName) : minScore;
            maxScore = (tli.score.getScoreByName(scoreName) > maxScore) ? tli.score.getScoreByName(scoreName) : maxScore;
        }
        double scoreRange = maxScore - minScore;
        for (TestListInfo tli : testListInfos) {
            double relativeScore = (tli.score.getScoreByName(scoreName) - minScore) / scoreRange * 100;
            tli.progressBar.setValue((int)relativeScore);
        }
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("ok")) {
            frame.dispose();
        } else if (e.getActionCommand().equals("cancel")) {
            for (TestListInfo testListInfo : testListInfos) {
                testListInfo.checkBox.setSelected(false);   // Deselect so that no results are returned on cancel.
            }
            frame.dispose();
        }
    }

    /**
     * Returns the ticked results once the modal dialog closes; an empty list after Cancel or
     * closing with nothing ticked, or with more ticked than OK allows.
     */
    public List<TestList> selectTestLists(List<TestList> availableTestLists) {
        // Resets the count and the OK state because the same dialog object is reused across calls
        // while its rows are rebuilt.
        selectionCounter = 0;
        accept.setEnabled(false);

        this.availableTestLists = availableTestLists;
        show();
        LinkedList<TestList> resultsToRet = new LinkedList<TestList>();
        for (TestListInfo testListInfo : testListInfos) {
            if (testListInfo.checkBox.isSelected() && accept.isEnabled()) {
                resultsToRet.add(testListInfo.testList);
            }
        }
        // Clearing here keeps the next call's rows from being mixed with these.
        testListInfos.clear();
        return resultsToRet;
    }

    /**
     * Ties a row's checkbox and bar to the result and its computed Scores, so that reading
     * selections and rescaling bars can find them.
     */
    private static class TestListInfo {
        public final JCheckBox checkBox;
        public final JProgressBar progressBar;
        public final TestList testList;
        public final Scores score;

        private TestListInfo(JCheckBox checkBox, JProgressBar progressBar, TestList testList, Scores score) {
            this.checkBox = checkBox;
            this.progressBar = progressBar;
            this.testList = testList;
            this.score = score;
        }
    }

}
