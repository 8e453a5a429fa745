package com.melrelia.agnes.benchmark.jogl;

import com.melrelia.agnes.jogl.JoglSceneVBO;

import java.util.LinkedList;

import javax.media.opengl.GLAutoDrawable;

public abstract class BaseBenchmarkJoglScene extends JoglSceneVBO implements BenchmarkJoglScene {

    private long fps = 0;
    protected LinkedList<Long> frameLengths = new LinkedList<Long>();
    private boolean firstFrameForFrameLengths = true;
    private long endForFrameLengths;
    // >> For calculating FPS.
    private long start, end;

    /**
     * Call me every time a new frame is rendered.
     *
     * @param time The current time in milliseconds.
     */
    protected void fpsTick(long time) {

        // A start of zero means no tick yet, so a first tick at time zero is overwritten by the
        // next one.
        if (start == 0)
            start = time;
        end = time;
        fps++;
    }

    @Override
    public int[] getBuffers() {
        return VBO;
    }

    @Override
    public void dispose(GLAutoDrawable drawable) {
        //no op
    }

    @Override
    public long getFps() {
        // Frame count over elapsed milliseconds; the +1 avoids dividing by zero when start and end
        // match. For example, 120 frames from 1000 to 2999 ms gives 120000 / 2000 = 60.
        return (fps * 1000) / ((end - start) + 1);
    }

    @Override
    public LinkedList<Long> getFrameLengths() {
        return this.frameLengths;
    }

    @Override
    public long durationOfRun() {
        return end - start;
    }

    /**
     * Call this inside 'display' to setup the duration since the last frame was rendered.
     *
     * @param end The current end of the frame render
     */
    protected void setFrameLength(long end) {

        // The first call only records a reference time, so n calls yield n - 1 lengths.
        if (firstFrameForFrameLengths) {
            firstFrameForFrameLengths = false;
        } else {
            long frameLength = end - endForFrameLengths;
            frameLengths.add(frameLength);
        }
        endForFrameLengths = end;
    }
}
