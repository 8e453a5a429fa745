/*
 * Shows an application-modal dialog with the bundled license text and Accept and Decline buttons,
 * and stores the user's choice in the preferences. Accepting closes the dialog. Declining records
 * the refusal and ends the process with status 0. By default the close box does nothing, so one of
 * the two buttons must be pressed.
 */
package com.melrelia.agnes.benchmark.gui;

import com.melrelia.agnes.benchmark.util.PreferencesReader;
import com.melrelia.agnes.benchmark.util.Utils;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;

/**
 * This window is shown in place of the actual application window until the user
 * clicks to say they accept the license for using the benchmark.
 */
public class LicenseAcceptedWindow extends BaseWindow {

    private Frame parent;
    private JDialog frame = new JDialog(this.parent,
	    "Accept license and terms of use",
	    Dialog.ModalityType.APPLICATION_MODAL);
    private final String licenseText;
    /**
     * Applied in show. The second constructor lets the caller pick any other JDialog close
     * operation.
     */
    private int closeBehavior = JDialog.DO_NOTHING_ON_CLOSE;

    public LicenseAcceptedWindow(Frame parent) {
	super();
	this.parent = parent;
	licenseText = Utils
		.getMessageText(
			"/com/melrelia/agnes/benchmark/text/license.txt",
			"License could not load. \r\n"
				+ "See www.product-site.example/license.txt online for license conditions.");
    }

    public LicenseAcceptedWindow(Frame parent, int closeBehavior) {
	this(parent);
	this.closeBehavior = closeBehavior;
    }

    @Override
    public void show() {
	frame.setDefaultCloseOperation(closeBehavior);
	frame.setIconImage(MainWindow.HB_ICON.getImage());
	Container pane = frame.getContentPane();
	pane.setLayout(new SpringLayout());

	JTextArea textArea = new JTextArea(12, 80);
	JScrollPane textScrollPane = new JScrollPane(textArea);
	textArea.setEditable(false);
	textArea.setText(licenseText);
	// Moves the caret to the start so the scroll pane opens at the top of the text.
	textArea.setCaretPosition(0);

	JButton accept = new JButton("Accept terms of use");
	JButton decline = new JButton("Decline");

	accept.setActionCommand("accept");
	decline.setActionCommand("decline");
	accept.addActionListener(this);
	decline.addActionListener(this);

	pane.add(textScrollPane);
	pane.add(accept);
	pane.add(decline);

	// One column of three cells: the text, then Accept, then Decline.
	layoutPanel(pane, 1, 3);
	frame.pack();
	frame.setResizable(false);
	frame.setLocationRelativeTo(null);
	// Because the dialog is application-modal, this call blocks until it is disposed.
	frame.setVisible(true);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
	if (e.getActionCommand().equals("accept")) {
	    try {
		PreferencesReader.INSTANCE.setLicenseAccepted(true);
	    } catch (PreferencesReader.BackingStoreNotAvailableException e1) {
		// A failed write only shows a warning; the dialog is disposed either way.
		e1.popupWarning();
	    }
	    frame.dispose();
	} else if (e.getActionCommand().equals("decline")) {
	    try {
		PreferencesReader.INSTANCE.setLicenseAccepted(false);
	    } catch (PreferencesReader.BackingStoreNotAvailableException e1) {
		e1.popupWarning();
	    }
	    // Exits even when storing the refusal failed.
	    System.exit(0);
	}
    }

    /**
     * For testing the window
     */
    public static void main(String[] args) {
	new LicenseAcceptedWindow(null).show();
    }
}
