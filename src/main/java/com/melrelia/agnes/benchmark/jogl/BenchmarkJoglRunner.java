package com.melrelia.agnes.benchmark.jogl;

import com.melrelia.agnes.benchmark.check.GpuCheck;
import com.melrelia.agnes.jogl.JoglRunner;
import com.jogamp.opengl.util.Animator;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.media.opengl.GL2;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLProfile;
import javax.media.opengl.awt.GLCanvas;

public class BenchmarkJoglRunner extends JoglRunner {

    private GpuCheck.Stopper stopper;
    /**
     * Static, so every runner shares one start time.
     */
    private static long startTime;
    private GLCanvas canvas;
    private Frame frame;

    public BenchmarkJoglRunner(BenchmarkJoglScene scene) {
        super(scene);
    }

    @Override
    public void exit(GL2 gl, int[] vbo) {

        // Stop the animator.
        animator.stop();
        // Needs show() to have created the frame and animator first.
        frame.dispose();
    }

    @Override
    public void init(GLAutoDrawable drawable) {

        // Call the scene to perform (one time) setup.
        scene.init(drawable);

        // Set the time we're starting now...(different to the time the renderer asked for a display - more logical).
        startTime = System.currentTimeMillis();
        // setStopper must be called before rendering starts, or this throws a
        // NullPointerException. The stopper's start is taken after scene setup, so setup time is
        // not counted in the run.
        stopper.resetStartTime(startTime);
    }

    public void setStopper(GpuCheck.Stopper stopper) {
        this.stopper = stopper;
    }

    @Override
    public void show() {

        // Request a GL2 profile for the canvas.
        GLCapabilities capabilities = new GLCapabilities(GLProfile.get(GLProfile.GL2));

        // Create a new canvas to draw the graphics on
        canvas = new GLCanvas(capabilities);

        // Create the application window.
        frame = new Frame("Headline Benchmark");
        frame.setSize(960, 640);

        // Add a window listener to exit the example.
        frame.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                // Closing the window stops the animator and disposes the frame. The GL and buffer
                // arguments are not used by exit.
                exit(getGl(), getBuffers());
            }

        });

        // Add the OpenGL canvas to the window.
        frame.add(canvas);

        // Show the window.
        frame.setVisible(true);

        // Set the GL event listener for the canvas to be this renderer.
        canvas.addGLEventListener(this);

        // Create an animator that continuously updates the canvas.
        animator = new Animator(canvas);
        animator.start();

        // Display the canvas.
        frame.setVisible(true);

        ((Animator) animator).setRunAsFastAsPossible(true);
        animator.resetFPSCounter();

        // Start the animator.
        animator.start();

        // Request focus on the canvas.
        canvas.requestFocus();

        //push the start time ahead; init() resets it once rendering begins
        startTime = System.currentTimeMillis() + 50000;
    }

}
