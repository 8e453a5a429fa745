package com.melrelia.agnes.benchmark.check;

/**
 * A sink for the values the checks compute, so the JIT cannot drop the work that makes them.
 * Every value is compared with a volatile field, a read the compiler must keep; the field is
 * written only when a value happens to repeat it, so the CPU test threads can share one instance
 * without fighting over it.
 */
public class Deoptimiser {
    private volatile double last;

    public void setValue(double value) {
        // Comparing with the volatile field forces a read on every call. Storing value + 1 means
        // an equal value repeated next no longer matches.
        if (value == last) {
            last = value + 1;
        }
    }
}
