/*
 * Measures how fast int arrays of growing length can be cloned, timing a copy loop for about three
 * seconds per length. Each call to check doubles the length for the next call, logs the byte size
 * and scaled rate, and records the first, fastest and latest lengths. getHalfK, getPeak and
 * getBulk re-measure those lengths through Benchmark.calculatePerformanceItem with the Deoptimiser
 * that check stored, so check must run first.
 */
package com.melrelia.agnes.benchmark.check;

import com.melrelia.agnes.benchmark.main.Benchmark;
import com.melrelia.agnes.benchmark.util.Time;

import java.util.ArrayList;
import java.util.List;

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

    public MemoryCheck(final int checkSize) {
        this.checkSize = checkSize;
    }


    public long check(final Deoptimiser suboptimal) {
        this.suboptimal = suboptimal;
        Benchmark.progressMessage("Memory test: checking swap of " + checkSize * checkCounter * 4 + " bytes.");
        final int[] ints = new int[checkSize * checkCounter];
        final long rawResult = copyMemoryBlock(suboptimal, ints, checkCounter);
        // The rate is multiplied by checkCounter, the same factor as the length, so results at
        // different sizes compare by amount copied per second.
        final long result = rawResult * checkCounter;
        if (minSize == 0) {
            minSize = ints.length;
            minCheckCounter = checkCounter;
        }

        if (result > peak) {
            peak = result;
            peakSize = ints.length;
            peakCheckCounter = checkCounter;
        }
        bulkSize = ints.length;
        bulkCheckCounter = checkCounter;
        // Entries come in pairs: the byte count (checkSize 128, counter 4 gives 2048), then that
        // size's result.
        getResultArrayList().add((long) (checkSize * checkCounter * 4));
        getResultArrayList().add(result);
        checkCounter *= 2;
        return result;
    }

    private long copyMemoryBlock(final Deoptimiser suboptimal, final int[] ints, int checkCounter) {
        for (int i = 0; i < ints.length; i++) {
            ints[i] = i;
        }
        long count = 0;
        long time;
        long now;
        final Time timeCheck = new Time(checkCounter + 10);
        // Elapsed time is in Time's units; the loop stops after 3000 of them.
        for (time = 0, now = timeCheck.start; (now - timeCheck.start) < 3 * 1000; now = timeCheck.getTime()) {

            final int[] ints2 = ints.clone();
            // ints must hold at least 56 elements, because ints2[55] is read below.
            ints2[5] = ints[6];
            //do stuff to increase counter
            time += checkCounter;
            count++;

            // time grows by checkCounter each pass, so the Deoptimiser receives values every few
            // passes; with counter 64, after four passes (256 > 200).
            if (time > 200) {
                time = 0;
                suboptimal.setValue(count);
                suboptimal.setValue(ints2[55]);
            }
        }
        // Dividing by elapsed/1000 gives clones per thousand units: 6000 clones over 3000 units
        // yields 2000.
        return (long) (count / ((now - timeCheck.start) / 1000.0));
    }

    public long getHalfK() {
        Benchmark.progressMessage("Memory test: refining smallest swap result.");
        final int[] ints = new int[minSize];
        // The refined rate is multiplied by minCheckCounter, scaling it the same way check does.
        return Benchmark.calculatePerformanceItem(new PerformanceCheck() {
            public long check(final Deoptimiser deoptimiser) {
                return copyMemoryBlock(deoptimiser, ints, minCheckCounter);
            }
        }, suboptimal, 5) * minCheckCounter;
    }

    public long getPeak() {
        Benchmark.progressMessage("Memory test: refining peak swap result.");
        final int[] ints = new int[peakSize];
        return Benchmark.calculatePerformanceItem(new PerformanceCheck() {
            public long check(final Deoptimiser deoptimiser) {
                return copyMemoryBlock(deoptimiser, ints, peakCheckCounter);
            }
        }, suboptimal, 5) * peakCheckCounter;
    }

    public long getBulk() {
        Benchmark.progressMessage("Memory test: refining bulk swap result.");
        final int[] ints = new int[bulkSize];
        return Benchmark.calculatePerformanceItem(new PerformanceCheck() {
            public long check(final Deoptimiser deoptimiser) {
                return copyMemoryBlock(deoptimiser, ints, bulkCheckCounter);
            }
        }, suboptimal, 5) * bulkCheckCounter;
    }

    public List<Long> getResultArrayList() {
        return resultArrayList;
    }

    public int getBulkSize() {
        // Lengths are stored in ints and reported in bytes, four per int.
        return bulkSize * 4;
    }

    public int getPeakSize() {
        return peakSize * 4;
    }

    public int getMinSize() {
        return minSize * 4;
    }


}
