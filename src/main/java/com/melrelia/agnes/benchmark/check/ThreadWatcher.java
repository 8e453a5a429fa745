package com.melrelia.agnes.benchmark.check;

/**
 * Shared by the benchmark threads, so the counters are updated under the watcher's lock.
 */
public class ThreadWatcher {

    int liveThreads = 0;
    private long sum;

    public synchronized int addThread() {
        // Returns the count before the increment.
        return liveThreads++;
    }

    public synchronized void addResult(long value) {
        sum += value;

    }

    public synchronized void dropThread() {
        liveThreads--;
    }

    public synchronized long getSum() {
        return sum;
    }
}
