/*
 * Stand-in for the outside WinRegistry helper (Windows only) that WinRegistryMain calls: it reads
 * a string value under HKEY_LOCAL_MACHINE with the Windows "reg query" command.
 */
package com.melrelia.agnes.benchmark.systeminfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WinRegistry {
	public static final int HKEY_LOCAL_MACHINE = 0x80000002;

	/** A value line of "reg query": its name, its REG_ type and its data. */
	private static final Pattern VALUE_LINE = Pattern.compile("\\s*(.+?)\\s+REG_\\w+\\s+(.*)");

	/**
	 * @return the value's data, or null when the key or the value does not exist
	 * @throws InvocationTargetException when the command cannot be run
	 */
	public static String readString(int hkey, String key, String valueName) throws IllegalAccessException, InvocationTargetException {
		// Only HKEY_LOCAL_MACHINE is read in this stub; WinRegistry also reads HKEY_CURRENT_USER.
		if (hkey != HKEY_LOCAL_MACHINE) {
			throw new IllegalArgumentException("Only HKEY_LOCAL_MACHINE is read: " + hkey);
		}
		try {
			Process process = new ProcessBuilder("reg", "query", "HKLM\\" + key, "/v", valueName).redirectErrorStream(true).start();
			try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				String result = null;
				for (String line; (line = in.readLine()) != null;) {
					Matcher matcher = VALUE_LINE.matcher(line);
					if (matcher.matches() && matcher.group(1).equalsIgnoreCase(valueName)) {
						result = matcher.group(2);
					}
				}
				return result;
			}
		} catch (IOException e) {
			throw new InvocationTargetException(e);
		}
	}
}
