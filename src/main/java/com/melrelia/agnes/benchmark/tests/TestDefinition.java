/*
 * Wraps one benchmark test: binds a test id to its TestData metadata and, for live tests, a
 * TestRunner, runs it, and reports the result raw and divided by the scaling factor. The result
 * array is read as alternating scale and value entries, which getValuePairs turns into pairs for
 * toString, serialisation and the min/max range methods. serializeResult writes the overall result
 * and the per-stage values joined by underscores, and DeserializedTestDefinition parses that
 * string back, recomputing the scales from TestData.
 */
package com.melrelia.agnes.benchmark.tests;

import com.melrelia.agnes.benchmark.main.Benchmark;
import com.melrelia.agnes.benchmark.testrunner.TestRunner;
import com.melrelia.agnes.benchmark.util.Constants;

import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

public class TestDefinition {

    private final String testDescription;
    private final String progressMessage;
    private final String scaleMeasure;
    private final String testResultId;
    private TestRunner runner;
    private final double scalingFactor;
    /**
     * "#.00" always prints two decimals and drops a leading zero, so 0.5 becomes ".50".
     */
    private final DecimalFormat df = new DecimalFormat("#.00");

    /**
     * Protected so the deserializing subclass can compute stage scales.
     */
    protected final TestDataLibrary.TestData testData;

    public TestDefinition(String testResultId, TestRunner runner) {
        this(testResultId);
        this.runner = runner;
    }
    
    /**
     * valueOf throws if the id is not a TestData constant name. The runner stays null here, so a
     * subclass using this constructor overrides the result getters.
     */
    protected TestDefinition(String testResultId) {
        this.testData = TestDataLibrary.TestData.valueOf(testResultId);
        this.testResultId = testResultId;
        this.testDescription = testData.testDescription;
        this.progressMessage = testData.progressMessage;
        this.scaleMeasure = testData.scaleMeasure;
        this.scalingFactor = testData.scalingFactor;
    }

    /**
     * Linear search returning the first match or null; testId must not be null since equals is
     * called on it.
     */
    public static TestDefinition getResultById(List<TestDefinition> tests, String testId) {
        TestDefinition testResult = null;
        for (TestDefinition t : tests) {
            if (testId.equals(t.getTestResultId())) {
                testResult = t;
                break;
            }
        }
        return testResult;
    }

    public String getProgressMessage() {
        return progressMessage;
    }

    public String getScaleMeasure() {
        return scaleMeasure;
    }

    public TestRunner getRunner() {
        return runner;
    }

    public double getScalingFactor() {
        return scalingFactor;
    }

    /**
     * The progress message is shown before the runner starts.
     */
    public void runCheck() {
        Benchmark.progressMessage(getProgressMessage());
        getRunner().runCheck();
    }

    public long getResult() {
        return getRunner().getResult();
    }

    public long[] getResultArray() {
        return getRunner().getResultArray();
    }

    /**
     * The long result is divided by the double factor, e.g. 5,200,000 / 2,600,000 gives 2.0.
     */
    public double getNormalizedResult() {
        return getRunner().getResult() / getScalingFactor();
    }

    public double getNormalizedResult(long result) {
        return result / getScalingFactor();
    }

    public String getTestResultId() {
        return testResultId;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append(testData.toString()).append(" {\n");
        b.append("   ").append(getNormalizedResult()).append("\n");
        for (Pair ind : this.getValuePairs()) {
            b.append("   ").append(ind.scale).append(':').append(ind.value).append('\n');
        }
        b.append("}\n");
        return b.toString();
    }

    /**
     * result_resultInd_resultInd ...
     */
    public String serializeResult() {
        // Result 100 with stage values 50 and 60 gives "100_50_60"; scales are left out because
        // the reader rebuilds them.
        return getResult() + asList(true);
    }

    /**
     * _scaleInd_resultInd_scaleInd_resultInd ..., or _resultInd_resultInd ... when the scale is excluded.
     */
    private String asList(boolean excludeScale) {
        StringBuilder b = new StringBuilder();
        for (Pair ind : this.getValuePairs()) {
            if (!excludeScale) {
                b.append('_').append(ind.scale);
            }
            b.append('_').append(ind.value);
        }
        return b.toString();
    }

    /**
     * Null means all pairs, otherwise the first min(dataPoints, size) pairs; max starts at 0, so
     * no pairs gives 0.
     */
    public double getMaxNormalizedResultInRange(Integer dataPoints) {
        List<Pair> pairs = getValuePairs();
        int c = dataPoints == null ? pairs.size() : (dataPoints < pairs.size() ? dataPoints : pairs.size());
        long max = 0;
        for (int i = 0; i < c; i++) {
            long test = pairs.get(i).value;
            max = max > test ? max : test;
        }
        return getNormalizedResult(max);
    }


    /**
     * min starts at Long.MAX_VALUE, so with no pairs, or dataPoints of 0 or less, that value
     * divided by the scaling factor is returned.
     */
    public double getMinNormalizedResultInRange(Integer dataPoints) {
        List<Pair> pairs = getValuePairs();
        int c = dataPoints == null ? pairs.size() : (dataPoints < pairs.size() ? dataPoints : pairs.size());
        long min = Long.MAX_VALUE;
        for (int i = 0; i < c; i++) {
            long test = pairs.get(i).value;
            min = min < test ? min : test;
        }
        return getNormalizedResult(min);
    }

    /**
     * Pairs even-index scales with the following values, e.g. [500, 10, 1000, 12] gives (500, 10)
     * and (1000, 12); an odd trailing entry is dropped.
     */
    public List<Pair> getValuePairs() {
        List<Pair> list = new LinkedList<Pair>();
        long data[] = getResultArray();
        for (int i = 0; i < data.length - 1; i = i + 2) {
            list.add(new Pair(data[i], data[i + 1]));
        }
        return list;
    }

    public String getTestDescription() {
        return testDescription;
    }

    /**
     * Raises the normalised result to the power Constants.CPI and formats it with two decimals.
     */
    public String getNormalizedResultAsCpiString() {
        return df.format(Math.pow(this.getNormalizedResult(), Constants.CPI));
    }

    /**
     * Its constructor is private, so only TestDefinition creates pairs.
     */
    public static class Pair {
        public final long scale;
        public final long value;

        private Pair(long scale, long value) {
            this.scale = scale;
            this.value = value;
        }
    }
}
