package com.melrelia.agnes.benchmark.main;

/**
 * Dependency injection is used to pass an ErrorHandler from the GUI to the Benchmark code.
 *
 */
public interface ErrorHandler {
    /**
     * Severity passed with each reported error.
     */
    enum ErrorLevel {feedback, minor, normal, major}
    void handleError(ErrorLevel errorLevel, String userMessage, Class<?> source, Throwable t);
}
