/*
 * Command-line entry point that runs the core tests with caller-supplied system details, then
 * prints the scores and a submission URL. main takes the CPU name, total physical memory and a
 * description (cut to 16 characters) from the arguments. It registers them as the GL-string
 * fallback, marks GL as unavailable, and starts the run through Benchmark.runTests without
 * waiting. The anonymous monitor from getProgressMonitor does the reporting in handleResults once
 * the run ends on the worker thread. Errors go through ErrorHandlerGui, which forwards to an inner
 * handler when one is set.
 */
package com.melrelia.agnes.benchmark.main;

import com.melrelia.agnes.benchmark.check.Deoptimiser;
import com.melrelia.agnes.benchmark.io.ResultsToUrl;
import com.melrelia.agnes.benchmark.score.Scores;
import com.melrelia.agnes.benchmark.systeminfo.SystemInformation;
import com.melrelia.agnes.benchmark.tests.TestConfigurationCore;
import com.melrelia.agnes.benchmark.tests.TestDefinition;
import com.melrelia.agnes.benchmark.tests.TestList;
import com.melrelia.agnes.benchmark.util.PreferencesReader;
import com.melrelia.agnes.benchmark.util.ProgressMonitor;
import com.melrelia.agnes.benchmark.util.Trace;
import com.melrelia.agnes.benchmark.util.Utils;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.List;

public class BenchmarkCLI
{
    /**
     * Registered with Benchmark in main, so handleError calls made during the run arrive here.
     */
    public static final ErrorHandlerGui errorHandler = new ErrorHandlerGui();

    public static final Deoptimiser DEOPTIMISER = new Deoptimiser();

    public static void main(String[] args)
    {
        Benchmark.setErrorHandler(errorHandler);
        // Registered before the run starts, so trace output from the tests goes to this tracer.
        Trace.registerTrace(new FileTracer());
        Utils.forcePrecisionTimer();

        String totalPhysicalMemory = null;
        String cpuName = null;

        try
        {
            // Fewer than three arguments throw ArrayIndexOutOfBoundsException, which the catch
            // below reports.
            cpuName = args[0];
            totalPhysicalMemory = args[1];
            // Keeps at most the first 16 characters, so a 20-character description loses its last
            // 4.
            String description = args[2].length() < 16 ? args[2] : args[2].substring(0, 16);

            SystemInformation systemInformationFallback = new SystemInformation(cpuName, totalPhysicalMemory);
            Benchmark.setGlStringFallback(systemInformationFallback);
            Benchmark.setGlOk(false);

            TestConfigurationCore testConfig = new TestConfigurationCore();

            List<TestDefinition> tests = Benchmark.testDefinitions(DEOPTIMISER, testConfig, systemInformationFallback);

            TestList testList = new TestList(systemInformationFallback, tests, true, System.currentTimeMillis());
            testList.setDescription('@' + description);

            // Not joined: main returns while the started thread, which is non-daemon like the
            // thread that created it, keeps the JVM alive until the results are printed.
            Benchmark.runTests(testList, getProgressMonitor());

        }
        catch(Throwable ex)
        {
            Benchmark.progressMessage("Exception occurred, caught at main()");
            ex.printStackTrace();
        }
    }

    private static ProgressMonitor getProgressMonitor()
    {
        // Silent apart from handleResults; it never cancels, so results always arrive after the
        // last test.
        return new ProgressMonitor() {
            public void setSize(int i)
            {

            }

            public void progress()
            {

            }

            public boolean isCancelled()
            {
                return false;
            }

            public void statusMessage(String s)
            {

            }

            public void handleResults(TestList testList)
            {
                // Stays empty if serialization fails, which leaves the URL with an empty data
                // parameter.
                String urlString = "";

                try
                {
                    urlString = ResultsToUrl.resultsToString(testList.serialize(true));
                }
                catch(UnsupportedEncodingException e)
                {
                    Benchmark.handleError(ErrorHandler.ErrorLevel.major, "An error occurred while preparing the results URL.", BenchmarkCLI.class, e);
                }
                catch(PreferencesReader.BackingStoreNotAvailableException e2)
                {
                    Benchmark.handleError(ErrorHandler.ErrorLevel.major, "An error occurred while preparing the results URL (the OS preferences store is not available).", BenchmarkCLI.class, e2);
                }

                // Called whether or not the URL could be built.
                testList.submitted();

                String url = "http://www.benchmark-results.example/submit?data=" + urlString;

                Scores scores = new Scores(testList);

                Benchmark.progressMessage("Headline Score    : " + df(scores.getGeneralCpi()));
                Benchmark.progressMessage("Gaming Score      : " + df(scores.getGamingCpi()));
                Benchmark.progressMessage("Office Score      : " + df(scores.getOfficeCpi()));
                Benchmark.progressMessage("Creative Score    : " + df(scores.getMediaCreationCpi()));
                Benchmark.progressMessage("----------");
                Benchmark.progressMessage("CPU Score         : " + df(scores.getCpuCpi()));
                Benchmark.progressMessage("GPU Score         : " + df(scores.getGpuCpi()));
                Benchmark.progressMessage("Memory Score      : " + df(scores.getMemCpi()));
                Benchmark.progressMessage("----------");
                Benchmark.progressMessage("Integer performance (versus increasing threads):");
                Benchmark.progressMessage("----------");
                // The ids cpuMTI, cpuMTD and memAvg must be present in the results; each pair's
                // scale is printed beside its value.
                List<TestDefinition.Pair> cpuIntValues = testList.getResultById("cpuMTI").getValuePairs();
                for(TestDefinition.Pair pair : cpuIntValues)
                {
                    Benchmark.progressMessage(pair.scale + "\tthread : " + Utils.megaValue(pair.value));
                }
                Benchmark.progressMessage("----------");
                Benchmark.progressMessage("Float performance (versus increasing threads):");
                Benchmark.progressMessage("----------");
                List<TestDefinition.Pair> cpuFloatValues = testList.getResultById("cpuMTD").getValuePairs();
                for(TestDefinition.Pair pair : cpuFloatValues)
                {
                    Benchmark.progressMessage(pair.scale + "\tthread : " + Utils.megaValue(pair.value));
                }
                Benchmark.progressMessage("----------");
                Benchmark.progressMessage("Memory/Cache performance (versus memory block swap size in bytes):");
                Benchmark.progressMessage("----------");
                List<TestDefinition.Pair> memValues = testList.getResultById("memAvg").getValuePairs();
                for(TestDefinition.Pair pair : memValues)
                {
                    // Here both the block size and the measured value pass through
                    // Utils.megaValue, whereas the thread lists above pass only the value.
                    Benchmark.progressMessage(Utils.megaValue(pair.scale) + "\t: " + Utils.megaValue(pair.value));
                }
                Benchmark.progressMessage("----------");
                Benchmark.progressMessage("Open this URL in a browser to submit your results to Headline Benchmark:");
                Benchmark.progressMessage(url);
                Benchmark.progressMessage("Completed benchmark.");
            }

            private String df(double value)
            {
                // Two decimals with an optional integer digit: 3.14159 prints 3.14 and 0.5 prints
                // .50.
                return new DecimalFormat("#.00").format(value);
            }
        };
    }

    public static class ErrorHandlerGui implements ErrorHandler
    {
        /**
         * Optional delegate; main does not set one, so errors take the printing path below unless
         * setErrorHandler is called.
         */
        private com.melrelia.agnes.benchmark.main.ErrorHandler errorHandler;

        public void setErrorHandler(com.melrelia.agnes.benchmark.main.ErrorHandler gui)
        {
            this.errorHandler = gui;
        }

        public com.melrelia.agnes.benchmark.main.ErrorHandler getErrorHandler()
        {
            return errorHandler;
        }

        public void handleError(ErrorLevel errorLevel, String messageString, Class<?> clazz, Throwable e)
        {
            // With no delegate it prints the stack trace, a progress message, then the stack trace
            // again; the level and messageString are not printed on this path.
            if(errorHandler == null)
            {
                e.printStackTrace();
                Benchmark.progressMessage("Error occurred in BenchmarkCLI");
                e.printStackTrace();
                return;
            }
            errorHandler.handleError(errorLevel, messageString, clazz, e);
        }
    }
}
