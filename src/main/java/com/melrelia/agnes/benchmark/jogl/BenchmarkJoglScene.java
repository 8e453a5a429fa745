package com.melrelia.agnes.benchmark.jogl;

import java.util.LinkedList;

public interface BenchmarkJoglScene extends JoglScene {

    /**
     * Scale measure is used to scale benchmark results
     *
     * @return The value by which to scale measurement
     */
    public long getScaleMeasure();

    /**
     * The next benchmark suite to attempt - can be null.
     *
     * @return The next benchmark to measure against (can be null).
     */
    public BenchmarkJoglScene next();

    @Override
    public long getFps();

    /**
     * In the base scene, each entry is the gap between two setFrameLength calls.
     */
    public LinkedList<Long> getFrameLengths();

    /**
     * In the base scene, the milliseconds between the first and last fps tick.
     */
    public long durationOfRun();
}
