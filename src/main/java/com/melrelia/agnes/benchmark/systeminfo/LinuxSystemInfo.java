/*
 * Reads Linux /proc files through a shell command to report total memory and the CPU model. Both
 * methods split the output into lines and store them as HashMap keys, so duplicate lines collapse
 * and order is lost; then they scan the keys for one prefix. Any failure is reported as a major
 * error and yields Constants.UNKNOWN.
 */
package com.melrelia.agnes.benchmark.systeminfo;

import com.melrelia.agnes.benchmark.main.Benchmark;
import com.melrelia.agnes.benchmark.main.ErrorHandler;
import com.melrelia.agnes.benchmark.util.CommandExecutor;
import com.melrelia.agnes.benchmark.util.Constants;

import java.util.HashMap;
import java.util.Map;

public class LinuxSystemInfo {
	public static String memInfo() {
		String s;
		try {
			s = CommandExecutor.executeCommand("cat /proc/meminfo");
			String[] split = s.split("\\n");
			Map<String, Object> lines = new HashMap<String, Object>();
			for (String line : split) {
				lines.put(line, null);
			}
			String valueRetVal = "";
			for (String key : lines.keySet()) {
				if (key.startsWith("MemTotal:")) {
					// Keeps only the digits, so "MemTotal:  16384 kB" becomes "16384" and the unit
					// is dropped; without such a line the result is empty.
					valueRetVal = key.replaceAll("[^0123456789]", "");
				}
			}
			return valueRetVal;
		} catch (Exception e) {
			Benchmark.handleError(ErrorHandler.ErrorLevel.major, "An error occurred while executing a Linux operating system command.",
					LinuxSystemInfo.class, e);
			return Constants.UNKNOWN;
		}

	}

	public static String cpuInfo() {
		String s;
		try {
			s = CommandExecutor.executeCommand("cat /proc/cpuinfo");
			String[] split = s.split("\\n");
			Map<String, Object> lines = new HashMap<String, Object>();
			for (String line : split) {
				lines.put(line, null);
			}
			String valueRetVal = "";
			for (String key : lines.keySet()) {
				if (key.startsWith("model name\t: ")) {
					// Per-core lines that are identical are collapsed by the map, so a repeated
					// model name appears once.
					valueRetVal += key.replace("model name\t: ", "").replaceAll("( )+", " ");
				}
			}
			return valueRetVal;
		} catch (Exception e) {
			Benchmark.handleError(ErrorHandler.ErrorLevel.major, "An error occurred while executing a Linux operating system command.",
					LinuxSystemInfo.class, e);
			return Constants.UNKNOWN;
		}
	}
}
