package com.melrelia.agnes.benchmark.guiaction;

import com.melrelia.agnes.benchmark.tests.TestList;

/**
 * Prompts user for a new description of a TestList. Used by SubmitResultsAction.
 *
 */
public interface TestListDescriptionSetter {

	/**
	 * @return true if a description has been set
	 */
	boolean setDescriptionOfTestList(TestList test);
}
