/*
 * Estimates the amplitude and phase of a sinusoid with period 1 from two nearby samples, and
 * compares that fit with taking the largest absolute sample. main runs execute ITERATIONS times.
 * Each run builds a wave with random amplitude below 3 and random phase, makes two rough estimates
 * and one fit, and adds its percentage errors, step count and fit time to the static fields, which
 * main averages and prints. The fit works because the ratio of two samples a fixed distance apart
 * does not depend on amplitude.
 */
package com.melrelia.agnes.experiments;

import java.util.Random;

public class CurveFitting {

    public static final double SAMPLE_SEPARATION = 0.04;
    public static final Random random = new Random();
    public static final double FINENESS = 20;
    /**
     * Steps shrink twenty-fold per pass: about 0.157, 0.00785, 0.000393 and 0.0000196.
     */
    private static final double WIDE_STEP = Math.PI*2/(40);
    private static final double MEDIUM_STEP = WIDE_STEP/20;
    private static final double FINE_STEP = MEDIUM_STEP/20;
    private static final double FINEST_STEP = FINE_STEP/20;

    private static final int ITERATIONS = 40000;
    /**
     * These totals are static and never reset, so every fitCurve call from any instance adds to
     * stepsToSolve.
     */
    private static int stepsToSolve = 0;
    private static double errorFit;
    private static double errorRough;
    private static double errorRoughHr;
    private static double errorFitMax;
    private static double errorRoughMax;
    private static double errorRoughHrMax;
    private static double duration = 0;

    private final double sampleSeparation;

    public CurveFitting(double sampleSeparation) {
        this.sampleSeparation = sampleSeparation;
    }
    
    public static void main(String[] args) {
        long start = System.nanoTime();
        for (int i = 0; i < ITERATIONS; i++) {
            execute();
        }
        long end = System.nanoTime();

        System.out.printf("Avg Error by curve fitting        : %.5f%s\n", errorFit/ITERATIONS, '%');
        System.out.printf("Avg Error by rough curve sampling : %.5f%s\n", errorRough/ITERATIONS, '%');
        System.out.printf("Avg Error by fine curve sampling  : %.5f%s\n", errorRoughHr/ITERATIONS, '%');
        System.out.println();
        System.out.printf("Max Error by curve fitting        : %.5f%s\n", errorFitMax, '%');
        System.out.printf("Max Error by rough curve sampling : %.5f%s\n", errorRoughMax, '%');
        System.out.printf("Max Error by fine curve sampling  : %.5f%s\n", errorRoughHrMax, '%');
        System.out.println();
        // Integer division truncates this average; about 40 steps in the first pass and 60 in each
        // refinement give roughly 220 per fit.
        System.out.println("Steps for fine solution           : " + stepsToSolve/ITERATIONS);
        System.out.printf("Millis taken for ccd              : %.1f\n", duration);
        System.out.printf("Millis taken for program          : %.1f\n", (end-start)/1000000.0);
    }

    private static void execute() {
        double amplitude = random.nextDouble()*3;
        double phase = random.nextDouble()*Math.PI*2;
        Sinusoid unknownWave = new Sinusoid(1, amplitude, phase);

        // Sample at regular intervals to broadly gauge the amplitude
        double roughEstimateAmp = 0;
        // |sample| never exceeds the true amplitude, so this estimate can only fall at or below
        // it.
        for (double xx = 0; xx < Math.PI*2; xx += Math.PI*2/12) {
            double smp = Math.abs(unknownWave.getSample(xx).y);
            roughEstimateAmp = roughEstimateAmp > smp ? roughEstimateAmp : smp;
        }

        // Sample at regular intervals over half wave to gauge amplitude
        double roughEstimateAmpHiRes = 0;
        for (double xx = 0; xx < Math.PI; xx += Math.PI/12) {
            double smp = Math.abs(unknownWave.getSample(xx).y);
            roughEstimateAmpHiRes = roughEstimateAmpHiRes > smp ? roughEstimateAmpHiRes : smp;
        }

        Point[] samples = get2samples(unknownWave);
        Point sample1 = samples[0];
        Point sample2 = samples[1];
        long start = System.nanoTime();
        CurveFitting fitter = new CurveFitting(SAMPLE_SEPARATION);
        Fit bestFit = fitter.fitCurve(sample1, sample2);
        long end = System.nanoTime();
        duration += (end - start)/1000000.0;

        // Errors are percentages of the true amplitude: 1.47 for an amplitude of 1.5 counts as 2%.
        double errorFitLocal = Math.abs(1-bestFit.amplitudeSolution/unknownWave.amplitude)*100;
        double errorRoughLocal = Math.abs(1-roughEstimateAmp/unknownWave.amplitude)*100;
        double errorRoughHrLocal = Math.abs(1- roughEstimateAmpHiRes/unknownWave.amplitude)*100;
        if (errorFitLocal > 1.0) {
                System.out.printf("Solution3 for phase = %.7f (target=%.7f, %.5f)\n", bestFit.phaseSolution, unknownWave.phase, Math.abs(1-bestFit.phaseSolution/unknownWave.phase)*100);
                System.out.printf("Solution3 for ampli = %.7f (target=%.7f, %.5f)\n", bestFit.amplitudeSolution, unknownWave.amplitude, errorFitLocal);
                System.out.printf("RoughEsti for ampli = %.7f (target=%.7f, %.5f)\n", roughEstimateAmp, unknownWave.amplitude, errorRoughLocal);
                System.out.printf("RoughEsHR for ampli = %.7f (target=%.7f, %.5f)\n", roughEstimateAmpHiRes, unknownWave.amplitude, errorRoughHrLocal);
                System.out.println();
        }

        errorFit += errorFitLocal;
        errorRough += errorRoughLocal;
        errorRoughHr += errorRoughHrLocal;
        errorFitMax = errorFitLocal > errorFitMax ? errorFitLocal : errorFitMax;
        errorRoughMax = errorRoughLocal > errorRoughMax ? errorRoughLocal : errorRoughMax;
        errorRoughHrMax = errorRoughHrLocal > errorRoughHrMax ? errorRoughHrLocal : errorRoughHrMax;
    }

    /**
     * One coarse scan over [0, 2π), then three refinements, each scanning from one step before the
     * previous best x to two steps after it with a step twenty times finer. sampleSeparation must
     * equal the x spacing of the two samples.
     */
    public Fit fitCurve(Point sample1, Point sample2) {
        Fit bestFit = fitCurve(sample1, sample2, 0, 2*Math.PI, WIDE_STEP);
        bestFit = fitCurve(sample1, sample2, bestFit.xSolution-WIDE_STEP, bestFit.xSolution+2*WIDE_STEP, MEDIUM_STEP);
        bestFit = fitCurve(sample1, sample2, bestFit.xSolution-MEDIUM_STEP, bestFit.xSolution+2*MEDIUM_STEP, FINE_STEP);
        bestFit = fitCurve(sample1, sample2, bestFit.xSolution-FINE_STEP, bestFit.xSolution+2*FINE_STEP, FINEST_STEP);
        return bestFit;
    }

    private static Point[] get2samples(Sinusoid unknownWave) {
        Point[] points = new Point[]{unknownWave.getSample(0.10),unknownWave.getSample(0.14),unknownWave.getSample(0.18),unknownWave.getSample(0.22)};
        return get2samples(points);
    }

    /**
     * Returns the first adjacent pair that excludes the point with the smallest absolute y,
     * keeping that sample out of the ratio and the amplitude division. Points compare by
     * reference, since Point does not override equals. With four points a pair always exists: a
     * minimum at index 0 gives points 1 and 2, at 1 gives 2 and 3, and at 2 or 3 gives 0 and 1.
     * One or two points end in the RuntimeException.
     */
    public static Point[] get2samples(Point[] points) {
        Point minimumAbs = points[0];
        for (Point point : points) {
            double y = Math.abs(point.y);
            if (y < Math.abs(minimumAbs.y))
                minimumAbs = point;
        }
        for (int i = 0; i < points.length-1; i++) {
            Point p1 = points[i];
            Point p2 = points[i+1];
            if (!minimumAbs.equals(p1) && !minimumAbs.equals(p2))
                return new Point[]{p1, p2};
        }
        throw new RuntimeException("Unreachable statement");
    }
    

    private Fit fitCurve(Point sample1, Point sample2, double from, double to, double step) {
        // Amplitude cancels in this ratio, so matching it with the unit sine's ratio at x and
        // x+sampleSeparation locates the position in the cycle alone.
        double yRatio = sample1.y / sample2.y;
        boolean y1Positive = sample1.y >= 0;

        // Starting at Double.MAX_VALUE lets the first valid candidate win; if none passes, the
        // zero solution is returned.
        Fit bestFit = new Fit(0,0,Double.MAX_VALUE, 0);

        for (double x = from; x < to; x = x + step) {
            stepsToSolve++;
            double y1, y2, yRatio2;
            boolean y1Positive2;
            y1 = Math.sin(x*Math.PI*2);
            y2 = Math.sin((x+sampleSeparation)*Math.PI*2);
            yRatio2 = y1/y2;
            y1Positive2 = (y1 >= 0);

            // A sample2.y of 0 rejects every position, returning the zero solution.
            if ((y2 != 0) && (sample2.y != 0) && (yRatio2 != 0)) {
                double fit = Math.abs(1 - (yRatio / yRatio2));
                // The ratio is the same at x and x+0.5, where both sines flip sign, so matching
                // the first sample's sign picks one of the two; e.g. sample1.y 0.9 over a unit
                // sine of 0.6 gives amplitude 1.5.
                if (y1Positive == y1Positive2 && fit < bestFit.fit) {
                    bestFit.phaseSolution = x - sample1.x;
                    bestFit.amplitudeSolution = sample1.y / y1;
                    bestFit.fit = fit;
                    bestFit.xSolution = x;
                }
            }
        }

        return bestFit;
    }

    public static class Fit {
        public double phaseSolution = 0;
        public double amplitudeSolution = 0;
        public double fit = 1.0;
        public double xSolution = 0;

        public Fit(double phaseSolution, double amplitudeSolution, double fit, double xSolution) {
            this.phaseSolution = phaseSolution;
            this.amplitudeSolution = amplitudeSolution;
            this.fit = fit;
            this.xSolution = xSolution;
        }
    }

    public static class Point {
        public double x;
        public double y;

        public Point(double x, double y) {
            this.x = x;
            this.y = y;
        }
    }

    public static class Sinusoid {
        public double wavelength;
        public double amplitude;
        public double phase;

        public Sinusoid(double wavelength, double amplitude, double phase) {
            this.wavelength = wavelength;
            this.amplitude = amplitude;
            this.phase = phase;
        }

        private Point getSample(double x) {
            // With zero phase, getSample(0.25) returns the full amplitude.
            double y = Math.sin((x+phase)*Math.PI*2)*amplitude;
            return new Point(x, y);
        }
    }
}
