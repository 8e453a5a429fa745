/*
 * Wraps each benchmark measurement in a fixed lifecycle: runCheck calls the visitor's beforeTest,
 * runs the subclass's runCheckImpl only if doTest allows it, and always calls afterTest, even
 * after a Throwable. Skipped or failed runs return zero, and the getters then fall back to the
 * visitor.
 */
package com.melrelia.agnes.benchmark.testrunner;

import com.melrelia.agnes.benchmark.main.Benchmark;
import com.melrelia.agnes.benchmark.main.ErrorHandler;

public abstract class BaseTestRunner implements TestRunner {

	protected TestVisitor visitor;
	protected long result;
	protected long[] resultArray;
	/**
	 * Set when doTest vetoes the run or when it throws. For BaseTestVisitor, the fallback is then
	 * 0 and an empty array.
	 */
	private boolean didNotExecute;

	public BaseTestRunner(TestVisitor visitor){
		this.visitor = visitor;
	}

	public final long runCheck(){
		long result = 0;
		visitor.beforeTest();
		try {
			if (visitor.doTest()){
				result = runCheckImpl();
			} else {
				didNotExecute = true;
			}
		} catch (Throwable e){
			didNotExecute = true;
			Benchmark.progressMessage("Test error: "+e.getMessage());
			Benchmark.handleError(ErrorHandler.ErrorLevel.normal,
					"An error occurred during the execution of a benchmark test, result will be zero.",
					BaseTestRunner.class, e);
		}
		visitor.afterTest();
		return result;
	}

	protected abstract long runCheckImpl();

	public long getResult(){
		if (didNotExecute){
			return visitor.getResult();
		}
		return result;
	}

	public long[] getResultArray(){
		if (didNotExecute){
			return visitor.getResultArray();
		}
		return resultArray;
	}

}
