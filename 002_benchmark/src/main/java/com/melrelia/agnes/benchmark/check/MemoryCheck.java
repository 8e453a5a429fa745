package com.melrelia.agnes.benchmark.check;

import com.melrelia.agnes.benchmark.main.Benchmark;
import com.melrelia.agnes.benchmark.util.Time;

import java.util.ArrayList;
import java.util.List;

/**
 * Times array cloning at sizes doubling each call, tracking the smallest, peak and latest (bulk)
 * sizes for later refinement.
 */
public final class MemoryCheck implements PerformanceCheck {

    private final int checkSize;
    private int bulkSize = 0;
    private long peak = 0;
    private int peakSize = 0;
    private int checkCounter = 1;
    private int bulkCheckCounter;
    private int peakCheckCounter;
    private Deoptimiser suboptimal;
    private List<Long> resultArrayList = new ArrayList<Long>();
    private int minCheckCounter;
    private int minSize = 0;

    public MemoryCheck(int checkSize) {
        this.checkSize = checkSize;
    }

    @Override
    public long check(Deoptimiser suboptimal) {
        this.suboptimal = suboptimal;

        // Byte count is ints times 4, e.g. checkSize 1024 with checkCounter 2 gives 8192 bytes.
        Benchmark.progressMessage("Memory test: checking swap of " + (checkSize * checkCounter * 4) + " bytes.");

        int[] data = new int[checkSize * checkCounter];
        // Scaling by checkCounter normalises copies per second by block size, so larger blocks are
        // comparable with the first.
        long result = copyMemoryBlock(suboptimal, data, checkCounter) * checkCounter;

        // minSize is recorded only on the first call, when checkCounter is 1.
        if (minSize == 0) {
            minSize = data.length;
            minCheckCounter = checkCounter;
        }

        if (result > peak) {
            peak = result;
            peakSize = data.length;
            peakCheckCounter = checkCounter;
        }

        bulkSize = data.length;
        bulkCheckCounter = checkCounter;

        // Results are appended as pairs: bytes swapped, then scaled result.
        getResultArrayList().add((long) (checkSize * checkCounter * 4));
        getResultArrayList().add(result);

        // Doubling means the next call uses twice the array; int overflow follows after enough
        // calls.
        checkCounter *= 2;
        return result;
    }

    private long copyMemoryBlock(Deoptimiser suboptimal, int[] data, int checkCounter) {
        for (int j = 0; j < data.length; j++) {
            data[j] = j;
        }

        long value = 0;
        long counter = 0;
        Time me = new Time(checkCounter + 10);
        while (me.getTime() - me.start < 3000) {
            int[] holdingArray = data.clone();
            // Index 55 is read below, so data must hold at least 56 ints or the clone read throws.
            holdingArray[5] = data[6];

            value += checkCounter;
            counter++;

            // Every so often the deoptimiser receives the counter and a cloned element, so the
            // clone is not discarded as unused.
            if (value > 200) {
                value = 0;
                suboptimal.setValue(counter);
                suboptimal.setValue(holdingArray[55]);
            }
        }

        // copies per second over the 3 second run
        return counter / 3;
    }

    /**
     * Re-runs the smallest block five times through calculatePerformanceItem; check must have run
     * first so minSize and suboptimal are set.
     */
    public long getHalfK() {
        Benchmark.progressMessage("Memory test: refining smallest swap result.");
        final int[] out = new int[minSize];
        return Benchmark.calculatePerformanceItem(
                new PerformanceCheck() {
                    @Override
                    public long check(Deoptimiser suboptimal) {
                        return copyMemoryBlock(suboptimal, out, minCheckCounter);
                    }
                },
                suboptimal, 5) * minCheckCounter;
    }

    /**
     * As getHalfK, for the block size that gave the highest result.
     */
    public long getPeak() {
        Benchmark.progressMessage("Memory test: refining peak swap result.");
        final int[] out = new int[peakSize];
        return Benchmark.calculatePerformanceItem(
                new PerformanceCheck() {
                    @Override
                    public long check(Deoptimiser suboptimal) {
                        return copyMemoryBlock(suboptimal, out, peakCheckCounter);
                    }
                },
                suboptimal, 5) * peakCheckCounter;
    }

    /**
     * As getHalfK, for the most recent block size.
     */
    public long getBulk() {
        Benchmark.progressMessage("Memory test: refining bulk swap result.");
        final int[] out = new int[bulkSize];
        return Benchmark.calculatePerformanceItem(
                new PerformanceCheck() {
                    @Override
                    public long check(Deoptimiser suboptimal) {
                        return copyMemoryBlock(suboptimal, out, bulkCheckCounter);
                    }
                },
                suboptimal, 5) * bulkCheckCounter;
    }

    public List<Long> getResultArrayList() {
        return resultArrayList;
    }

    /**
     * Sizes are returned in bytes, 4 per int.
     */
    public int getBulkSize() {
        return bulkSize * 4;
    }

    public int getPeakSize() {
        return peakSize * 4;
    }

    public int getMinSize() {
        return minSize * 4;
    }
}
