/*
 * Runs a GpuCheck over the given scene, copies its boxed results into resultArray, and reduces
 * them to one score.
 */
package com.melrelia.agnes.benchmark.testrunner;

import com.melrelia.agnes.benchmark.check.GpuCheck;
import com.melrelia.agnes.benchmark.jogl.BaseBenchmarkJoglScene;

public class GpuTestRunner extends BaseTestRunner {

	private final BaseBenchmarkJoglScene scene;

	public GpuTestRunner(BaseBenchmarkJoglScene scene, TestVisitor visitor) {
		super(visitor);
		this.scene = scene;
	}

	public long runCheckImpl(){
		GpuCheck check = new GpuCheck();
		Long[] rawResultArray = check.check(scene);
		long result = capGpuResults(rawResultArray);
		long[] newResultArray = new long[rawResultArray.length];
		for (int i = 0; i < rawResultArray.length; i ++){
			newResultArray[i] = rawResultArray[i];
		}
		this.result =  result;
		resultArray = newResultArray;
		return result;
	}

	/**
	 * Reads every odd index, caps it at 60, and adds its excess over 7 with a weight that grows
	 * 1.5 times per entry; the long += truncates at each step. Values 30, 60 and 90 give 23, then
	 * 23 + 79.5 = 102, then 102 + 119.25 = 221.
	 */
	private long capGpuResults(Long[] rawResultArray){
		final int CAP = 60;
		final int MINIMUM = 7;
		final int MINIMUM_FINAL = 20;
		final double FACTOR = 1.5;
		long gpuScore = 0;
		double multiplier = 1;
		long lastValue = 0;
		for (int i = 1 ; i < rawResultArray.length ; i += 2){
			long value = (rawResultArray[i] > CAP ? CAP : rawResultArray[i]);
			lastValue = value;
			gpuScore += (value < MINIMUM ? 0 : value - MINIMUM) * multiplier;
			multiplier *= FACTOR;
		}
		// Arrays longer than six whose last capped value exceeds 20 score zero.
		if (lastValue > MINIMUM_FINAL && rawResultArray.length > 6){
			return 0;
		}
		return gpuScore;
	}

}
