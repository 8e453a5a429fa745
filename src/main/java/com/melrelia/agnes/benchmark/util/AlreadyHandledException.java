package com.melrelia.agnes.benchmark.util;

/**
 * Exception wrapping an exception that has already been handled.
 */
public class AlreadyHandledException extends Exception {

    /**
     * Wraps the given exception.
     */
    public AlreadyHandledException(Exception e) {
        // Keeps the handled exception as the cause, so its message and stack trace stay reachable.
        super(e);
    }
}
