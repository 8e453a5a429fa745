/*
 * Builds a modal settings dialog for four preferences: autosave location, baselines location,
 * license and system ID. Each value sits in a read-only text field beside a Change button. show
 * fills the fields from PreferencesReader through setFields and enables the buttons only when the
 * preferences backing store is available. A Change click opens ChangeSettingWindow with that row's
 * SettingsInfo, which holds the same text field object, and then storeFields writes all four field
 * values back to PreferencesReader.
 */
package com.melrelia.agnes.benchmark.gui;

import com.melrelia.agnes.benchmark.util.PreferencesReader;
import com.melrelia.agnes.benchmark.util.Utils;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

public class SettingsWindow extends BaseWindow {

	/**
	 * Describes one setting to ChangeSettingWindow: its label, the text of its value-producing
	 * button, an input check, a way to produce a value, help text, and the text field and frame it
	 * belongs to.
	 */
	public static interface SettingsInfo {

		String getFieldName();
		String getBrowseButtonText();
		boolean validate(String input);
		String browse();
		String getHelp();
		JTextField getField();
		Frame getParent();

	}

	/**
	 * Opens the change window for one setting, then saves every field, not only the edited one,
	 * because storeFields writes all four preferences each time.
	 */
	public class SetDetailActionListener implements ActionListener {

		private SettingsInfo info;

		public SetDetailActionListener(SettingsInfo info) {
			this.info = info;
		}

		public void actionPerformed(ActionEvent e) {
			ChangeSettingWindow csw = new ChangeSettingWindow(info);
			csw.show();
			storeFields();
		}

	}

	private final JButton autosaveButton = new JButton("Change");
	private final JButton baselineButton = new JButton("Change");
	private final JButton licenseButton = new JButton("Change");
	private final JButton systemIdButton = new JButton("Change");

	private JFrame parent;
	
	private final JTextField autosave = new JTextField(40);
	private final JTextField baseline = new JTextField(40);
	private final JTextField license = new JTextField(40);
	private final JTextField systemId = new JTextField(40);
	
	public SettingsWindow(JFrame parent) {
		this.parent = parent;

		autosaveButton.addActionListener(new SetDetailActionListener(new AutosaveSettingsInfo(parent, autosave)));
		baselineButton.addActionListener(new SetDetailActionListener(new BaselineSettingsInfo(parent, baseline)));
		licenseButton.addActionListener(new SetDetailActionListener(new LicenseSettingsInfo(parent, license)));
		// Listeners are attached once here rather than in show, so reopening the dialog does not
		// stack duplicate handlers on the reused buttons.
		systemIdButton.addActionListener(new SetDetailActionListener(new SystemIdSettingsInfo(parent, systemId)));
		
		// Settings are modified using the change settings window, so make these uneditable 
		autosave.setEditable(false);
		baseline.setEditable(false);
		license.setEditable(false);
		systemId.setEditable(false);
	}

	public void actionPerformed(ActionEvent event) {}
	
	public void show() {

		// Create and set up the window
		final JDialog settings = new JDialog(parent, "Headline Benchmark | Settings", Dialog.ModalityType.APPLICATION_MODAL);
		// Application-modal, so the setVisible call at the end blocks until the dialog closes; a
		// new dialog is built on every show call.
		settings.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		settings.setIconImage(MainWindow.HB_ICON.getImage());

		Container contentPane = settings.getContentPane();
		contentPane.setLayout(new SpringLayout());
		
		setFields();
		
		boolean backingStoreIsAvailable = PreferencesReader.INSTANCE.backingStoreIsAvailable();
		
		// Without a backing store the buttons are disabled, and since the fields are not editable
		// the dialog becomes read-only.
		autosaveButton.setEnabled(backingStoreIsAvailable);
		baselineButton.setEnabled(backingStoreIsAvailable);
		licenseButton.setEnabled(backingStoreIsAvailable);
		systemIdButton.setEnabled(backingStoreIsAvailable);
		
		// Added as label, field, button for each setting, twelve components in all, matching the
		// counts passed to layoutPanel below.
		contentPane.add(new JLabel("Autosave location:", JLabel.RIGHT));
		contentPane.add(autosave);
		contentPane.add(autosaveButton);
		contentPane.add(new JLabel("Downloaded baselines location:", JLabel.RIGHT));
		contentPane.add(baseline);
		contentPane.add(baselineButton);
		contentPane.add(new JLabel("License:", JLabel.RIGHT));
		contentPane.add(license);
		contentPane.add(licenseButton);
		contentPane.add(new JLabel("System ID:", JLabel.RIGHT));
		contentPane.add(systemId);
		contentPane.add(systemIdButton);
		
		layoutPanel(contentPane, 3, 4);
		
		settings.pack();
		settings.setResizable(false);
		settings.setLocationRelativeTo(parent);
		
		// Display the window.
		settings.setVisible(true);
	}

	/**
	 * Copies the stored preferences into the fields; storeFields later compares the license and
	 * system ID texts to OS_STORE_NOT_AVAILABLE before saving them back.
	 */
	public void setFields() {
		autosave.setText(PreferencesReader.INSTANCE.getSaveFile());
		baseline.setText(PreferencesReader.INSTANCE.getBaselinesFile());
		license.setText(PreferencesReader.INSTANCE.getLicense2());
		systemId.setText(PreferencesReader.INSTANCE.getSystemId2());
	}

	public void storeFields() {
		PreferencesReader.INSTANCE.setSaveFile(new File(autosave.getText()));
		PreferencesReader.INSTANCE.setBaselinesFile(new File(baseline.getText()));
		
		// If backing store is not available, don't call setLicense or setSystemId,
		// otherwise an exception message will pop up twice (once from license field,
		// once from system ID field).
		
		if (!PreferencesReader.OS_STORE_NOT_AVAILABLE.equals(license.getText()))
		try {
			PreferencesReader.INSTANCE.setLicense(license.getText());
		}
		catch(PreferencesReader.BackingStoreNotAvailableException bsnae) {
			bsnae.popupWarning();
		}
		
		if (!PreferencesReader.OS_STORE_NOT_AVAILABLE.equals(systemId.getText()))
		try {
			PreferencesReader.INSTANCE.setSystemId(systemId.getText());
		}
		catch(PreferencesReader.BackingStoreNotAvailableException bsnae) {
			bsnae.popupWarning();
		}
		
		// Re-reads the system ID after saving so the field shows what getSystemId2 now reports.
		systemId.setText(PreferencesReader.INSTANCE.getSystemId2());
	}


	/**
	 * Opens the dialog on its own with no owner frame, after applying the platform look and feel.
	 */
	public static void main(String[] args) {
		Utils.setPlatformLaf();
		new SettingsWindow(null).show();
	}

}
