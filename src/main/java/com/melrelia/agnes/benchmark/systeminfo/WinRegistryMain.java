/*
 * Reads two values under the HKEY_LOCAL_MACHINE hive through WinRegistry.readString: the first
 * processor's name and the Windows product name. Each public getter passes a key path and value
 * name to getString, then replaces every non-word character with a space; main prints both
 * results.
 */
package com.melrelia.agnes.benchmark.systeminfo;

import java.lang.reflect.InvocationTargetException;

public class WinRegistryMain {
	public static final String HARDWARE_DESCRIPTION_SYSTEM_CENTRAL_PROCESSOR_0 = "HARDWARE\\DESCRIPTION\\System\\CentralProcessor\\0";
	public static final String PROCESSOR_NAME_STRING = "ProcessorNameString";

	/*SOFTWARE\Microsoft\Windows NT\CurrentVersion*/
	public static final String SOFTWARE_MICROSOFT_WINDOWS_NT_CURRENT_VERSION = "SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion";
	public static final String PRODUCT_NAME = "ProductName";

	public static void main(String[] args) throws InvocationTargetException, IllegalAccessException {
		// Read something from registry
		String productName = getFullOsName();
		System.out.println("Windows Distribution = " + productName);
		String cpuName = getCpuName();
		System.out.println("Windows Distribution = " + cpuName);
	}

	public static String getCpuName() throws InvocationTargetException, IllegalAccessException {
		// \W matches anything but letters, digits and underscore, giving one space per character
		// with no collapsing. For example, "A(R) B-2" becomes "A R  B 2".
		return getString(HARDWARE_DESCRIPTION_SYSTEM_CENTRAL_PROCESSOR_0, PROCESSOR_NAME_STRING).replaceAll("\\W", " ");
	}

	public static String getFullOsName() throws InvocationTargetException, IllegalAccessException {
		return getString(SOFTWARE_MICROSOFT_WINDOWS_NT_CURRENT_VERSION, PRODUCT_NAME).replaceAll("\\W", " ");
	}

	private static String getString(final String keyName, final String value) throws InvocationTargetException, IllegalAccessException {
		return WinRegistry.readString(
				WinRegistry.HKEY_LOCAL_MACHINE, //HKEY
				keyName, //Key
				value);   //   ValueName
	}
}
