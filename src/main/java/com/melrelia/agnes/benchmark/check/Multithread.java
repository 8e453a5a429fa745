/*
 * Runs one PerformanceCheck through Benchmark.calculatePerformanceItem with the given repeats,
 * then adds the result to a shared ThreadWatcher.
 */
package com.melrelia.agnes.benchmark.check;

import com.melrelia.agnes.benchmark.main.Benchmark;

public class Multithread implements Runnable {

    private ThreadWatcher watcher;
    private final Deoptimiser suboptimal;
    private final PerformanceCheck check;
    private int repeats;

    public Multithread(ThreadWatcher watcher, Deoptimiser suboptimal, PerformanceCheck checkClass, int repeats) {
        this.watcher = watcher;
        this.suboptimal = suboptimal;
        this.check = checkClass;
        this.repeats = repeats;
    }

    @Override
    public void run() {
        // The thread counts as live from before the check until after its result has been added to
        // the sum.
        watcher.addThread();
        long result = Benchmark.calculatePerformanceItem(check, suboptimal, repeats);
        watcher.addResult(result);
        watcher.dropThread();

    }
}
