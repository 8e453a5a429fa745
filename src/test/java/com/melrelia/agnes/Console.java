package com.melrelia.agnes;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Runs a program's main and hands back what it printed. */
public class Console {
	public interface Main {
		void run() throws Exception;
	}

	public static String output(Main main) throws Exception {
		return capture(main, false);
	}

	/** What the program printed on standard error. */
	public static String errors(Main main) throws Exception {
		return capture(main, true);
	}

	private static String capture(Main main, boolean err) throws Exception {
		PrintStream old = err ? System.err : System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Autoflush is on; toString below decodes with the platform default charset.
		PrintStream stream = new PrintStream(bytes, true);
		if (err)
			System.setErr(stream);
		else
			System.setOut(stream);
		try {
			main.run();
		} finally {
			// Restored even when main throws; the exception then propagates and the captured text
			// is not returned.
			if (err)
				System.setErr(old);
			else
				System.setOut(old);
		}
		return bytes.toString();
	}
}
