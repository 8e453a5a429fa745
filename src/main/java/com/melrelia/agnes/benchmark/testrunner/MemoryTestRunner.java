/*
 * Measures memory performance in two steps: a large warm-up check whose result is discarded, then
 * the measured check whose per-item results become resultArray. Three inner runners expose further
 * figures (half-K, peak and bulk), read from that same main check, so they reflect whatever it
 * last measured.
 */
package com.melrelia.agnes.benchmark.testrunner;

import com.melrelia.agnes.benchmark.check.Deoptimiser;
import com.melrelia.agnes.benchmark.check.MemoryCheck;
import com.melrelia.agnes.benchmark.main.Benchmark;

import java.util.List;

public class MemoryTestRunner extends BaseTestRunner {

	private final MemoryCheck warmUpCheck = new MemoryCheck(25000);
	private final MemoryCheck check = new MemoryCheck(125);

	private final Deoptimiser suboptimal;

	public MemoryTestRunner(Deoptimiser suboptimal, TestVisitor visitor) {
		super(visitor);
		this.suboptimal = suboptimal;
	}

	public long runCheckImpl() {
		Benchmark.progressMessage("Warming up memory test.");
		Benchmark.calculatePerformanceItem(warmUpCheck, suboptimal, 8);
		Benchmark.progressMessage("Finished warming up memory test.");
		result = Benchmark.calculatePerformanceItem(check, suboptimal, 17);
		List<Long> resultArrayList = check.getResultArrayList();
		long[] newResultArray = new long[resultArrayList.size()];
		int index = 0;
		for (Long value : resultArrayList) {
			newResultArray[index ++] = value;
		}
		this.resultArray = newResultArray;
		return result;
	}

	/**
	 * Inner classes need an outer instance, so these factories tie each sub-runner to this
	 * runner's check.
	 */
	public MemoryTestRunnerHalfK getHalfKRunner(BaseTestVisitor visitor){
		return new MemoryTestRunnerHalfK(visitor);
	}

	public MemoryTestRunnerPeak getPeakRunner(BaseTestVisitor visitor){
		return new MemoryTestRunnerPeak(visitor);
	}

	public MemoryTestRunnerBulk getBulkRunner(BaseTestVisitor visitor){
		return new MemoryTestRunnerBulk(visitor);
	}

	public class MemoryTestRunnerHalfK extends BaseTestRunner {

		private long halfK;

		public MemoryTestRunnerHalfK(TestVisitor visitor) {
			super(visitor);
		}

		public long runCheckImpl() {
			halfK = check.getHalfK();
			// Holds the size reported by the check, followed by the figure itself.
			resultArray = new long[]{check.getMinSize(), halfK};
			return halfK;
		}

		/**
		 * Overrides the fallback in BaseTestRunner, so a skipped run reports the field's current
		 * value (0 if never run) instead of the visitor's.
		 */
		public long getResult() {
			return halfK;
		}

	}

	public class MemoryTestRunnerPeak extends BaseTestRunner {

		private long peak;

		public MemoryTestRunnerPeak(TestVisitor visitor) {
			super(visitor);
		}

		public long runCheckImpl() {
			peak = check.getPeak();
			resultArray = new long[]{check.getPeakSize(), peak};
			return peak;
		}

		/**
		 * Same override as in the half-K runner.
		 */
		public long getResult() {
			return peak;
		}

	}

	public class MemoryTestRunnerBulk extends BaseTestRunner {

		private long bulk;

		public MemoryTestRunnerBulk(TestVisitor visitor) {
			super(visitor);
		}

		public long runCheckImpl() {
			bulk = check.getBulk();
			resultArray = new long[]{check.getBulkSize(), bulk};
			return bulk;
		}

		/**
		 * Same override as in the half-K runner.
		 */
		public long getResult() {
			return bulk;
		}

	}

}
