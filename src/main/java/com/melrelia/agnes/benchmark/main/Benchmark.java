/*
 * Drives a benchmark run and holds the static state that other classes read while it runs. main
 * picks a headless or graphic test configuration from the arguments and builds the test list. It
 * runs the list on a RunBenchmarksThread through runTests and waits for it with join. It then
 * prints CPI and headline scores followed by each test's result. Static fields hold the error
 * handler, the GL-ok flag, the id of the current test, and an optional SystemInformation that GL
 * scenes fill with driver strings. calculatePerformanceItem gives tests a repeated-measurement
 * average.
 */
package com.melrelia.agnes.benchmark.main;

import com.melrelia.agnes.benchmark.check.Deoptimiser;
import com.melrelia.agnes.benchmark.check.PerformanceCheck;
import com.melrelia.agnes.benchmark.score.Scores;
import com.melrelia.agnes.benchmark.systeminfo.SystemInformation;
import com.melrelia.agnes.benchmark.tests.TestConfigurationCore;
import com.melrelia.agnes.benchmark.tests.TestConfigurationGraphic;
import com.melrelia.agnes.benchmark.tests.TestConfigurationIf;
import com.melrelia.agnes.benchmark.tests.TestDefinition;
import com.melrelia.agnes.benchmark.tests.TestList;
import com.melrelia.agnes.benchmark.util.ProgressMonitor;
import com.melrelia.agnes.benchmark.util.Trace;
import com.melrelia.agnes.benchmark.util.Utils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Benchmark
{
    /**
     * While this is null, handleError falls back to tracing.
     */
    private static ErrorHandler errorHandler;
    private static boolean glOk = true;
    private static String currentBenchmark;
    /**
     * Optional fallback built from a CPU name and memory size; the JOGL scenes fill in its missing
     * GL strings during init.
     */
    private static SystemInformation glStringFallback;

    /**
     * Main method called on starting point.
     */
    public static void main(String[] args) throws IOException, InterruptedException
    {
        Deoptimiser deoptimiser = new Deoptimiser();
        Utils.forcePrecisionTimer();

        // Exactly one argument equal to headless selects the core configuration; anything else,
        // including no arguments, selects the graphic one.
        final TestConfigurationCore testConfig = (args.length == 1 && "headless".equals(args[0])) ? new TestConfigurationCore() : new TestConfigurationGraphic();

        SystemInformation systemInformation = new SystemInformation();

        List<TestDefinition> tests = testDefinitions(deoptimiser, testConfig, systemInformation);

        // Run benchmarks.
        TestList testList = new TestList(systemInformation, tests, true, System.currentTimeMillis());
        // The results are printed once the run has ended.
        Benchmark.runTests(testList, new DummyMonitor()).join();

        Benchmark.block("Computer Performance Index");
        
        Scores scores = new Scores(testList);

        System.out.printf("%1$s %2$20.2f \n", "COMPUTER PERFORMANCE INDEX      ", scores.getGeneralCpi());
        System.out.printf("%1$s %2$20.2f \n", "CPI (Gaming)                    ", scores.getGamingCpi());
        System.out.printf("%1$s %2$20.2f \n", "CPI (Office)                    ", scores.getOfficeCpi());

        Benchmark.block("Headline");

        // Three headline values with one decimal each, joined by bars, e.g. 812.3|790.1|845.0.
        String headlineLine = String.format("%1$.1f|%2$.1f|%3$.1f", scores.getHeadlineGeneral(), scores.getHeadlineGaming(), scores.getHeadlineOffice());

        System.out.printf("%1$s %2$20s \n", "HEADLINE (General|Gaming|Office)", headlineLine);

        System.out.printf("%1$s %2$20.2f \n", "CPU HEADLINE                    ", scores.getCpu());
        System.out.printf("%1$s %2$20.2f \n", "GPU HEADLINE                    ", scores.getGpu());
        System.out.printf("%1$s %2$20.2f \n", "MEMORY HEADLINE                 ", scores.getMem());

        testResults(tests);
    }

    public static DecimalFormat testResults(List<TestDefinition> tests)
    {
        Benchmark.block("Test results");


        String paddingLine = "_________________________________________________";
        // #.0 keeps one decimal and drops a leading zero: 12.34 prints 12.3 and 0.5 prints .5.
        DecimalFormat df = new DecimalFormat("#.0");
        // Show actual test results
        for (TestDefinition definition : tests)
        {
            // Pads each description with underscores to the padding line's length so that the
            // scores line up, then adds the normalized and raw results. A description longer than
            // that line makes substring throw.
            System.out.println(definition.getTestDescription() + (paddingLine.substring(definition.getTestDescription().length())) + df.format(definition.getNormalizedResult()) + " (" + definition.getResult() + ')');
        }
        return df;
    }

    /**
     * Ignores all progress and never cancels, so main's run always completes; main reads the
     * results itself after join.
     */
    private static class DummyMonitor implements ProgressMonitor
    {
        public void setSize(int size){};

        public void progress() {}

        public boolean isCancelled() { return false;}

        public void statusMessage(String msg) {}

        public void handleResults(TestList testList) {}
    }

    /**
     * Runner class which executes the test and updates the monitor.
     */
    public static class RunBenchmarksThread extends Thread
    {
        private final List<TestDefinition> testDefs;
        private final ProgressMonitor monitor;
        private TestList testList;

        /**
         * The constructor is private, so only code in Benchmark, through runTests, creates this
         * thread.
         */
        private RunBenchmarksThread(TestList testList, ProgressMonitor monitor)
        {
            this.testList = testList;
            this.testDefs = testList.getTestDefinitions();
            this.monitor = monitor;
        }

        @Override
        public void run()
        {
            block("Starting tests");
            long timeStart = System.currentTimeMillis();
            for (TestDefinition d :testDefs)
            {
                // Cancellation is checked before each test, so a test that is already running
                // finishes first.
                if (monitor.isCancelled())
                {
                    break;
                }
                monitor.statusMessage(d.getProgressMessage());
                // Set before runCheck so that getCurrentBenchmark names the test in progress.
                currentBenchmark = d.getTestResultId();
                d.runCheck();
                monitor.progress();
            }
            long timeFinish = System.currentTimeMillis();
            // Milliseconds are converted by integer division, so 12999 ms reports 12 seconds.
            long seconds = timeFinish - timeStart;
            seconds /= 1000;
            Benchmark.block("Test execution time");
            final String doneString = ("Tests complete in " + seconds + " seconds");
            progressMessage(doneString);
            monitor.statusMessage(doneString);

            // Results are handed on only when the run was not cancelled; a cancelled run still
            // prints its elapsed time.
            if(!monitor.isCancelled())
            {
                monitor.handleResults(testList);
            }
        }



    }

    /**
     * Run all available tests.
     * @param testList Objects to store test results.
     * @return the thread that runs them, already started
     */
    public static Thread runTests(TestList testList, ProgressMonitor monitor)
    {
        // The monitor gets the test count and one progress call before the thread starts, so a
        // full run produces one more progress call than there are tests.
        monitor.setSize(testList.getTestDefinitions().size());
        monitor.progress();
        Thread run = new RunBenchmarksThread(testList, monitor);
        run.start();
        return run;
    }

    public static void setGlOk(boolean glOk)
    {
        Benchmark.glOk = glOk;
    }

    public static boolean getGlOk()
    {
        return glOk;
    }

    public static void setGlStringFallback(SystemInformation glStringFallback)
    {
        Benchmark.glStringFallback = glStringFallback;
    }

    public static SystemInformation getGlStringFallback()
    {
        return glStringFallback;
    }

    /**
     * Get current benchmark.
     */
    public static String getCurrentBenchmark()
    {
        return currentBenchmark;
    }

    public static void setErrorHandler(ErrorHandler errorHandler)
    {
        Benchmark.errorHandler = errorHandler;
    }

    public static void handleError(ErrorHandler.ErrorLevel errorLevel, String messageString, Class<?> clazz, Throwable e)
    {
        // Without a registered handler, the message and the exception text go only to the trace.
        if(errorHandler == null)
        {
            Trace.trace(messageString);
            Trace.trace(e.toString());
            return;
        }
        errorHandler.handleError(errorLevel, messageString, clazz, e);
    }


    /**
     * Test definitions: tests to run.
     */
    public static List<TestDefinition> testDefinitions(Deoptimiser deoptimiser, TestConfigurationIf testConfiguration, SystemInformation systemInformation)
    {
        ArrayList<TestDefinition> testDefs = new ArrayList<TestDefinition>();
        // The configuration adds its tests to the list, and the list order is the run order.
        testConfiguration.addAll(testDefs, deoptimiser, systemInformation);
        return testDefs;
    }

    /**
     * Send a block message to output
     */
    public static void block(String blockMessage)
    {
        System.out.println("#####################################################");
        System.out.println("# " + blockMessage);
        System.out.println("#####################################################");
    }

    /**
     * Runs the check executions times, sorts the results and averages those above the middle
     * index. With 5 runs startItems is 2, so indices 3 and 4, the two largest, are summed and
     * divided by 2; with 4 runs only index 3 is used. The division is integer division.
     */
    public static long calculatePerformanceItem(PerformanceCheck perfCheck, Deoptimiser deoptimiser, int executions)
    {
        long dataItems[] = new long[executions];
        for(int i=0; i<dataItems.length; i++)
        {
            dataItems[i] = perfCheck.check(deoptimiser);
        }
        long total = 0;
        Arrays.sort(dataItems);
        int startItems = dataItems.length/2;
        int itemsUsed = 0;
        for(int i=0; i<dataItems.length; i++)
        {
            if(i > startItems)
            {
                total += dataItems[i];
                itemsUsed++;
            }
        }
        return total / itemsUsed;
    }

    public static void progressMessage(String message)
    {
        // Writes to both the trace and standard output.
        Trace.trace(message);
        System.out.println(message);
    }

}
