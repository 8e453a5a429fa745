/*
 * Runs the console and command-line benchmark paths on tiny runs. A one-test run checks that
 * runTests hands its list to the monitor once it ends. A saved result has its thread series
 * replaced by instant checks, and the command-line monitor must then print scores, a label for
 * each thread count, block results and a submit URL that decodes to the same result. It also
 * checks that a trace file that cannot be opened does not stop the run, and what one memory check
 * returns.
 */
package com.melrelia.agnes.benchmark.main;

import static com.melrelia.agnes.Console.output;
import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.melrelia.agnes.benchmark.Desk;
import com.melrelia.agnes.benchmark.check.CpuCheck;
import com.melrelia.agnes.benchmark.check.CpuCheckInt;
import com.melrelia.agnes.benchmark.check.Deoptimiser;
import com.melrelia.agnes.benchmark.check.MemoryCheck;
import com.melrelia.agnes.benchmark.io.ResultsToUrl;
import com.melrelia.agnes.benchmark.score.Scores;
import com.melrelia.agnes.benchmark.systeminfo.SystemInformation;
import com.melrelia.agnes.benchmark.testrunner.BaseTestVisitor;
import com.melrelia.agnes.benchmark.testrunner.CpuTestRunner;
import com.melrelia.agnes.benchmark.tests.TestDefinition;
import com.melrelia.agnes.benchmark.tests.TestList;
import com.melrelia.agnes.benchmark.util.ProgressMonitor;
import com.melrelia.agnes.benchmark.util.Utils;

/** The console and command-line runs, on short runs and on a result saved on a real machine. */
class BenchmarkRunTest {

	@BeforeAll
	static void home() throws Exception {
		Desk.freshHome();
	}

	@Test
	void aTraceFileThatCannotBeOpenedIsSkipped() throws Exception {
		String home = System.getProperty("user.home");
		// Points user.home at an ordinary temp file, so nothing can be created beneath it and
		// opening the trace file fails. writeTrace must swallow that, with errors capturing
		// anything it prints to stderr.
		System.setProperty("user.home", java.io.File.createTempFile("home", ".file").getPath());
		try {
			com.melrelia.agnes.Console.errors(() -> new FileTracer().writeTrace("starting"));
		} finally {
			// Restored in finally so the tests that follow see the real home even if writeTrace
			// throws.
			System.setProperty("user.home", home);
		}
	}

	@Test
	void runTestsHandsBackTheRunSoItsResultsArePrintedAfterItEnds() throws Exception {
		List<TestDefinition> tests = new ArrayList<>();
		tests.add(new TestDefinition("cpu1TI", new CpuTestRunner(new Deoptimiser(), new CpuCheckInt(), CpuTestRunner.ONE_THREAD, "cpuMTI", BaseTestVisitor.BASE_VISITOR)));
		// A one-test list, the single-thread integer check, run against a made-up system with the
		// CPU "Test CPU".
		TestList testList = new TestList(new SystemInformation("Test CPU", "1.0G"), tests, true, System.currentTimeMillis());
		List<TestList> handled = new ArrayList<>();
		ProgressMonitor monitor = new ProgressMonitor() {
			public void setSize(int size) {}
			public void progress() {}
			public boolean isCancelled() { return false; }
			public void statusMessage(String msg) {}
			public void handleResults(TestList list) { handled.add(list); }
		};

		// runTests returns the thread doing the run. Joining it before the asserts ensures
		// handleResults has run and the result is set.
		output(() -> Benchmark.runTests(testList, monitor).join());

		// The monitor receives the exact TestList that was run, and only once.
		assertEquals(List.of(testList), handled);
		assertTrue(tests.get(0).getResult() > 0);
		String printed = output(() -> Benchmark.testResults(tests));
		assertTrue(printed.contains("CPU: Single core integer processing___"), printed);
	}

	@Test
	void theCommandLinePrintsScoresPerThreadAndBlockResultsAndTheSubmitUrl() throws Exception {
		// A lone "Test CPU" argument makes the CLI fail, and main catches the exception and
		// reports it instead of throwing.
		assertTrue(output(() -> BenchmarkCLI.main(new String[] {"Test CPU"})).contains("Exception occurred, caught at main()"));

		TestList result = Desk.savedResult();
		// The integer thread series runs again through CpuTestRunner, with a check that returns at once.
		CpuCheck instant = new CpuCheck() { public long check(Deoptimiser suboptimal) { return 1; } };
		List<TestDefinition> tests = result.getTestDefinitions();
		// Each thread count from ONE_THREAD to MAX_THREAD takes its id from
		// VERSION_1_SERIALIZATION_ORDER at that count, and replaces the saved definition with the
		// same result id.
		for (int size = CpuTestRunner.ONE_THREAD; size <= CpuTestRunner.MAX_THREAD; size++) {
			TestDefinition run = new TestDefinition(TestList.VERSION_1_SERIALIZATION_ORDER[size], new CpuTestRunner(new Deoptimiser(), instant, size, "instant", BaseTestVisitor.BASE_VISITOR));
			output(run::runCheck);
			tests.set(tests.indexOf(result.getResultById(run.getTestResultId())), run);
		}
		// getProgressMonitor is not reachable from here, so reflection with setAccessible reads
		// the monitor the CLI itself uses.
		Method monitor = BenchmarkCLI.class.getDeclaredMethod("getProgressMonitor");
		monitor.setAccessible(true);
		String out = output(() -> ((ProgressMonitor) monitor.invoke(null)).handleResults(result));

		Scores scores = new Scores(result);
		// The headline score is printed with two decimals by "#.00", so 12.345 appears as "12.35".
		assertTrue(out.contains("Headline Score    : " + new java.text.DecimalFormat("#.00").format(scores.getGeneralCpi())), out);
		assertTrue(out.contains("Memory Score      : "));
		String threads = out.substring(out.indexOf("Integer performance"), out.indexOf("Float performance"));
		List<String> labels = new ArrayList<>();
		for (Matcher label = Pattern.compile("\n(\\d+)\tthread : ").matcher(threads); label.find();)
			labels.add(label.group(1));
		// Between the integer and float sections there must be one line for each thread count,
		// from 1 up to the core count plus 4. With 8 cores that is labels 1 through 12, in order.
		assertEquals(IntStream.rangeClosed(1, Runtime.getRuntime().availableProcessors() + 4).mapToObj(String::valueOf).toList(), labels, threads);
		// The third memAvg value pair is labelled with its block size as formatted by megaValue.
		assertTrue(out.contains("\n" + Utils.megaValue(result.getResultById("memAvg").getValuePairs().get(2).scale) + "\t: "), out);
		// The offset 12 is the length of "submit?data=". The data runs up to the completion line,
		// and decoding it must give back the same result.
		String data = out.substring(out.indexOf("submit?data=") + 12, out.indexOf("\nCompleted benchmark."));
		TestList submitted = TestList.deserialize(ResultsToUrl.resultsFromString(data.trim()));
		assertEquals(result.getResultUuid(), submitted.getResultUuid());
		assertFalse(URLDecoder.decode(data.trim(), StandardCharsets.UTF_8).isEmpty());
	}

	@Test
	void aMemoryCheckTimesCopiesOfItsBlock() {
		// A check with 125 returns a positive copy count and records 500 followed by that count.
		MemoryCheck check = new MemoryCheck(125);
		long copies = check.check(new Deoptimiser());
		assertTrue(copies > 0);
		assertEquals(List.of(500L, copies), check.getResultArrayList());
	}
}
