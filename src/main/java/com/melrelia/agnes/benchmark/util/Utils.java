package com.melrelia.agnes.benchmark.util;

import com.melrelia.agnes.benchmark.io.ResultsToUrl;
import com.melrelia.agnes.benchmark.main.Benchmark;
import com.melrelia.agnes.benchmark.main.ErrorHandler;
import com.melrelia.agnes.benchmark.tests.TestList;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.UIManager;

/**
 * Helpers shared by the benchmark's programs and windows.
 */
public class Utils {

    /**
     * Long.MAX_VALUE is about 8.0E, so "E" is the largest unit any long needs.
     */
    private static final String[] UNITS = {"", "K", "M", "G", "T", "P", "E"};

    /**
     * Starts a daemon thread that sleeps forever, which keeps the operating system's high
     * precision timer active while the tests run.
     */
    public static void forcePrecisionTimer() {
        new Thread() {
            { setDaemon(true); start(); }

            @Override
            public void run() {
                // An interrupt is reported and the sleep starts again, so the thread never ends.
                while (true) {
                    try {
                        while (true) {
                            Thread.sleep(Long.MAX_VALUE);
                        }
                    } catch (Exception ex) {
                        Benchmark.handleError(ErrorHandler.ErrorLevel.major, "An error occurred while setting the high precision timer.", Benchmark.class, ex);
                    }
                }
            }
        };
    }

    /** Uses the system look and feel; if it can't be set the default one stays. */
    public static void setPlatformLaf() {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            // the default look and feel stays
        }
    }

    /**
     * @return the text of a class path resource with its line breaks, or the fallback when it
     *         can't be read
     */
    public static String getMessageText(String resourcePath, String fallback) {
        try (InputStream in = Utils.class.getResourceAsStream(resourcePath)) {
            if (in == null) {
                return fallback;
            }
            // Decoded as UTF-8 whatever the platform charset is.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return fallback;
        }
    }

    /** A short form in steps of 1024, e.g. 2048 gives "2.0K" and 25165824 gives "24.0M". */
    public static String megaValue(long value) {
        double shortened = value;
        int unit = 0;
        // Math.abs lets negative values shorten too, e.g. -2048 gives "-2.0K".
        while (Math.abs(shortened) >= 1024 && unit < UNITS.length - 1) {
            shortened /= 1024;
            unit++;
        }
        // Below 1024 the value is printed as a plain integer, e.g. 1000 gives "1000". The decimal
        // separator follows the default locale.
        return unit == 0 ? Long.toString(value) : String.format("%.1f%s", shortened, UNITS[unit]);
    }

    /** As megaValue, right-aligned in 6 characters for the graph axis. */
    public static String megaValuePadded(long value) {
        // Strings longer than 6 characters are not cut.
        return String.format("%6s", megaValue(value));
    }

    public static String isoDate(Date date) {
        // A new formatter per call, since SimpleDateFormat is not thread-safe. It uses the default
        // time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    /**
     * Sends GET url?key=value&amp;... with URL-encoded values on a thread of its own; a failure goes
     * to Benchmark.handleError.
     */
    public static void submitHttpGet(final String url, final Map<?, ?> params) {
        // The query is built on the caller's thread, so later changes to params are not sent. An
        // empty map sends the url unchanged.
        final StringBuilder query = new StringBuilder(url);
        // The first parameter is always joined with '?', so url must not already hold a query.
        char separator = '?';
        for (Map.Entry<?, ?> param : params.entrySet()) {
            // URLEncoder writes a space as '+'.
            query.append(separator).append(URLEncoder.encode(String.valueOf(param.getKey()), StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), StandardCharsets.UTF_8));
            separator = '&';
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    if (!submitHttpGet(new URL(query.toString()))) {
                        throw new IOException("The server could not be reached or refused the request: " + url);
                    }
                } catch (IOException e) {
                    Benchmark.handleError(ErrorHandler.ErrorLevel.minor, "An error occurred while sending a request to " + url, Utils.class, e);
                }
            }
        }.start();
    }

    /**
     * Sends a GET of a ready URL and waits for the answer.
     *
     * @return true when the server answered with a 2xx status, false when it could not be reached
     *         or refused
     */
    public static boolean submitHttpGet(URL url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Connecting and reading each wait at most 10 seconds before giving false.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            int status = connection.getResponseCode();
            connection.disconnect();
            // Only status 200 to 299 counts, e.g. 204 / 100 = 2. Redirect and error codes give
            // false.
            return status / 100 == 2;
        } catch (IOException e) {
            Trace.trace("GET failed: " + url, e);
            return false;
        }
    }

    /**
     * Reads a saved-results file: one encoded result a line, as the main window saves them. Lines
     * that can't be read are reported and skipped; a missing file gives an empty list.
     */
    public static List<TestList> getResultsFromFile(File file) {
        List<TestList> results = new ArrayList<TestList>();
        if (!file.exists()) {
            return results;
        }
        // FileReader decodes with the platform default charset.
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            for (String line; (line = in.readLine()) != null;) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                try {
                    results.add(TestList.deserialize(ResultsToUrl.resultsFromString(line.trim())));
                } catch (AlreadyHandledException e) {
                    // resultsFromString has reported it
                } catch (Exception e) {
                    Benchmark.handleError(ErrorHandler.ErrorLevel.minor, "A saved result could not be read and is skipped.", Utils.class, e);
                }
            }
        } catch (IOException e) {
            Benchmark.handleError(ErrorHandler.ErrorLevel.major, "An error occurred while reading saved results from " + file, Utils.class, e);
        }
        return results;
    }

    /** Throws from a few calls deep: a sample error for the error report window. */
    public static void deepFail() {
        // Three levels of recursion put four failDeeper frames on the stack above this one.
        failDeeper(3);
    }

    private static void failDeeper(int depth) {
        if (depth == 0) {
            throw new IllegalStateException("Sample failure for the error report window.");
        }
        failDeeper(depth - 1);
    }
}
