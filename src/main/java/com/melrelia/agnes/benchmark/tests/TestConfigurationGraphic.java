/*
 * Adds three GPU tests to the core configuration and places them between the CPU and memory tests.
 * When Benchmark.getGlOk() is false, gpuVertex and gpuShader get a visitor that prints a skip
 * message and returns false from doTest, while gpuTexture always gets the GpuTestVisitor.
 */
package com.melrelia.agnes.benchmark.tests;

import com.melrelia.agnes.benchmark.check.Deoptimiser;
import com.melrelia.agnes.benchmark.jogl.JoglSceneShaders;
import com.melrelia.agnes.benchmark.jogl.JoglSceneVertexLayers;
import com.melrelia.agnes.benchmark.jogl.JoglTextureScene;
import com.melrelia.agnes.benchmark.main.Benchmark;
import com.melrelia.agnes.benchmark.systeminfo.SystemInformation;
import com.melrelia.agnes.benchmark.testrunner.BaseTestVisitor;
import com.melrelia.agnes.benchmark.testrunner.GpuTestRunner;
import com.melrelia.agnes.benchmark.testrunner.GpuTestVisitor;

import java.util.List;

public class TestConfigurationGraphic extends TestConfigurationCore {

    public void addGpuTestDefs(List<TestDefinition> tests, SystemInformation s) {
        /* Visitors for GPU tests. */
        GpuTestVisitor v = new GpuTestVisitor(s);
        // Chosen once, so both affected tests are skipped or both run.
        BaseTestVisitor oglVisitor = Benchmark.getGlOk() ? v : new SkipOglTest();

        /* GPU tests. */
        tests.add(new TestDefinition("gpuVertex",
                new GpuTestRunner(new JoglSceneVertexLayers(1), oglVisitor)));
        tests.add(new TestDefinition("gpuTexture",
                new GpuTestRunner(new JoglTextureScene(1f, 2), v)));
        // The shader scene is sized from the screen resolution in the system information.
        tests.add(new TestDefinition("gpuShader", new GpuTestRunner(new JoglSceneShaders(3, 3,
                s.getScreenResolutionX(), s.getScreenResolutionY()), oglVisitor)));
    }

    /**
     * Same order as the core, with GPU tests inserted, so the list runs CPU, GPU, then memory.
     */
    @Override
    public void addAll(List<TestDefinition> tests, Deoptimiser deoptimiser, SystemInformation s) {
        addCpuTestDefs(tests, deoptimiser);
        addGpuTestDefs(tests, s);
        addMemoryTestDefs(tests, deoptimiser);
    }

    /**
     * Its doTest returns false, which is how the runner learns to skip the test.
     */
    private class SkipOglTest extends BaseTestVisitor {
        @Override
        public void beforeTest() {
            Benchmark.progressMessage("Skipping OpenGL test as system openGL version is too low.");
        }

        @Override
        public boolean doTest() {
            return false;
        }
    }
}
