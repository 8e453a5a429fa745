package com.melrelia.agnes.benchmark.gui;

import com.melrelia.agnes.benchmark.main.ErrorHandler;
import com.melrelia.agnes.benchmark.util.Trace;

/**
 * Used to wire together the error handler and the window that pops up when error conditions happen.
 */
public class ErrorWindowLauncher implements ErrorHandler {
	@Override
	public void handleError(ErrorLevel errorType, String message, Class<?> clazz, Throwable e) {
		Trace.trace(message, e);
		// No parent frame is passed, so the error window appears independently of any open window.
		new ReportErrorWindow(null, errorType, message, clazz, e, ReportErrorWindow.WINDOW_TYPE_ERROR).show();
	}
}
