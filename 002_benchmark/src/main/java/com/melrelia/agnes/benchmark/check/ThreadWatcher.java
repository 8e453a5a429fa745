package com.melrelia.agnes.benchmark.check;

/**
 * Counters are updated without synchronisation.
 */
public class ThreadWatcher {

    int liveThreads = 0;
    private long sum;

    public int addThread() {
        // Returns the count before the increment.
        return liveThreads++;
    }

    public void addResult(long value) {
        sum += value;

    }

    public void dropThread() {
        liveThreads--;
    }

    public long getSum() {
        return sum;
    }
}
