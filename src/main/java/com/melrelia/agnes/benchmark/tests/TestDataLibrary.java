/*
 * Holds static metadata for each test as enum constants whose names are the ids TestDefinition
 * resolves with valueOf. Each constant carries display texts, a scaling factor that TestDefinition
 * divides results by, and optional parameters. Each also maps a stage number, counted from 1, to
 * the scale value plotted for that stage; DeserializedTestDefinition calls this with stages 1, 2,
 * 3 and so on.
 */
package com.melrelia.agnes.benchmark.tests;

import com.melrelia.agnes.benchmark.jogl.JoglSceneVertexLayers;

public class TestDataLibrary {
    /**
     * Renaming a constant breaks lookups from the configurations and from stored results that use
     * the old id.
     */
    public static enum TestData {
        gpuVertex("Graphical rendering: vertexes",
                "Testing high-vertex scene",
                "Frames per second versus number of vertexes",
                "Vertexes",
                17.0,
                new long[] { 20000l }) { // base vertex multiplier

            @Override
            public long getScaleForTestStage(int testStage) {
                // Stage n uses element n − 1 of SCALE_STEPPING, squared and multiplied by 20000; a
                // stage beyond that array's length throws.
                return (long) (factorsForTest[0] * Math.pow(
                        JoglSceneVertexLayers.SCALE_STEPPING[testStage - 1], 2.0));
            }

        },
        gpuTexture("Graphical rendering: textures",
                "Testing texturing",
                "Frames per second versus number of 40k texture swaps",
                "Texture swaps",
                17.0,
                new long[] { 2, 2 }) { // base factor, growth per stage

            @Override
            public long getScaleForTestStage(int testStage) {
                // The power is cast to long before the multiplication; with factors 2 and 2 this
                // gives 30 / 1 × 32 = 960 for stage 1, 1920 for stage 2 and 3840 for stage 3.
                return (long) (30f / (2f / factorsForTest[0]) * 32f * (long)Math.pow(factorsForTest[1], testStage - 1));
            }

        },
        gpuShader("Graphical rendering: fragment shaders",
                "Testing pixel shaders",
                "Frames per second versus number of math operations per pixel",
                "Float calculations", 17.0,
                new long[] { 2L, 3L }) { // base factor, growth per stage

            @Override
            public long getScaleForTestStage(int testStage) {
                // With factors 2 and 3: stage 1 gives 3 + 2 × 1 × 3 = 9, stage 2 gives 21, stage 3
                // gives 57.
                return (long) (3 + factorsForTest[0] * Math.pow(factorsForTest[1], testStage - 1) * 3);
            }

        },
        /**
         * All six CPU tests share the scaling factor 2600000 and need no parameters; single- and
         * two-thread tests return a fixed scale for every stage.
         */
        cpu1TI("CPU: Single core integer processing", "Testing single core integer processing", "Benchmark cycles per second", "Threads",
                2600000, new long[0]) {

            @Override
            public long getScaleForTestStage(int testStage) {
                return 1L;
            }

        },
        cpu2TI("CPU: Two core integer processing", "Testing two core integer processing", "Benchmark cycles per second", "Threads",
                2600000, new long[0]) {

            @Override
            public long getScaleForTestStage(int testStage) {
                return 2L;
            }

        },
        /**
         * Returns the stage number itself, so stage n is plotted at n.
         */
        cpuMTI("CPU: Maximum core integer processing", "Testing maximum core integer processing", "Benchmark cycles per second", "Threads",
                2600000, new long[0]) {

            @Override
            public long getScaleForTestStage(int testStage) {
                return testStage;
            }

        },
        cpu1TD("CPU: Single core floating point processing", "Testing single core floating point processing", "Benchmark cycles per second", "Threads",
                2600000, new long[0]) {

            @Override
            public long getScaleForTestStage(int testStage) {
                return 1L;
            }

        },
        cpu2TD("CPU: Two core floating point processing", "Testing two core floating point processing", "Benchmark cycles per second", "Threads",
                2600000, new long[0]) {

            @Override
            public long getScaleForTestStage(int testStage) {
                return 2L;
            }

        },
        cpuMTD("CPU: Maximum core floating point processing", "Testing maximum core floating point processing", "Benchmark cycles per second", "Threads",
                2600000, new long[0]) {

            @Override
            public long getScaleForTestStage(int testStage) {
                return testStage;
            }

        },
        /**
         * Doubles each stage from 500: 500, 1000, 2000, 4000.
         */
        memAvg("Average memory performance", "Calculating average memory performance", "Bytes per second for increasing memory block sizes", "Memory block",
                288000.0, new long[0]) {

            @Override
            public long getScaleForTestStage(int testStage) {
                return (long) (500.0 * Math.pow(2.0, testStage - 1));
            }

        },
        mem4k("Smallest block memory performance", "Calculating memory performance for smallest transfer block", "Bytes per second for 500 byte memory blocks", "500 byte blocks",
                288000.0, new long[0]) {

            @Override
            public long getScaleForTestStage(int testStage) {
                return 500L;
            }

        },
        memPeak("Peak memory performance", "Calculating peak memory performance", "Bytes per second for optimum memory block size", "Memory block size varies per computer",
                288000.0, new long[0]) {

            @Override
            public long getScaleForTestStage(int testStage) {
                return 1L;
            }

        },
        memBulk("Bulk memory performance", "Calculating bulk memory performance", "Bytes per second for 32MB memory blocks", "32MB memory block",
                288000.0, new long[0]) {

            @Override
            public long getScaleForTestStage(int testStage) {
                // 1024 × 1000 × 32 = 32,768,000 for every stage.
                return 1024L * 1000 * 32;
            }

        };

        public final String testDescription;
        public final String progressMessage;
        public final String scaleMeasure;
        public final String xMeasure;
        /**
         * Divisor for normalised results in TestDefinition.
         */
        public final double scalingFactor;
        /**
         * Only the GPU overrides read it; the other constants pass empty arrays.
         */
        public final long factorsForTest[];

        /**
         * Every constant overrides this; the stage number starts at 1.
         */
        public abstract long getScaleForTestStage(int testStage);

        TestData(String testDescription, String progressMessage, String scaleMeasure, String xMeasure,
                double scalingFactor, long factorsForTest[]) {
            this.testDescription = testDescription;
            this.progressMessage = progressMessage;
            this.scaleMeasure = scaleMeasure;
            this.xMeasure = xMeasure;
            this.scalingFactor = scalingFactor;
            this.factorsForTest = factorsForTest;
        }

    }
}
