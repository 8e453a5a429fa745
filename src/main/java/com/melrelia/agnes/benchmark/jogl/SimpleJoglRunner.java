/*
 * Contract to start a JOGL run, destroy it, and simulate its last test stage.
 */
package com.melrelia.agnes.benchmark.jogl;

public interface SimpleJoglRunner
{
    public void runJogl();

    public void destroy();

    public int simulateLastTestStage();
}
