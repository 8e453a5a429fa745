package com.melrelia.agnes.benchmark.tests;

import java.util.List;

public class DeserializedTestDefinition extends TestDefinition {

    private long result;
    private final long resultArray[];
    
    public DeserializedTestDefinition(String testId, String result) {
        super(testId);
        // The string is the overall result followed by one value per stage, joined by underscores,
        // as serializeResult writes it.
        String[] array = result.split("_");

        int i = 0;
        int scale = 1;
        if (array.length > 1) {
            this.result = Long.parseLong(array[i++]);
            // Scales are rebuilt from the test data, so "900_10_20" gives {scale1, 10, scale2,
            // 20}: two values need three slots, one fewer than twice the part count.
            resultArray = new long[array.length * 2 -1];
            while (i < array.length) {
                resultArray[(i - 1) * 2] = testData.getScaleForTestStage(scale++);
                resultArray[(2 * (i-1)) + 1] = Long.parseLong(array[i++]);
            }
        } else {
            // A string with no underscore keeps no stages and scores zero, even if it holds a
            // number.
            resultArray = new long[0];
            this.result = 0L;
        }

        List<Pair> values = getValuePairs();
        /* GPU results with more than five stages whose last value is still above 20 are disqualified. */
        if ("gpuVertex".equals(testId) || "gpuShader".equals(testId) || "gpuTexture".equals(testId)) {
            if (values.size() > 5 && values.get(values.size() - 1).value > 20) {
                this.result = 0;
            }
        }
    }

    @Override
    public long getResult() {
        return result;
    }

    @Override
    public long[] getResultArray() {
        return resultArray;
    }

    @Override
    public double getNormalizedResult() {
        return this.getResult() / this.getScalingFactor();
    }
}
