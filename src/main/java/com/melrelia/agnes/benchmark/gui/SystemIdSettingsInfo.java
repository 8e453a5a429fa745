/*
 * Supplies the System ID setting to the change window: input is accepted only if it parses as a
 * UUID, and the button produces a fresh random UUID string.
 */
package com.melrelia.agnes.benchmark.gui;

import java.awt.Frame;
import java.util.UUID;

import javax.swing.JTextField;

public class SystemIdSettingsInfo implements SettingsWindow.SettingsInfo {

	private Frame parent;
	private JTextField field;

	public SystemIdSettingsInfo(Frame parent, JTextField field) {
		this.parent = parent;
		this.field = field;
	}

	public String getFieldName() {
		return "System ID";
	}

	public String getBrowseButtonText() {
		return "Generate new random system ID";
	}

	public boolean validate(String input) {

		// UUID.fromString throws on malformed text and on null; catching Throwable turns both into
		// false, so "abc" is rejected while a canonical 36-character UUID passes.
		try {
			UUID.fromString(input);
			return true;
		}
		catch(Throwable t) {
			return false;
		}
	}

	public String browse() {
		return UUID.randomUUID().toString();
	}

	public String getHelp() {
		return "Set a unique random identifier for your system.\n" +
			   "Leave this setting at default as it is just a random value.\n" +
			   "If you reinstall Headline Benchmark, you can manually\n" +
			   "set this field to a previous value. Headline Benchmark\n" +
			   "will then consider the results as coming from the same\n" +
			   "system as identified by the previous value.";
	}

	public JTextField getField() {
		return field;
	}

	public Frame getParent() {
		return parent;
	}
	
}
