/*
 * Lets a configuration append its test definitions to a given list, using a deoptimiser and system
 * information.
 */
package com.melrelia.agnes.benchmark.tests;

import com.melrelia.agnes.benchmark.check.Deoptimiser;
import com.melrelia.agnes.benchmark.systeminfo.SystemInformation;

import java.util.List;

public interface TestConfigurationIf {
    public void addAll(List<TestDefinition> tests, Deoptimiser deoptimiser, SystemInformation s);
}
