/*
 * Starts Game.main on a daemon thread with standard output captured, waits until a population
 * report shows spawning is done, then sends typed keys through the game's event queue. Each key is
 * checked by polling the game state it should change. Zoom, speed and turbo are tested first, then
 * a snapshot written to a file, then a snapshot whose target is a directory, which must be
 * reported without stopping game time. The game thread is left running, and the class timeout
 * bounds every wait.
 */
package com.melrelia.agnes.vangard.core;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;


/** Game.main as a player starts it, under a display; its loop runs until the test JVM ends. */
@Timeout(value = 240, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class GameTest {

	/**
	 * Polls every 50 ms and has no limit of its own. Only the class timeout ends a wait that never
	 * succeeds.
	 */
	static void await(BooleanSupplier condition) throws InterruptedException {
		while (!condition.getAsBoolean())
			Thread.sleep(50);
	}

	static void key(String key) {
		// Sends a typed-key event through Game.eventQueue, the same path a key press in the window
		// takes.
		Game.eventQueue.onEvent(new Renderer.UiEvent(EventQueue.TYPED, key));
	}

	@Test
	void theGameStartsSpawnsAndTurnsAndAnswersItsKeys() throws Exception {
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Console output is redirected with autoflush so the waits see each line as it is printed.
		// The finally block puts the real console back.
		System.setOut(new PrintStream(out, true));
		try {
			Thread game = new Thread(() -> {
				try {
					Game.main(new String[0]);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			// A daemon thread, so the game loop, which never returns, does not keep the JVM alive.
			game.setDaemon(true);
			game.start();
			await(() -> out.toString().contains("Humans: "));
			playing(out);
		} finally {
			System.setOut(console);
		}
	}

	void playing(ByteArrayOutputStream console) throws Exception {
		String out = console.toString();
		assertTrue(out.contains("\n0 ... Market"));
		assertTrue(out.contains("Spawning took "));
		assertNotNull(Game.player.getZone());
		assertTrue(out.matches("(?s).*Humans: [1-9][0-9]+, .*"));

		key("+");
		// "+" raises zoom above 10.5 and "-" lowers it below.
		await(() -> Game.zoom > 10.5);
		key("-");
		await(() -> Game.zoom < 10.5);
		key("]");
		await(() -> Game.getSpeed() > 1);
		// The pause leaves the faster speed running for a while before "[" brings it back to 1.
		Thread.sleep(300);
		key("[");
		await(() -> Game.getSpeed() == 1);

		key("t");
		await(() -> Game.turbo);
		double start = Game.player.world.calendar.getTime();
		// Calendar time is in milliseconds, so 8 × 3600000 is eight hours of game time.
		await(() -> Game.player.world.calendar.getTime() > start + 8 * 3600_000d);
		String status = console.toString();
		// The offset 11 is the length of "Woodpiles: ". The latest status line must show a count
		// above zero before its comma.
		status = status.substring(status.lastIndexOf("Woodpiles: ") + 11);
		assertTrue(Integer.parseInt(status.substring(0, status.indexOf(','))) > 0, "woodcutters chop");

		File snapshot = new File("C:\\Users\\player\\Desktop\\temp\\data.treeml");
		snapshot.delete();
		key("/");
		// The snapshot counts as done only when the file has content and snapState is false again.
		await(() -> snapshot.length() > 0 && !Game.snapState);
		try (BufferedReader reader = new BufferedReader(new FileReader(snapshot))) {
			assertEquals("i com.melrelia.agnes.vangard.critters.Entity", reader.readLine());
			assertTrue(reader.readLine().startsWith("\ttype "));
		}
		snapshot.delete();

		// With a directory at the snapshot path the write fails. The game must report it and keep
		// its calendar moving.
		snapshot.mkdir();
		key("/");
		await(() -> console.toString().contains("Could not write the snapshot: "));
		double later = Game.player.world.calendar.getTime();
		await(() -> Game.player.world.calendar.getTime() > later);
		snapshot.delete();
	}
}
