/*
 * Default visitor: it always allows the test, does nothing around it, and reports 0 and an empty
 * array as fallback results.
 */
package com.melrelia.agnes.benchmark.testrunner;

public class BaseTestVisitor implements TestVisitor {

	public static BaseTestVisitor BASE_VISITOR = new BaseTestVisitor();

	public void beforeTest() {
	}

	public void afterTest() {
	}

	public boolean doTest() {
		return true;
	}

	public long getResult() {
		return 0;
	}

	public long[] getResultArray(){
		return new long[0];
	}
}
