/*
 * Gets the CPU name and total physical memory by running wmic and cleaning its text output. doWmic
 * drops the header line and collapses whitespace with cleanUp. When the command fails, it falls
 * back to the registry for the CPU or returns "0".
 */
package com.melrelia.agnes.benchmark.systeminfo;

import com.melrelia.agnes.benchmark.main.Benchmark;
import com.melrelia.agnes.benchmark.main.ErrorHandler;
import com.melrelia.agnes.benchmark.util.CommandExecutor;

public class WindowsSystemInfo {
	public static String cpuInfo() {
		return doWmic("cpu", "name");
	}

	public static String memInfo() {
		return doWmic("ComputerSystem", "TotalPhysicalMemory");
	}

	private static String doWmic(String what, String nameValue) {
		try {
			String s = CommandExecutor.executeCommand("wmic " + what + " get " + nameValue);
			// Cuts at the first newline to drop the column header; output without a newline makes
			// substring(-1) throw, which lands in the fallback.
			s = s.substring(s.indexOf("\n")).trim();
			if ("".equals(nameValue)) {
				s = '\n' + s;
			}
			return cleanUp(s);
		} catch (Exception e) {
			if ("cpu".equals(what)) {
				try {
					return WinRegistryMain.getCpuName();
				} catch (Throwable throwable) {
					Benchmark.handleError(ErrorHandler.ErrorLevel.major, "An error occurred while doing a Windows command.",
							WindowsSystemInfo.class, throwable);
					return "0";
				}
			} else {
				Benchmark.handleError(ErrorHandler.ErrorLevel.major, "An error occurred while doing a Windows command.",
						WindowsSystemInfo.class, e);
				return "0";
			}
		}
	}

	private static String cleanUp(String s) {
		// Each run of spaces, tabs, CR or LF becomes one space, so "A \r\n B" gives "A B".
		char[] chars = s.trim().toCharArray();
		char lastChar = ' ';
		StringBuilder sb = new StringBuilder();
		for (char c : chars) {
			if (c == '\n' || c == '\r' || c == '\t' || c == ' ') {
				if (!(lastChar == ' ')) {
					sb.append(' ');
					lastChar = ' ';
				}
			} else {
				sb.append(c);
				lastChar = c;
			}

		}
		return sb.toString();
	}
}
