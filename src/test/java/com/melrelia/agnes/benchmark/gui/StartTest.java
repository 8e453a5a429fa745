/*
 * Drives a first start of BenchmarkGui2.main on a fresh home, clicking through each window as a
 * user would. The licence window must appear before any acceptance is stored, the tip window
 * follows, and the main window must then list this machine. Desk finds windows by title and
 * controls inside them, so each step waits on the window before it.
 */
package com.melrelia.agnes.benchmark.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JTextArea;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.melrelia.agnes.benchmark.Desk;
import com.melrelia.agnes.benchmark.main.BenchmarkGui2;
import com.melrelia.agnes.benchmark.util.PreferencesReader;

/** BenchmarkGui2.main as a user meets it on a first start. */
@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class StartTest {

	@BeforeAll
	static void home() throws Exception {
		// Gives every test a home with no stored preferences, so the licence window and the first
		// tip appear.
		Desk.freshHome();
	}

	@Test
	void theTermsOfUseThenTheTipOfTheDayThenTheMainWindowWithThisMachine() throws Exception {
		// main runs on its own daemon thread because the test thread has to click through the
		// dialogs it opens, and the daemon flag keeps a still-open window from holding the JVM up.
		Thread start = new Thread(() -> BenchmarkGui2.main(new String[0]));
		start.setDaemon(true);
		start.start();

		Window terms = Desk.window("Accept license and terms of use");
		assertNotNull(Desk.find(terms, JTextArea.class, text -> text.getText().startsWith("Headline Benchmark - terms of use")));
		// Acceptance is stored only by the click below, so it must still be false while the terms
		// are on screen.
		assertFalse(PreferencesReader.INSTANCE.isLicenseAccepted());
		Desk.click(terms, "Accept terms of use");

		Window tip = Desk.window("Tip of the day | Close other programs");
		Desk.click(tip, "OK");

		Window main = Desk.window("Headline Benchmark");
		// Once the main window is up, the click has been saved and the tip counter has moved from
		// the first tip on to 1.
		assertTrue(PreferencesReader.INSTANCE.isLicenseAccepted());
		assertEquals(1, PreferencesReader.INSTANCE.getTipNumber());
		// The labels describe this machine: core count, memory such as "15.6GB", the running Java
		// version and a Linux operating system.
		assertNotNull(Desk.find(main, JLabel.class, label -> label.getText().endsWith(" cores)")));
		assertNotNull(Desk.find(main, JLabel.class, label -> label.getText().matches("[0-9.]+GB")));
		assertNotNull(Desk.find(main, JLabel.class, label -> label.getText().equals(System.getProperty("java.version"))));
		assertNotNull(Desk.find(main, JLabel.class, label -> label.getText().startsWith("Linux (")));
	}
}
