/*
 * Turns a TestList into CPU, GPU, memory and four headline scores, computing everything once in
 * the constructor. CPU figures come from the cpuMTI and cpuMTD results, GPU and memory figures
 * come from named tests through Value, and the headline scores are weighted mixes of these. Each
 * headline score is raised to Constants.CPI, and the results are stored in scoresByName under the
 * names listed in scoreNames. The getters then only read these fields, apart from the three *Cpi
 * getters for CPU, GPU and memory, which compute their power on each call.
 */
package com.melrelia.agnes.benchmark.score;

import com.melrelia.agnes.benchmark.tests.TestDefinition;
import com.melrelia.agnes.benchmark.tests.TestList;
import com.melrelia.agnes.benchmark.util.Constants;

import java.util.HashMap;
import java.util.List;

/**
 * Convenience class to hold scores and to generate certain scores for headline benchmark.
 *
 */
public class Scores {

  private final double cpu;
  private final double gpu;
  private final double mem;
  private final double headlineGeneral;
  private final double headlineGaming;
  private final double headlineOffice;
  private final double headlineMediaCreation;

  private final double generalCpi;
  private final double gamingCpi;
  private final double officeCpi;
  private final double mediaCreationCpi;
  
  private final double cpuIMidThread;
  private final double cpuDMidThread;
  
  /**
   * Keyed by the same six strings as scoreNames; getScoresByName returns this same map, not a
   * copy.
   */
  private HashMap<String, Double> scoresByName = new HashMap<String, Double>();
  public static final String[] scoreNames = { "CPU Performance", "GPU Performance", "General Performance",
    "Gaming Performance", "Office Performance", "Media Creation Performance"};
  
  private final double cpuILowest;
  private final double cpuIHighest;
  private final double cpuDLowest;
  private final double cpuDHighest;
  private final double cpuForMedia;

  public Scores(TestList testList) {
    List<TestDefinition> list = testList.getTestDefinitions();
    Value val = new Value(list);
    
    TestDefinition cpuMTI = testList.getResultById("cpuMTI");
    TestDefinition cpuMTD = testList.getResultById("cpuMTD");
    
    // The lowest and mid values are minimums over ranges 1 and 4, and the highest value is a
    // maximum with a null range.
    cpuILowest = cpuMTI.getMinNormalizedResultInRange(1);
    cpuIMidThread = cpuMTI.getMinNormalizedResultInRange(4);
    cpuIHighest = cpuMTI.getMaxNormalizedResultInRange(null);
    
    cpuDLowest = cpuMTD.getMinNormalizedResultInRange(1);
    cpuDMidThread = cpuMTD.getMinNormalizedResultInRange(4);
    cpuDHighest = cpuMTD.getMaxNormalizedResultInRange(null);

    // The low-thread results for cpuI and cpuD are weighted double
    cpu = (cpuILowest + cpuILowest + cpuDLowest + cpuDLowest + cpuIHighest + cpuDHighest) / 8.0;
    // Uses only the two highest results; for example, 4.0 and 4.0 give 8.0 / 8.0 = 1.0.
    cpuForMedia = (cpuIHighest + cpuDHighest) / 8.0;

    // Despite its name, avg holds the smallest of the three GPU values, so each value above it
    // keeps only half of the excess. For example, vertex 10, texture 6 and shader 8 give 8, 6 and
    // 7, so gpu is 7.0. A missing test reads as 0, which makes the cap 0 and halves every other
    // value.
    double avg = val.min("gpuVertex", "gpuTexture", "gpuShader");
    gpu = (cap(val.val("gpuVertex"), avg, 0.5) + cap(val.val("gpuTexture"), avg, 0.5) + cap(val.val("gpuShader"), avg, 0.5)) / 3.0;
    double gpuShader = val.val("gpuShader");
    
    // memPeak appears twice, so it carries 2 of the 5 weights; for example, 10, 20, 20, 10 and 10
    // average to 14.
    mem = val.avg("memAvg", "memPeak", "memPeak", "memBulk", "mem4k");
    double memPeak = val.val("memPeak");
    double memBulk = val.val("memBulk");

    // CPU, GPU and memory are weighted 4:2:1.
    headlineGeneral = (4.0 * cpu + 2.0 * gpu + mem)/7.0;
    // CPU counts fully only up to the GPU score. For example, cpu 12, gpu 9 and memPeak 10 give
    // cap 9.99, and (29.97 + 54 + 10) / 10 is about 9.40.
    headlineGaming = (3.0 * cap(cpu, gpu, 0.33) + 6.0 * gpu + memPeak) / 10.0;
    // A pct of 0 means any GPU score above 7 counts as 7.
    headlineOffice = (4.0 * cpu + 2.0 * cap(gpu, 7, 0) + mem) / 7.0;
    headlineMediaCreation = (4.0 * cpuForMedia + 4.0 * gpuShader + memBulk) / 9.0;

    // These calls read headline fields that were assigned above, so the assignments must stay
    // before them.
    generalCpi = Math.pow(getHeadlineGeneral(), Constants.CPI);
    gamingCpi = Math.pow(getHeadlineGaming(), Constants.CPI);
    officeCpi = Math.pow(getHeadlineOffice(), Constants.CPI);
    mediaCreationCpi = Math.pow(getHeadlineMediaCreation(), Constants.CPI);

    getScoresByName().put("CPU Performance", cpu);
    getScoresByName().put("GPU Performance", gpu);
    getScoresByName().put("General Performance", generalCpi);
    getScoresByName().put("Gaming Performance", gamingCpi);
    getScoresByName().put("Office Performance", officeCpi);
    getScoresByName().put("Media Creation Performance", mediaCreationCpi);
  }
  
  // Keeps values up to the cap, and only a fraction (pct) of the part above it
  private static double cap(double raw, double cap, double pct) {
    // The example in main, with cap 5 and pct 0.2, gives 3 for an input of 3 and 5 + 3 * 0.2 = 5.6
    // for an input of 8.
    double val = raw < cap ? raw : cap;
    if (raw > cap) {
      val += (raw - cap) * pct;
    }
    return val;
  }

  public double getCpu() {
    return cpu;
  }

  public double getGpu() {
    return gpu;
  }

  public double getMem() {
    return mem;
  }

  /**
   * Computed on every call rather than stored.
   */
  public double getCpuCpi() {
    return Math.pow(cpu, Constants.CPI);
  }

  public double getGpuCpi() {
    return Math.pow(gpu, Constants.CPI);
  }

  public double getMemCpi() {
    return Math.pow(mem, Constants.CPI);
  }

  public double getHeadlineGeneral() {
    return headlineGeneral;
  }

  public double getHeadlineGaming() {
    return headlineGaming;
  }

  public double getHeadlineOffice() {
    return headlineOffice;
  }

  public double getHeadlineMediaCreation() {
    return headlineMediaCreation;
  }

  public double getGeneralCpi() {
    return generalCpi;
  }

  public double getGamingCpi() {
    return gamingCpi;
  }

  public double getOfficeCpi() {
    return officeCpi;
  }

  public double getMediaCreationCpi() {
    return mediaCreationCpi;
  }

  public HashMap<String, Double> getScoresByName() {
    return scoresByName;
  }
  
  public double getScoreByName(String name) {
    // A name that is not in the map unboxes null and throws NullPointerException.
    return scoresByName.get(name);
  }

  public double getCpuILowest() {
    return cpuILowest;
  }

  public double getCpuIMidThread() {
    return cpuIMidThread;
  }

  public double getCpuIHighest() {
    return cpuIHighest;
  }

  public double getCpuDLowest() {
    return cpuDLowest;
  }

  public double getCpuDMidThread() {
    return cpuDMidThread;
  }

  public double getCpuDHighest() {
    return cpuDHighest;
  }

  /**
   * Returns the same value as getCpu.
   */
  public double getCpuForGaming() {
    return cpu;
  }

  public double getCpuForMedia() {
    return cpuForMedia;
  }

  /**
   * Prints the cap curve for inputs 0 through 10, with cap 5 and 20% of the part above it kept.
   */
  public static void main(String[] args) {
    for (double d = 0; d < 11; d++) {
      System.out.println(cap(d, 5, 0.2));
    }
  }
}
