/*
 * Works out the field of view of a 50 mm lens across a 22 mm, 4000-pixel sensor, how fast the sky
 * drifts across it, and how long until a star trails by the accepted pixel count.
 */
package com.melrelia.agnes.experiments;

/**
 * Calculate how quickly our stars will begin to drift across the imager.
 * 
 */
public class StarTrailCalculator {
    public static void main(String[] args) {
        int sensorWidthPixels = 4000;
        double sensorWidthMm = 22;
        double fovFactor = 57.3;
        double lensLengthMm = 50;
        double acceptableTrailingPixels = 1;

        // 22 × 57.3 / 50 gives about 25.2 degrees.
        double degreesFov = (sensorWidthMm * fovFactor) / lensLengthMm;
        
        System.out.printf("Field of view is " + degreesFov + " degrees.\n");
        // The sky turns one degree every four minutes, so 25.2 degrees take about 6051 s; 4000
        // pixels over that is 0.661 px/s, allowing about 1.51 s before a one-pixel trail.
        double secondsFov = degreesFov * 4 * 60;
        System.out.printf("Field of view is %.3f seconds, or %.3f minutes.\n", secondsFov, (secondsFov / 60));
        double pixelsPerSecond = sensorWidthPixels / secondsFov;
        System.out.printf("Drift rate is %.3f pixels/second, or %.3f pixels/minute.\n", pixelsPerSecond, pixelsPerSecond*60);
        double secondsBeforeTrailing = acceptableTrailingPixels / pixelsPerSecond;
        System.out.printf("Seconds before adjustment is required %.3f seconds.\n", secondsBeforeTrailing);
    }
}
