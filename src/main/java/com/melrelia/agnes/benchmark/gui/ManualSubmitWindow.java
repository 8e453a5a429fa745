/*
 * Shows a modal dialog telling the user to submit benchmark results by hand, with one of two
 * explanations picked by type, followed by a read-only text area holding the address and message.
 * The constructor only stores the inputs and creates the dialog. show() builds the content and
 * blocks until OK is pressed or the dialog is closed, because the dialog is application-modal.
 */
package com.melrelia.agnes.benchmark.gui;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;

public class ManualSubmitWindow extends BaseWindow {

    /**
     * These are the values for type. A type matching neither adds no explanation labels, which
     * leaves only the text area and the button.
     */
    public static final int MANUAL_SUBMIT = 0;

    public static final int URL_BAD = 1;

    private Frame parent;

    private int type;

    private String url;

    private String message;

    private JDialog frame;

    public ManualSubmitWindow(Frame parent, int type, String url, String message) {
        frame = new JDialog(parent, "Headline Benchmark | Submit error report", Dialog.ModalityType.APPLICATION_MODAL);
        this.parent = parent;
        this.type = type;
        this.url = url;
        this.message = message;
    }

    @Override
    public void show() {
        frame.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        frame.setIconImage(MainWindow.HB_ICON.getImage());
        Container contentPane = frame.getContentPane();
        contentPane.setLayout(new SpringLayout());

        if (type == MANUAL_SUBMIT) {
            contentPane.add(new JLabel("Headline Benchmark could not open a browser to submit the results for you."));
            contentPane.add(new JLabel("Please go to this address in a Web browser to submit your results."));
        } else if (type == URL_BAD) {
            contentPane.add(new JLabel("Headline Benchmark has detected that the data being submitted is malformed."));
            contentPane.add(new JLabel("Please go to this address in a Web browser to submit your results: www.results-portal.example/error"));
        }

        JTextArea textArea = new JTextArea(16, 74);
        JScrollPane scroll = new JScrollPane(textArea);
        textArea.setEditable(false);
        // The address comes first, then a blank line, then the message. Line wrap lets a long
        // single-line address wrap inside the 74 columns instead of scrolling sideways.
        textArea.setText(url + "\n\n" + message);
        textArea.setLineWrap(true);
        // Moving the caret to the start makes the scroll pane open at the top of the text.
        textArea.setCaretPosition(0);

        JButton buttonOk = new JButton("OK");
        buttonOk.setActionCommand("ok");
        buttonOk.addActionListener(this);

        contentPane.add(scroll);
        contentPane.add(buttonOk);

        // The 4 matches the four components added when type is one of the two known values.
        super.layoutPanel(contentPane, 1, 4);
        frame.pack();
        frame.setResizable(false);
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }

    /**
     * Only the OK button uses this listener, and disposing the dialog releases the modal block in
     * show().
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("ok")) {
            frame.dispose();
        }
    }

    /**
     * Demo entry point that opens the malformed-data variant with no parent frame.
     */
    public static void main(String[] args) {
        ManualSubmitWindow msw = new ManualSubmitWindow(null, ManualSubmitWindow.URL_BAD, "http://results-portal.example/error", "http://results-portal.example/put/some-benchmark-data-some-benchmark-data-some-benchmark-data-some-benchmark-data-some-benchmark-data-some-benchmark-data-some-benchmark-data-some-benchmark-data");
        msw.show();
    }
}
