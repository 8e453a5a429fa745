/*
 * Workload contract: runs once with a Deoptimiser and returns a long result.
 */
package com.melrelia.agnes.benchmark.check;

public interface PerformanceCheck {
    long check(Deoptimiser suboptimal);
}
