/*
 * Gives the settings window what it needs for the license key row: the label, help text, text
 * field and owning frame, a validity check, and a button that fills in a newly generated trial key
 * instead of browsing for a file.
 */
package com.melrelia.agnes.benchmark.gui;

import com.melrelia.agnes.benchmark.license.LicenseGenerator;

import java.awt.Frame;

import javax.swing.JTextField;

public class LicenseSettingsInfo implements SettingsWindow.SettingsInfo {

	private Frame parent;
	private JTextField field;

	public LicenseSettingsInfo(Frame parent, JTextField field) {
		this.parent = parent;
		this.field = field;
	}

	@Override
	public String getFieldName() {
		return "License";
	}

	@Override
	public String getBrowseButtonText() {
		return "Generate new random license key";
	}

	@Override
	public boolean validate(String fieldContent) {
		return LicenseGenerator.isValidLicense(fieldContent);
	}

	@Override
	public String browse() {
		// Each press yields a new trial key. Keys typed by hand are accepted only if validate
		// approves them.
		return LicenseGenerator.generateLicense(LicenseGenerator.LicenseType.trial);
	}

	@Override
	public String getHelp() {
		return "Set the license key for your Headline Benchmark installation.\n"
				+ "You can share the same license key between several systems\n"
				+ "So that you can easily associate results with your online\n" + "identity.";
	}

	@Override
	public JTextField getField() {
		return field;
	}
	
	@Override
	public Frame getParent() {
		return parent;
	}

}
