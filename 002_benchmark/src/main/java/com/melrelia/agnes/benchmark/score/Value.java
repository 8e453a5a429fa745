package com.melrelia.agnes.benchmark.score;

import com.melrelia.agnes.benchmark.tests.TestDefinition;

import java.util.List;

/**
 * Convenience class to obtain the value by a given test name. Contains some helper methods to provide
 * max, min and avg values derived from two or more tests.
 *
 */

public class Value {
  private final List<TestDefinition> defs;
  
  public Value(List<TestDefinition> defs) {
    this.defs = defs;
  }
  
  public double val(String id) {
    TestDefinition def = TestDefinition.getResultById(defs, id);
    // An absent test counts as 0. This pulls min() down to 0 and lowers averages.
    if (def == null) {
      return 0.0;
    }
    return def.getNormalizedResult();
  }
  
  public double val(String id, int scale) {
    return scale * val(id);
  }
  
  public double val(String... ids) {
    // The long accumulator truncates each value: 2.7 + 2.7 sums to 4, not 5.4.
    long total = 0;
    for (String id : ids) {
      total += val(id);
    }
    return total;
  }
  
  public double avg(String... ids) {
    // Each value is truncated before averaging, for example 3.9 and 4.9 average to 3.5. An empty
    // ids list returns NaN.
    long total = 0;
    for (String id : ids) {
      total += val(id);
    }
    return (double)total / (double)ids.length;
  }

  public double max(String... ids) {
    double max = 0;
    for (String id : ids) {
      double val = val(id);
      max = val > max ? val : max;
    }
    return max;
  }

  public double min(String... ids) {
    // The starting value 1000000 is returned when ids is empty.
    double min = 1000000;
    for (String id : ids) {
      double val = val(id);
      min = val < min ? val : min;
    }
    return min;
  }
}
