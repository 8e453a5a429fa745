/*
 * Measures CPU throughput by starting several threads that each run the same check through
 * Multithread and add their counts to a shared ThreadWatcher. The threadSize chosen at
 * construction selects the mode. It can be a one-thread run preceded by a discarded warm-up, a
 * two-thread run, or a sweep from three threads up to the processor count plus four. One- and
 * two-thread scores go into a static map keyed by resultCache and threadSize. The sweep reads both
 * back to compare against its own results.
 */
package com.melrelia.agnes.benchmark.testrunner;

import com.melrelia.agnes.benchmark.check.CpuCheck;
import com.melrelia.agnes.benchmark.check.Deoptimiser;
import com.melrelia.agnes.benchmark.check.Multithread;
import com.melrelia.agnes.benchmark.check.ThreadWatcher;
import com.melrelia.agnes.benchmark.main.Benchmark;
import com.melrelia.agnes.benchmark.main.ErrorHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class CpuTestRunner extends BaseTestRunner {

	public static final int ONE_THREAD = 0;
	public static final int TWO_THREAD = 1;
	public static final int MAX_THREAD = 2;
	public static final int REPEATS = 10;

	/**
	 * Shared by all instances and never cleared. A TWO_THREAD runner with resultCache "x" stores
	 * under the key "x_1".
	 */
	private static HashMap<String, Long> resultCacheMap = new HashMap<String, Long>();

	private final Deoptimiser suboptimal;
	private final CpuCheck check;
	private final int threadSize;
	private final String resultCache;
	private final int numThreads;

	public CpuTestRunner(Deoptimiser suboptimal, CpuCheck check, int threadSize, String resultCache, TestVisitor visitor) {
		super(visitor);
		this.suboptimal = suboptimal;
		this.check = check;
		this.threadSize = threadSize;
		this.resultCache = resultCache;
		// Upper bound of the max-thread sweep. With 8 processors it tests 3 through 12 threads.
		this.numThreads = Runtime.getRuntime().availableProcessors() + 4;
	}

	public long runCheckImpl() {
		if (threadSize == ONE_THREAD) {
			return calculateCpuPerformance1Thread();
		} else if (threadSize == TWO_THREAD){
			return calculateCpuPerformance2Thread();
		} else if (threadSize == MAX_THREAD){
			return calculateCpuPerformanceMaxThread();
		} else {
			// The exception is caught in BaseTestRunner.runCheck, so any other threadSize scores
			// zero.
			throw new RuntimeException("Unknown CPU test thread size.");
		}
	}

	private long calculateCpuPerformance1Thread() {
		calculateCpuPerformanceNThread(3, 3); // Warm-up run, result discarded
		long singleThreadResult = calculateCpuPerformanceNThread(1, REPEATS);
		// Uses the same layout as the sweep's array: a thread count followed by its score.
		resultArray = new long[]{1, singleThreadResult};
		cacheResult(singleThreadResult);
		return singleThreadResult;
	}

	private long calculateCpuPerformance2Thread() {
		long twoThreadResult = calculateCpuPerformanceNThread(2, REPEATS);
		resultArray = new long[]{2, twoThreadResult};
		cacheResult(twoThreadResult);
		return twoThreadResult;
	}

	private void cacheResult(long result){
		// Stores the score both as this runner's result and in the static map that the sweep
		// reads.
		this.result = result;
		resultCacheMap.put(resultCache + '_' + threadSize, result);
	}

	/**
	 * Unboxes the cached one- and two-thread results, so the ONE_THREAD and TWO_THREAD runners
	 * with the same resultCache key must already have run; otherwise get returns null and unboxing
	 * throws.
	 */
	private long calculateCpuPerformanceMaxThread() {
		long oneThreadResult;
		long twoThreadResult;
		long maxResult;
		long maxThreads;
		ArrayList<Long> list = new ArrayList<Long>();
		oneThreadResult = resultCacheMap.get(resultCache + '_' + ONE_THREAD);
		list.add(1L);
		list.add(oneThreadResult);
		twoThreadResult = resultCacheMap.get(resultCache + '_' + TWO_THREAD);
		list.add(2L);
		list.add(twoThreadResult);
		// Seeds the best score from the cached runs; a tie picks two threads.
		maxResult = oneThreadResult > twoThreadResult ? oneThreadResult : twoThreadResult;
		maxThreads = oneThreadResult > twoThreadResult ? 1 : 2;
		for (int i = 3; i <= numThreads; i ++){
			Benchmark.progressMessage("CPU test: multithread test - testing performance at "+i+" threads.");
			long threadResult = calculateCpuPerformanceNThread(i, REPEATS);
			list.add((long)i);
			list.add(threadResult);
			maxResult = threadResult > maxResult ? threadResult : maxResult;
			// This is evaluated after maxResult is updated, so a new best or a tie with the
			// current best moves maxThreads to i. For example, cached scores of 100 and 180
			// followed by 250 at three threads give maxThreads 3. A later 250 at four threads
			// gives 4.
			maxThreads = threadResult == maxResult ? i : maxThreads;
		}
		// The flattened array holds pairs of thread count and result, e.g. {1, r1, 2, r2, 3, r, 4,
		// r, ...}.
		resultArray = new long[list.size()];
		int i = 0;
		for (Long value : list){
			resultArray[i] = value;
			i ++;
		}
		Benchmark.progressMessage("CPU test: multithread test - performance maxed at "+maxThreads+" threads.");
		cacheResult(maxResult);
		return maxResult;
	}

	/**
	 * Each thread gets its own Multithread over the same check, deoptimiser and watcher. The score
	 * is the watcher's sum once every thread has been joined.
	 */
	private long calculateCpuPerformanceNThread(int threadCount, int repeats){
		ThreadWatcher watcher = new ThreadWatcher();
		Thread[] threads = new Thread[threadCount];
		for (int index = 0; index < threads.length; index++) {
			check.setThreadCount(threadCount);
			Multithread multithread = new Multithread(watcher, suboptimal, check, repeats);
			Thread thread = new Thread(multithread);
			thread.start();
			threads[index] = thread;
		}
		try { // Wait for threads to end
			for (Thread thread : threads) {
				thread.join();
			}
		} catch (InterruptedException err) {
			// The error is reported, and the watcher's current sum is still returned below.
			Benchmark.handleError(ErrorHandler.ErrorLevel.major,
					"An error occurred in the handling of multi threading in CPU testing.", CpuTestRunner.class, err);
		}

		return watcher.getSum();
	}

}
