/*
 * Keeps a set of named result flags, each worth a distinct power of two, and converts between that
 * set and one summed long. Static tables say which flags a flag also sets and which it clears, so
 * that a component cannot be both overclocked and underclocked. The no-argument constructor checks
 * those tables and throws if they name an unknown flag or if an implied flag implies further
 * flags. setFlag(String) applies implied flags, then removals, then the flag itself, and
 * setFlags(long) decodes a summed long through it.
 */
package com.melrelia.agnes.benchmark.tests;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ResultFlags {

    /**
     * Each value is a different power of two, so the sum of the set flags is unique for every
     * combination; setFlags assumes 16 is the highest bit.
     */
    private static final TreeMap<String, Long> flags = new TreeMap<String, Long>();

    static {
        flags.put("cpuOverclocked", 1L);
        flags.put("cpuUnderclocked", 2L);
        flags.put("gpuOverclocked", 4L);
        flags.put("gpuUnderclocked", 8L);
        flags.put("powerSavingMode", 16L);
    }

    /**
     * Flags set on this instance, with their bit values, which getFlagsAsLong adds up.
     */
    private final TreeMap<String, Long> setFlags = new TreeMap<String, Long>();

    /**
     * Flags that are also set when the key flag is set.
     */
    private static final TreeMap<String, List<String>> flagSetsFlag = new TreeMap<String, List<String>>();

    static {
        flagSetsFlag.put("powerSavingMode", Arrays.asList("cpuUnderclocked",
                "gpuUnderclocked"));
    }

    /**
     * Flags cleared when the key flag is set; because setFlag runs these after the implied flags,
     * a flag's removals win over whatever its implied flags did.
     */
    private static final TreeMap<String, List<String>> flagRemovesFlag = new TreeMap<String, List<String>>();

    static {
        flagRemovesFlag.put("powerSavingMode", Arrays.asList("cpuOverclocked",
                "gpuOverclocked"));
        flagRemovesFlag.put("cpuOverclocked",
                Arrays.asList("cpuUnderclocked", "powerSavingMode"));
        flagRemovesFlag.put("cpuUnderclocked", Arrays.asList("cpuOverclocked"));
        flagRemovesFlag.put("gpuOverclocked",
                Arrays.asList("gpuUnderclocked", "powerSavingMode"));
        flagRemovesFlag.put("gpuUnderclocked", Arrays.asList("gpuOverclocked"));
    }

    /**
     * Checks the static tables on every construction rather than once, throwing before any flag
     * can be set.
     */
    public ResultFlags() throws RuntimeException {
        List<String> test = new LinkedList<String>();
        test.addAll(flagSetsFlag.keySet());
        test.addAll(flagRemovesFlag.keySet());
        for (List<String> flagList : flagSetsFlag.values()) {
            for (String flag : flagList) {
                // Rejecting chains keeps setFlag's recursion one level deep.
                if (flagSetsFlag.keySet().contains(flag)) {
                    throw new RuntimeException("A flag cannot set a flag that sets a flag: "
                            + flag);
                }
            }
            test.addAll(flagList);
        }

        for (String flag : test) {
            if (!flags.keySet().contains(flag)) {
                throw new RuntimeException(
                        "Flag cannot be set as it does not exist " + flag);
            }
        }
    }

    public ResultFlags(long flagId) throws RuntimeException {
        this();
        setFlags(flagId);
    }

    /**
     * Greedy decode from 16 down to 1, e.g. 5 sets 4 (gpuOverclocked) and then 1 (cpuOverclocked).
     * 3 throws: 2 sets cpuUnderclocked, then 1 sets cpuOverclocked, which removes it, leaving 1.
     * Negative input sets nothing and throws; zero passes. Flags already set stay set and count in
     * the check.
     */
    public void setFlags(long flagId) {
        long remainingId = flagId;
        for (long indFlag = 16; indFlag > 0; indFlag = indFlag / 2) {
            if (remainingId >= indFlag) {
                setFlag(indFlag);
                remainingId -= indFlag;
            }
        }
        if (this.getFlagsAsLong() != flagId) {
            throw new RuntimeException("Inconsistent flag long: " + flagId);
        }
    }

    /**
     * Looks the name up by value; a value with no entry leaves the name null, and setFlag(String)
     * then throws.
     */
    private void setFlag(long indFlag) {
        String flagName = null;
        for (Map.Entry<String, Long> entry : flags.entrySet()) {
            if (entry.getValue() == indFlag) {
                flagName = entry.getKey();
            }
        }
        setFlag(flagName);
    }

    /**
     * For example, cpuOverclocked followed by powerSavingMode ends with cpuUnderclocked,
     * gpuUnderclocked and powerSavingMode set, worth 2 + 8 + 16 = 26.
     */
    public void setFlag(String flag) throws RuntimeException {
        Long flagId = flags.get(flag);
        if (flagId == null) {
            throw new RuntimeException("Flag does not exist: " + flag);
        }
        List<String> list = flagSetsFlag.get(flag);
        if (list != null) {
            for (String item : list) {
                setFlag(item);
            }
        }
        list = flagRemovesFlag.get(flag);
        if (list != null) {
            for (String item : list) {
                removeFlag(item);
            }
        }
        setFlags.put(flag, flagId);
    }

    /**
     * Removing a known flag that is not set does nothing, and flags implied when it was set stay
     * set.
     */
    public void removeFlag(String flag) throws RuntimeException {
        Long flagId = flags.get(flag);
        if (flagId == null) {
            throw new RuntimeException("Flag does not exist: " + flag);
        }
        setFlags.remove(flag);
    }

    /**
     * A live view of the map's keys in name order, so later changes show through.
     */
    public Collection<String> getSetFlags() {
        return setFlags.keySet();
    }

    public boolean isFlagSet(String flag) {
        return setFlags.containsKey(flag);
    }

    public long getFlagsAsLong() {
        long total = 0;
        for (Long flag : setFlags.values()) {
            total += flag;
        }
        return total;
    }

    /**
     * Prints 26 for the first sequence and 5 for the decoded long.
     */
    public static void main(String[] args) {
        ResultFlags resultFlags = new ResultFlags();
        resultFlags.setFlag("cpuOverclocked");
        resultFlags.setFlag("powerSavingMode");

        System.out.println(resultFlags.getFlagsAsLong());

        resultFlags = new ResultFlags(5);
        System.out.println(resultFlags.getFlagsAsLong());
    }
}
