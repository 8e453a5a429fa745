/*
 * Displays a text hint to the user; callers embed line breaks.
 */
package com.melrelia.agnes.benchmark.guiaction;

public interface UserHint {

	void displayUserHint(String hint);
}
