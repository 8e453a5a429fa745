/*
 * Picks saved results to load; an empty list means nothing chosen.
 */
package com.melrelia.agnes.benchmark.guiaction;

import com.melrelia.agnes.benchmark.tests.TestList;

import java.util.List;

public interface SavedResultSelector {

	List<TestList> selectTestLists(List<TestList> results);

}
