/*
 * Repeats a fixed floating-point formula until the timer passes 1000 and returns the number of
 * iterations as the result.
 */
package com.melrelia.agnes.benchmark.check;

import com.melrelia.agnes.benchmark.util.Time;

import java.util.Arrays;

public final class CpuCheckDouble extends CpuCheck {

    @Override
    public long check(Deoptimiser suboptimal) {
        double value = 43;
        double[] array = new double[100];
        double arrayCounter = 0;
        double deoptimisationCounter = 0;
        long counter = 0;

        Time me = new Time(10 * getThreadCount());
        while (me.getTime() - me.start < 1000) {
            counter++;
            value = ((((((value * 2.124356784) / 3.23453452) + .00000000321) * 3.23453452 / 2.124356784)));
            // Fills the array from index 99 downward; after 100 writes it is sorted and refilled
            // from the top.
            array[99 - (int) arrayCounter] = value;
            arrayCounter++;

            if (arrayCounter >= 100) {
                arrayCounter = 0;
                Arrays.sort(array);
                // Hands a value built from the running result to the Deoptimiser once every 100
                // iterations.
                suboptimal.setValue(deoptimisationCounter + value);
                deoptimisationCounter++;

            }
        }

        return counter;
    }

}
