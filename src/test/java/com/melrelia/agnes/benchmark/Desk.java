package com.melrelia.agnes.benchmark;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import com.melrelia.agnes.benchmark.io.ResultsToUrl;
import com.melrelia.agnes.benchmark.tests.TestList;
import com.melrelia.agnes.benchmark.util.Utils;

/** A fresh home and preferences store for the benchmark, and its windows as a user meets them. */
public class Desk {

	/**
	 * Points user.home (save and trace files) and the Java preferences at a new folder. Call it
	 * before the benchmark's classes first read them.
	 */
	public static Path freshHome() throws IOException {
		Path home = Files.createTempDirectory("headline-home");
		// These properties apply to the whole JVM, so every later test in it shares this home.
		System.setProperty("user.home", home.toString());
		System.setProperty("java.util.prefs.userRoot", home.resolve("prefs").toString());
		return home;
	}

	/** The first bundled baseline, encoded as the program saves it: a line of a save file written here. */
	public static String savedLine() {
		// trim also removes a carriage return left by Windows line endings.
		return Utils.getMessageText("/com/melrelia/agnes/benchmark/text/baselines.txt", null).split("\n")[0].trim();
	}

	/** That baseline read back: a complete result. */
	public static TestList savedResult() throws Exception {
		return TestList.deserialize(ResultsToUrl.resultsFromString(savedLine()));
	}

	/** Waits up to a minute for a showing window whose title starts with the text. */
	public static Window window(String title) throws InterruptedException {
		return window(title, 60);
	}

	public static Window window(String title, int seconds) throws InterruptedException {
		// Polls every 50 ms, so seconds * 20 tries; 60 seconds is 1200 tries.
		for (int tries = 0; tries < seconds * 20; tries++) {
			for (Window window : Window.getWindows())
				if (window.isShowing() && title(window).startsWith(title))
					return window;
			Thread.sleep(50);
		}
		throw new AssertionError("No window " + title);
	}

	static String title(Window window) {
		// Other windows get an empty title, which only an empty prefix matches.
		return window instanceof JDialog ? ((JDialog) window).getTitle()
				: window instanceof JFrame ? ((JFrame) window).getTitle() : "";
	}

	/** The first component of the type inside the container that the test accepts, or null. */
	public static <T extends Component> T find(Container container, Class<T> type, Predicate<T> which) {
		// Depth first: a component is tested before anything inside it.
		for (Component component : container.getComponents()) {
			if (type.isInstance(component) && which.test(type.cast(component)))
				return type.cast(component);
			if (component instanceof Container) {
				T found = find((Container) component, type, which);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Clicks the button with the text on the Swing thread, without waiting for a dialog it opens. */
	public static void click(Container container, String text) {
		AbstractButton button = find(container, AbstractButton.class, b -> text.equals(b.getText()));
		if (button == null)
			throw new AssertionError("No button " + text);
		// invokeLater returns at once, so a modal dialog the click opens does not block the test
		// thread.
		SwingUtilities.invokeLater(button::doClick);
	}
}
