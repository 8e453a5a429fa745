/*
 * Contract for a benchmark test: run it once, then read its score and its detail array.
 */
package com.melrelia.agnes.benchmark.testrunner;

public interface TestRunner {

	public long runCheck();

	public long getResult();

	public long[] getResultArray();

}
