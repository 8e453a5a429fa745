package com.melrelia.agnes.benchmark.jogl;

import javax.media.opengl.GLAutoDrawable;

/**
 * Base interface for each rendered scene.
 */
public interface JoglScene {

    public abstract void display(GLAutoDrawable drawable, long currentTime);

    /**
     * Called from the runner's init before the benchmark start time is taken, so one-time setup
     * here is left out of the timing.
     */
    public abstract void init(GLAutoDrawable drawable);

    /**
     * Most scenes use a VBO to create the geometry. Implement this to get hold of that buffer if used (for disposal).
     *
     * @return The VBO buffer if used. Or null if not.
     */
    public abstract int[] getBuffers();

    /**
     * Clean everything up.
     *
     * @param drawable The drawable used to display the scene.
     */
    public abstract void dispose(GLAutoDrawable drawable);

    /**
     * @return The frames per second.
     */
    public long getFps();
}
