/*
 * Estimates how much light a Newtonian's secondary mirror passes as the light cone shifts
 * off-axis, for each of several secondary sizes. For each size it counts 0.1 mm grid points lying
 * both on the secondary disc and inside the cone's cross-section. It shifts the cone centre step
 * by step and divides each count by the on-axis count. Each size becomes a column of these ratios,
 * printed at the end as comma-separated rows beside a field-stop column.
 */
package com.melrelia.agnes.experiments;

import java.util.ArrayList;
import java.util.List;

/**
 * This class calculates the vignetting effect you will get with a given
 * secondary size when imaging with a Newtonian telescope.
 */
public class NewtonianVignetting {

    public static void main(String[] args) {

        double aperture = 250; // millimetres
        double fRatio = 5.2;

        double[] secondaries = new double[]{46,50,63,70};

        double focusser = 45; // mm - adjust for telescope set-up
        double tubeGap = 30; // mm - the gap between the mirror and the diagonal

        List<List<String>> columns = new ArrayList<List<String>>();
        ArrayList<String> fieldStop = new ArrayList<String>();
        columns.add(fieldStop);
        fieldStop.add("Field Stop");
        for (int i = 0; i < 100; i++) {
            fieldStop.add(""+i);
        }
        for (double secondary : secondaries) {
            ArrayList<String> col = new ArrayList<String>();
            col.add("" + secondary);
            columns.add(col);

            double mirrorRadius = aperture / 2.0;
            double secondaryRadius = secondary / 2.0;

            // Calculate the distance from the mirror center to the focuser center, call it 'd'
            double d = (mirrorRadius + tubeGap + focusser);
            double focalLength = aperture * fRatio;

            // Calculate the diameter of the cone
            double coneWidth = d / fRatio;
            // The cone is 200/5.2 ≈ 38.5 mm wide; fiftyMmField scales 50 by (1300-200)/1300 to
            // about 42.3 mm, the largest offset tried below.
            double fiftyMmField = 50 * (focalLength - d) / focalLength;

            // Squared radii are compared with squared distances, avoiding square roots: a 50 mm
            // secondary gives 625 mm² and the cone about 370 mm².
            double secondaryDist2 = (secondaryRadius * secondaryRadius);
            double coneDist2 = (coneWidth*coneWidth)/4;

            System.out.println("d = " + d);
            System.out.println("aperture = " + aperture);
            System.out.println("secondary = " + secondary);
            System.out.println("coneWidth = " + coneWidth);
            System.out.println("fRatio = " + fRatio);
            System.out.println("focalLength = " + focalLength);
            System.out.println("fiftyMmField = " + fiftyMmField);

            // First capture the perfect light level with no obscuring
            boolean first = true;
            double centerVal = 0;
            // ii runs from 0 to 50 in half steps, 101 positions, each putting the cone centre at x
            // = -i and scanning 2500 × 2500 grid points.
            for (double ii = 0; ii <= 50; ii += 0.5) {
                double i = ii / 50.0 * fiftyMmField;

                double count = 0;
                for (double x = -mirrorRadius; x < mirrorRadius; x = x + 0.1) {
                    for (double y = -mirrorRadius; y < mirrorRadius; y = y + 0.1) {
                        double distFromSecondaryCenter = (x * x) + (y * y);
                        double distFromConeCenter = (x + i) * (x + i) + (y * y);
                        boolean onSecondary = (distFromSecondaryCenter <= secondaryDist2);
                        boolean inCone = (distFromConeCenter <= coneDist2);
                        if (onSecondary && inCone) {
                            count++;
                        }
                    }
                }
                // The first position is the centred cone, so every ratio is relative to on-axis
                // light and starts at 1.0.
                if (first) {
                    first = false;
                    centerVal = count;
                }
                double v = count/centerVal;
                System.out.printf("%.2f: %.2f: %.2f\r\n", ii, i, v);
                col.add("" + v);
            }
        }
        System.out.println();
        System.out.println("---------------------------------------");
        System.out.println();
        // Prints the first 100 entries of every column; entry 0 is the heading row.
        for (int i = 0; i < 100; i++) {
            for (List<String> column : columns) {
                System.out.print(column.get(i) + ',');
            }
            System.out.println();
        }
    }
}
