/*
 * Holds the current test results and earlier result sets for drawing graphs. setCurrentTests picks
 * one test id and gathers that test from every set, current first. The column count and the x/y
 * maxima are then computed over that selection, so they need setCurrentTests to be called first. A
 * graph style flag and per-system labels complete the model.
 */
package com.melrelia.agnes.benchmark.graph;

import com.melrelia.agnes.benchmark.systeminfo.SystemInformation;
import com.melrelia.agnes.benchmark.tests.TestDefinition;
import com.melrelia.agnes.benchmark.tests.TestList;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GraphModel {

    private final TestList testResults;
    private final List<TestList> previousResults;
    private List<TestDefinition> currentTests;
    private GraphType graphType = GraphType.bar;

    public GraphModel(TestList testResults, List<TestList> previousResults) {
        this.testResults = testResults;
        this.previousResults = previousResults;
    }

    /**
     * The current run's entry is added even when it is null, while earlier sets without the id are
     * skipped, so a list position need not match the system number.
     */
    public List<TestDefinition> getTestsForType(String testResultId) {
        List<TestDefinition> returnList = new LinkedList<TestDefinition>();
        returnList.add(testResults.getResultById(testResultId));
        for (TestList results : previousResults) {
            TestDefinition result = results.getResultById(testResultId);
            if (result != null) {
                returnList.add(result);
            }
        }
        return returnList;
    }

    public void setCurrentTests(String testResultId) {
        currentTests = getTestsForType(testResultId);
    }

    public List<TestDefinition> getCurrentTests() {
        return currentTests;
    }

    /**
     * Only tests that have a result array are offered for graphing.
     */
    public TestDefinition[] getGraphables() {
        List<TestDefinition> returnList = new ArrayList<TestDefinition>();
        for (TestDefinition test : testResults.getTestDefinitions()) {
            if (test.getResultArray() != null) {
                returnList.add(test);
            }
        }
        return returnList.toArray(new TestDefinition[returnList.size()]);
    }

    /**
     * Length of the longest result array in the selection; tests with a null array are ignored.
     */
    public int getNumberOfColumns() {
        int maxLength = 0;
        for (TestDefinition test : currentTests) {
            long[] thisTest = test.getResultArray();
            if (thisTest != null) {
                maxLength = thisTest.length > maxLength ? thisTest.length : maxLength;
            }
        }
        return maxLength;
    }

    /**
     * Reads each result array as x,y pairs and returns the largest of each: {3, 10, 5, 7, 2} gives
     * {5, 10}, and the unpaired last value is ignored. Both maxima start at 0, so all-negative
     * values give 0.
     */
    public long[] getMax() {
        long maxX = 0;
        long maxY = 0;
        for (TestDefinition test : currentTests) {
            long[] thisTest = test.getResultArray();
            for (int i = 1; i < thisTest.length; i += 2) {
                long thisValueX = thisTest[i - 1];
                long thisValueY = thisTest[i];
                maxX = (maxX > thisValueX) ? maxX : thisValueX;
                maxY = (maxY > thisValueY) ? maxY : thisValueY;
            }
        }
        return new long[]{maxX, maxY};
    }

    public GraphType getGraphType() {
        return graphType;
    }

    public void setGraphType(GraphType graphType) {
        this.graphType = graphType;
    }

    /**
     * Index 0 labels the current system; index n uses previousResults entry n - 1 and is prefixed
     * with "versus: ".
     */
    public String systemIdentifier(int systemNumber) {
        SystemInformation thisSystem;
        if (systemNumber == 0) {
            thisSystem = testResults.getSystemInfo();
        } else {
            thisSystem = previousResults.get(systemNumber - 1).getSystemInfo();
        }
        String versus = (systemNumber == 0) ? "" : "versus: ";
        return versus + thisSystem.getCpuNameCores() + " | " + thisSystem.getTotalPhysicalMemory() + " | " + thisSystem.getVideoCard();
    }


    public enum GraphType {
        line,
        bar;
    }
}
