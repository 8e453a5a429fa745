/*
 * Hooks around a test run that can veto it and supply fallback results.
 */
package com.melrelia.agnes.benchmark.testrunner;

public interface TestVisitor {

	public void beforeTest();

	public void afterTest();

	public boolean doTest();

	public long getResult();

	public long[] getResultArray();
}
