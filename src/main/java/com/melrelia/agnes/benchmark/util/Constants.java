package com.melrelia.agnes.benchmark.util;

/**
 * Interface to contain certain constant values used by the program.
 */
public interface Constants {
    /** The URL where results should be uploaded to. */
    static final String URL = "http://results-upload.example";
    /** The URL where results should be uploaded to for testing offline. */
    static final String TEST_URL = "http://localhost:8080";
    /** Return string used when something can't be determined. */
    static final String UNKNOWN = "Unknown";
    /** A rough reference CPI value. */
    public static final double CPI = 0.71;
}
