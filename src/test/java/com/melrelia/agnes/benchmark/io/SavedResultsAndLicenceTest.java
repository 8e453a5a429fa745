/*
 * Checks the encoded forms this benchmark stores and sends. A saved result must survive the string
 * encoding, and a changed field must fail its checksum. A save file keeps its good lines and skips
 * the rest. Trial licence keys must decode to a fixed shape and re-encode exactly, and the
 * self-test mains must print their success lines. All four tests share one fresh home made before
 * any of them runs.
 */
package com.melrelia.agnes.benchmark.io;

import static com.melrelia.agnes.Console.output;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.melrelia.agnes.benchmark.Desk;
import com.melrelia.agnes.benchmark.license.LicenseGenerator;
import com.melrelia.agnes.benchmark.score.Scores;
import com.melrelia.agnes.benchmark.score.Value;
import com.melrelia.agnes.benchmark.systeminfo.MacSystemInfo;
import com.melrelia.agnes.benchmark.tests.ResultFlags;
import com.melrelia.agnes.benchmark.tests.TestList;
import com.melrelia.agnes.benchmark.util.PreferencesReader;
import com.melrelia.agnes.benchmark.util.Utils;

/** Saved results in their encoded form, the licence-key scramble and the self-test mains. */
class SavedResultsAndLicenceTest {
	static final String[] NO_ARGS = new String[0];
	static Path home;

	@BeforeAll
	static void home() throws Exception {
		// The licence test reads the stored licence from this home, and the save-file test writes
		// results.rf into it.
		home = Desk.freshHome();
	}

	@Test
	void aSavedResultReadsBackWithItsChecksumGuardingIt() throws Exception {
		TestList saved = Desk.savedResult();
		// Round trip: serialize, encode to one text line, decode, then deserialize. Identity,
		// description, CPU name, raw results and the headline score must all survive.
		String line = ResultsToUrl.resultsToString(saved.serialize(false));
		TestList again = TestList.deserialize(ResultsToUrl.resultsFromString(line));
		assertEquals(saved.getResultUuid(), again.getResultUuid());
		assertEquals(saved.getDescription(), again.getDescription());
		assertEquals(saved.getSystemInfo().getCpuName(), again.getSystemInfo().getCpuName());
		assertArrayEquals(saved.getResultById("cpuMTI").getResultArray(), again.getResultById("cpuMTI").getResultArray());
		assertEquals(new Scores(saved).getGeneralCpi(), new Scores(again).getGeneralCpi());
		Value value = new Value(saved.getTestDefinitions());
		double memAvg = value.val("memAvg"), memPeak = value.val("memPeak");
		// val with two ids returns their sum and avg returns their mean. With 3 and 5, that is 8
		// and 4.
		assertEquals(memAvg + memPeak, value.val("memAvg", "memPeak"), 1e-9);
		assertEquals((memAvg + memPeak) / 2, value.avg("memAvg", "memPeak"), 1e-9);

		String plain = saved.serialize("licence", "system");
		// Changing the first "*1*" field of the plain serialization, for example from a count of 1
		// to 2, must make deserialize throw, because the checksum no longer matches.
		String altered = plain.replaceFirst("\\*1\\*", "*2*");
		assertThrows(TestList.DeserializationException.class, () -> TestList.deserialize(altered));
	}

	@Test
	void aSaveFileGivesItsGoodLinesAndSkipsTheRest() throws Exception {
		File file = home.resolve("results.rf").toFile();
		// Two good lines with a blank line and a junk line between them. The blank and junk lines
		// are skipped, so the list has 2 entries.
		Files.writeString(file.toPath(), Desk.savedLine() + "\n\nnot a result\n" + Desk.savedLine() + "\n");
		List<TestList> results = Utils.getResultsFromFile(file);
		assertEquals(2, results.size());
		// The returned list must allow removal. A missing file gives an empty list rather than an
		// exception.
		results.remove(0);
		assertTrue(Utils.getResultsFromFile(home.resolve("none.rf").toFile()).isEmpty());
	}

	@Test
	void trialLicenceKeysUnscrambleAndNeverHoldTheFieldDelimiter() throws Exception {
		// Fifty keys, since each one is random and a single key might pass by chance.
		for (int i = 0; i < 50; i++) {
			String key = LicenseGenerator.generateLicense(LicenseGenerator.LicenseType.trial);
			assertTrue(LicenseGenerator.isValidLicense(key), key);
			assertEquals(LicenseGenerator.LicenseType.trial, LicenseGenerator.getLicenseType(key));
			// Every character is printable ASCII other than space and '*', so a key can sit inside
			// a '*'-delimited record without splitting it.
			assertTrue(key.chars().allMatch(c -> c > ' ' && c <= '~' && c != '*'), key);
			String plain = LicenseGenerator.decodeLicense(key);
			assertTrue(plain.matches("[0-9a-f]+-[0-9a-f-]{36}-[0-9a-f]+"), plain);
			// zing with 1 applied to the decoded text must give back the very same key, so
			// encoding and decoding are exact inverses.
			assertEquals(key, new String(Encrypt.zing(plain.toCharArray(), 1)));
		}
		assertFalse(LicenseGenerator.isValidLicense("not-a-licence"));
		String stored = PreferencesReader.INSTANCE.getLicense();
		assertTrue(LicenseGenerator.isValidLicense(stored));
		// Reading the stored licence a second time gives the same key, so it is stored once rather
		// than made anew on each read.
		assertEquals(stored, PreferencesReader.INSTANCE.getLicense());
	}

	@Test
	void selfTestMainsReportSuccess() throws Exception {
		// Each main prints its self-check result. Output ending in "true" means it passed; for
		// Encrypt, the first and last lines must be equal.
		assertTrue(output(() -> ResultsToUrl.main(NO_ARGS)).trim().endsWith("true"));
		for (String line : output(() -> BaseN.main(NO_ARGS)).trim().split("\n"))
			assertTrue(line.endsWith("true"), line);
		String[] fox = output(() -> Encrypt.main(NO_ARGS)).split("\n");
		assertEquals(fox[0], fox[fox.length - 1]);
		assertTrue(output(() -> Scores.main(NO_ARGS)).startsWith("0.0"));
		assertFalse(output(() -> ResultFlags.main(NO_ARGS)).isBlank());
		// With no AppleScript on this machine, MacSystemInfo prints its two default values, 0 and
		// 0.
		assertEquals("0\n0", output(() -> MacSystemInfo.main(NO_ARGS)).trim(), "no AppleScript here: the defaults");
	}
}
