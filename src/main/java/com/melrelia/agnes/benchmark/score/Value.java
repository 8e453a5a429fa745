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
    // A double accumulator keeps the fractions: 2.7 + 2.7 sums to 5.4.
    double total = 0;
    for (String id : ids) {
      total += val(id);
    }
    return total;
  }
  
  public double avg(String... ids) {
    // The fractions are kept, for example 3.9 and 4.9 average to 4.4. An empty ids list returns
    // NaN.
    double total = 0;
    for (String id : ids) {
      total += val(id);
    }
    return total / ids.length;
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
