package com.melrelia.agnes.benchmark.util;

/**
 * Class to provide the current time in milliseconds, calling
 * <code>System.currentTimeMillis()</code> only periodically.
 */
public final class Time {

    /** The amount to increment the counter by each time a time is requested. */
    private final int countingStep;

    private int timeCounter = 0;

    private long recycledTime;

    /**
     * The clock is read again on the first call after the counter reaches this value. That is
     * every 1001 calls with a step of 1, or every 101 with a step of 10. A step of 0 or less never
     * refreshes it.
     */
    private static final int GET_TIME_AT = 1000;

    /**
     * Holds the construction time and is never refreshed.
     */
    public final long start;

    public Time(int countingStep) {
        this.countingStep = countingStep;
        this.recycledTime = System.currentTimeMillis();
        this.start = recycledTime;
    }

    /**
     * Returns a time that is only refreshed once the counter reaches GET_TIME_AT; in between,
     * the previously read time is returned.
     * @return time
     */
    public long getTime() {
        if(timeCounter >= GET_TIME_AT) {
            timeCounter = 0;
            recycledTime = System.currentTimeMillis();
        } else {
            timeCounter+=countingStep;
        }
        return recycledTime;
    }

}
