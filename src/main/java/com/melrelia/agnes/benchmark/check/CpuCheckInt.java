/*
 * Integer counterpart of the double check: it reruns a mixed multiply-divide formula until the
 * timer passes 1000 and returns the iteration count.
 */
package com.melrelia.agnes.benchmark.check;

import com.melrelia.agnes.benchmark.util.Time;

import java.util.Arrays;

public final class CpuCheckInt extends CpuCheck {

    @Override
    public long check(Deoptimiser suboptimal) {
        int value = 4356785;
        int[] array = new int[100];
        int arrayCounter = 0;
        int deoptimisationCounter = 0;
        long counter = 0;

        Time me = new Time(10 * getThreadCount());
        while (me.getTime() - me.start < 1000) {
            counter++;
            // The divisors stay within 789 to 793 and 564 to 566, because the modulo terms are
            // non-negative, so no division is by zero.
            value = ((((((value * 564) + (arrayCounter % 3)) / (789 + (deoptimisationCounter % 5))) + 3) * 789 + (arrayCounter % 5)) / (564 + (deoptimisationCounter % 3)));
            array[99 - arrayCounter] = value;
            arrayCounter++;

            if (arrayCounter >= 100) {
                arrayCounter = 0;
                Arrays.sort(array);
                suboptimal.setValue(deoptimisationCounter + value);
                deoptimisationCounter++;
            }
        }

        return counter;
    }

}
