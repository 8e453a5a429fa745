/*
 * Prints the electrical load and heat output of a battery-powered resistor heater ring around a
 * window of 3 cm radius. It computes these first at full pack voltage and then at 85% of it, and
 * marks each figure outside its limit with [FAIL].
 */
package com.melrelia.agnes.experiments;

public class DewHeaterCalculator {
    public static void main(String[] args) {
        // Calculate permutations of the dew-heater circuit
        double radiusWindowCm = 3.0;
        double circumferenceCm = 2 * radiusWindowCm * Math.PI; // cm
        double areaOfWindowCm2 = radiusWindowCm * radiusWindowCm * Math.PI; // cm2
        boolean resistorsInParallel = true;
        double wattsPerResistor = 1.0; // watts
        double resistorValue = 56; // ohms
        int numberOfResistors = 8;
        double batteryRatedVoltage = 1.2;
        double batteryCapacity = 4.0; // Amp-hours
        int numberOfBatteries = 4;
        double dutyCycle = 0.7;
        String prefLine = "CALCULATION AT FULL VOLTAGE";

        // prefLine is printed before it is reassigned, so the first pass gets the full-voltage
        // heading and the second the 85% one; four 1.2 V batteries give 4.8 V, then 4.08 V.
        for (double capacityAboveDischarge : new double[]{1.0, 0.85}) {
            System.out.println(prefLine);
            prefLine = "CALCULATION AT 85% VOLTAGE";
            double voltageRating = numberOfBatteries * batteryRatedVoltage * capacityAboveDischarge;
            System.out.printf("Battery output is %.2fV.\n", voltageRating);
            double circuitResistance = 0;
            if (resistorsInParallel) {
                // Eight 56-ohm resistors give 7 ohms in parallel or 448 in series.
                circuitResistance = resistorValue / numberOfResistors;
            } else {
                circuitResistance = resistorValue * numberOfResistors;
            }
            System.out.printf("Circuit resistance is %.2f Ohms.\n", circuitResistance);
            double powerWatts = (voltageRating * voltageRating) / circuitResistance;
            System.out.printf("Power delivered is %.2fW.\n", powerWatts);
            double current = voltageRating / circuitResistance;
            System.out.printf("Current is %.2fA.\n", current);
            double loadOnResistor = powerWatts / numberOfResistors;
            // A resistor fails once its share passes 75% of its rating, 0.75 W; at 4.8 V the 3.29
            // W total is about 0.41 W each.
            boolean is75PercentHigher = loadOnResistor > wattsPerResistor * 0.75;
            System.out.printf("Load per resistor is %.2fW. %s\n", loadOnResistor, is75PercentHigher ? "[FAIL]" : "");
            // Runtime is scaled up by the duty cycle, since the heater is only on for part of the
            // time; 4 Ah / 0.69 A / 0.7 is about 8.3 hours.
            double batteryRuntimeHours = batteryCapacity / current / dutyCycle;
            System.out.printf("Runtime is %.2f hours. %s\n", batteryRuntimeHours, batteryRuntimeHours < 3.0 ? "[FAIL]" : "");
            double wattsPerCm = powerWatts / circumferenceCm;
            double wattsPerCm2 = powerWatts / areaOfWindowCm2;
            // Heat must stay between 0.07 and 0.13 W per cm² of window and at most 0.3 W per cm of
            // rim; at 4.8 V that is 3.29/28.3 ≈ 0.116 W/cm² and 3.29/18.8 ≈ 0.175 W/cm.
            boolean isHeatOutputWrong =
                    (wattsPerCm2 < 0.07) ||
                    (wattsPerCm2 > 0.13) ||
                    (wattsPerCm > 0.3);
            System.out.printf("Output is %.2fW/cm or %.2fW/cm2. %s\n", wattsPerCm, wattsPerCm2, isHeatOutputWrong ? "[FAIL]" : "");
            System.out.println();
        }
    }
}
