/*
 * Builds an error-report or feedback dialog and, on submit, sends the report as HTTP GET
 * parameters. The constructor sets the context text, the comment limit and the trace height
 * according to whether a Throwable was given. show() lays out the labels, a read-only stack trace
 * and an editable comment box. actionPerformed checks the comment length, collects the parameters
 * and sends them. The dialog is modeless, so show() returns at once and sending happens later from
 * the button handler.
 */
package com.melrelia.agnes.benchmark.gui;

import com.melrelia.agnes.benchmark.main.ErrorHandler;
import com.melrelia.agnes.benchmark.util.Constants;
import com.melrelia.agnes.benchmark.util.PreferencesReader;
import com.melrelia.agnes.benchmark.util.Utils;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;

public class ReportErrorWindow extends BaseWindow {

    private final ErrorHandler.ErrorLevel errorLevel;
    private int windowType;
    private final String context;
    private final Class<?> contextClass;
    private final Throwable error;

    private JDialog frame;
    private JTextArea userDescription;

    /**
     * Both arrays are indexed by windowType, so it must be WINDOW_TYPE_ERROR or
     * WINDOW_TYPE_FEEDBACK.
     */
    private static final String[] TITLES = {"Headline Benchmark | Submit error report", "Headline Benchmark | Send feedback"};
    private static final String[] SUBMIT_NAMES = {"Submit error report", "Send feedback"};

    public static final int WINDOW_TYPE_ERROR = 0;
    public static final int WINDOW_TYPE_FEEDBACK = 1;

    private int userCommentMax;
    private int stackTraceLines;


    public ReportErrorWindow(Frame parent, ErrorHandler.ErrorLevel errorLevel, String context, Class<?> contextClass, Throwable error, int windowType) {
        this.errorLevel = errorLevel;
        this.windowType = windowType;
        // The exception message is appended in brackets, so context "This went wrong." with
        // message "boom" becomes "This went wrong. (boom)". With no error, the context is kept as
        // given.
        String errorMessage = error == null ? "" : " (" + error.getMessage() + ')';
        this.context = context + errorMessage;
        this.contextClass = contextClass;
        this.error = error;
        // Without an error, the comment box allows 1400 characters and the trace area shrinks to
        // one row. With an error, the limit is 400 and the trace gets 16 rows.
        userCommentMax = error == null ? 1400 : 400;
        this.frame = new JDialog(parent, TITLES[windowType], Dialog.ModalityType.MODELESS);
        stackTraceLines = error == null ? 1 : 16;
    }

    @Override
    public void show() {
        frame.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        frame.setIconImage(MainWindow.HB_ICON.getImage());
        Container contentPane = frame.getContentPane();
        contentPane.setLayout(new SpringLayout());

        JLabel errorLevelDescription = null;
        JLabel contextDescription = null;
        JLabel contextClassDescription = null;
        if (windowType == WINDOW_TYPE_ERROR) {
            errorLevelDescription = new JLabel("Headline Benchmark has detected a " + (errorLevel.toString() + " error:"));
            contextDescription = new JLabel('"' + context + '"');
            // contextClass and errorLevel are dereferenced here and again in actionPerformed for
            // both window types, so neither may be null.
            contextClassDescription = new JLabel("In class: " + contextClass.getName());
        } else {
            errorLevelDescription = new JLabel("Send feedback to www.results-portal.example.");
            contextDescription = new JLabel("Your input is highly appreciated!");
            contextClassDescription = new JLabel("");
        }

        JTextArea textArea = new JTextArea(stackTraceLines, 74);
        JScrollPane scroll = new JScrollPane(textArea);
        textArea.setEditable(false);
        // errorText returns a single placeholder line when error is null, which is why one row is
        // enough in that case.
        textArea.setText(errorText(error));
        textArea.setLineWrap(false);
        textArea.setCaretPosition(0);

        userDescription = new JTextArea(5, 74);
        JScrollPane scroll2 = new JScrollPane(userDescription);
        userDescription.setEditable(true);
        if (windowType == WINDOW_TYPE_ERROR) {
            // The prompt is real text in the box. It counts toward the limit, and it is sent as
            // the description if the user leaves it unchanged.
            userDescription.setText("Add any additional details here (max " + userCommentMax + " characters).");
        } else {
            userDescription.setText("Add feedback here (max " + userCommentMax + " characters).");
        }
        userDescription.setLineWrap(true);
        userDescription.setCaretPosition(0);

        JButton cancelButton = new JButton("Cancel");
        cancelButton.setActionCommand("cancel");
        cancelButton.addActionListener(this);

        JButton okButton = new JButton(SUBMIT_NAMES[windowType]);
        okButton.setActionCommand("ok");
        okButton.addActionListener(this);

        contentPane.add(errorLevelDescription);
        contentPane.add(contextDescription);
        contentPane.add(contextClassDescription);
        contentPane.add(scroll);
        contentPane.add(scroll2);
        contentPane.add(cancelButton);
        contentPane.add(okButton);

        super.layoutPanel(contentPane, 1, 7);
        frame.pack();
        frame.setResizable(false);
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }

    /**
     * Joins each stack frame's toString with a newline, without the exception type or message (the
     * message travels in context). The result is then cut to 1200 characters: for example, 30
     * frames of 60 characters make 1800, and the first 1200 are kept.
     */
    private String errorText(Throwable e) {
        if (e == null) {
            return "(No system error detected.)";
        } else {
            StringBuilder sb = new StringBuilder();
            StackTraceElement[] ste = e.getStackTrace();
            for (StackTraceElement element : ste) {
                sb.append(element.toString()).append('\n');
            }
            String text = sb.toString();
            // Crop text to at most 1200 characters.
            return text.substring(0, text.length() > 1200 ? 1200 : text.length());
        }
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("ok")) {
            // When the comment is over the limit, the user is told its current length and the
            // dialog stays open for editing; nothing is sent.
            if (userDescription.getText().length() > userCommentMax) {
                JOptionPane.showMessageDialog(frame, "User comment too long (max=" + userCommentMax + "): " + userDescription.getText().length());
                return;
            }
            // TreeMap keeps the parameters sorted by key. The stack trace is rebuilt from error,
            // so it matches what the text area shows.
            TreeMap params = new TreeMap();
            params.put("errorLevel", errorLevel.toString());
            params.put("context", context);
            params.put("contextClass", contextClass.getName());
            params.put("stackTrace", errorText(error));
            params.put("userDescription", userDescription.getText());
            // The localhost preference switches the target to Constants.TEST_URL instead of the
            // public server.
            String server = PreferencesReader.INSTANCE.getRunOnLocalhost() ? Constants.TEST_URL : "http://results-portal.example";
            Utils.submitHttpGet(server + "/error-rpt", params);
            frame.dispose();
        }
        if (e.getActionCommand().equals("cancel")) {
            frame.dispose();
        }
    }

    /**
     * Demo entry point that sets the platform look and feel, provokes a failure through
     * Utils.deepFail and shows the caught Throwable in an error report.
     */
    public static void main(String[] args) {
        Utils.setPlatformLaf();
        Throwable t = null;
        try {
            Utils.deepFail();
        } catch (Throwable throwable) {
            t = throwable;
            ReportErrorWindow eew = new ReportErrorWindow(null, ErrorHandler.ErrorLevel.minor, "This went wrong.", ReportErrorWindow.class, t, ReportErrorWindow.WINDOW_TYPE_ERROR);
            eew.show();
        }
    }
}
