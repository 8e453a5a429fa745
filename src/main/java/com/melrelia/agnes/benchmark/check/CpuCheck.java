/*
 * Base for CPU checks, storing the thread count that subclasses multiply into their Time.
 */
package com.melrelia.agnes.benchmark.check;

public abstract class CpuCheck implements PerformanceCheck {

    private int threadCount;

    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    public int getThreadCount() {
        return threadCount;
    }

}
