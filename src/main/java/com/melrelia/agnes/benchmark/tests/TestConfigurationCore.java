/*
 * Builds the CPU and memory test definitions and appends them, in a fixed order, to a list the
 * caller owns. Each id passed to TestDefinition must be a TestDataLibrary.TestData constant name,
 * since the constructor resolves it with valueOf and throws otherwise. TestConfigurationGraphic
 * reuses both builder methods and adds GPU tests between them.
 */
package com.melrelia.agnes.benchmark.tests;

import com.melrelia.agnes.benchmark.check.CpuCheckDouble;
import com.melrelia.agnes.benchmark.check.CpuCheckInt;
import com.melrelia.agnes.benchmark.check.Deoptimiser;
import com.melrelia.agnes.benchmark.systeminfo.SystemInformation;
import com.melrelia.agnes.benchmark.testrunner.BaseTestVisitor;
import com.melrelia.agnes.benchmark.testrunner.CpuTestRunner;
import com.melrelia.agnes.benchmark.testrunner.MemoryTestRunner;

import java.util.List;

public class TestConfigurationCore implements TestConfigurationIf {

    /**
     * Six CPU tests: integer and double checks, each run with one, two and the maximum thread
     * count. The three runners of each kind get the same id, cpuMTI or cpuMTD, as their fourth
     * argument, and all share the caller's deoptimiser.
     */
    public void addCpuTestDefs(List<TestDefinition> tests, Deoptimiser deoptimiser) {
        /* CPU tests. */
        tests.add(new TestDefinition("cpu1TI", new CpuTestRunner(deoptimiser, new CpuCheckInt(), CpuTestRunner.ONE_THREAD, "cpuMTI", BaseTestVisitor.BASE_VISITOR)));
        tests.add(new TestDefinition("cpu2TI", new CpuTestRunner(deoptimiser, new CpuCheckInt(), CpuTestRunner.TWO_THREAD, "cpuMTI", BaseTestVisitor.BASE_VISITOR)));
        tests.add(new TestDefinition("cpuMTI", new CpuTestRunner(deoptimiser, new CpuCheckInt(), CpuTestRunner.MAX_THREAD, "cpuMTI", BaseTestVisitor.BASE_VISITOR)));
        tests.add(new TestDefinition("cpu1TD", new CpuTestRunner(deoptimiser, new CpuCheckDouble(), CpuTestRunner.ONE_THREAD, "cpuMTD", BaseTestVisitor.BASE_VISITOR)));
        tests.add(new TestDefinition("cpu2TD", new CpuTestRunner(deoptimiser, new CpuCheckDouble(), CpuTestRunner.TWO_THREAD, "cpuMTD", BaseTestVisitor.BASE_VISITOR)));
        tests.add(new TestDefinition("cpuMTD", new CpuTestRunner(deoptimiser, new CpuCheckDouble(), CpuTestRunner.MAX_THREAD, "cpuMTD", BaseTestVisitor.BASE_VISITOR)));
    }

    public void addMemoryTestDefs(List<TestDefinition> tests, Deoptimiser deoptimiser) {
        // One runner backs memAvg directly and supplies the runners for the other three memory
        // tests through its getters.
        MemoryTestRunner mem = new MemoryTestRunner(deoptimiser, BaseTestVisitor.BASE_VISITOR);

        /* Memory tests. */
        tests.add(new TestDefinition("memAvg", mem));
        tests.add(new TestDefinition("mem4k", mem.getHalfKRunner(BaseTestVisitor.BASE_VISITOR)));
        tests.add(new TestDefinition("memPeak", mem.getPeakRunner(BaseTestVisitor.BASE_VISITOR)));
        tests.add(new TestDefinition("memBulk", mem.getBulkRunner(BaseTestVisitor.BASE_VISITOR)));
    }

    /**
     * CPU tests come before memory tests, which fixes their order in the list.
     */
    @Override
    public void addAll(List<TestDefinition> tests, Deoptimiser deoptimiser, SystemInformation s) {
        addCpuTestDefs(tests, deoptimiser);
        addMemoryTestDefs(tests, deoptimiser);
    }
}
