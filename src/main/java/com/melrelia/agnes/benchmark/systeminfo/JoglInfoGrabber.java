/*
 * Finds out what OpenGL the machine offers. runJogl probes four profiles, recording a flag and a
 * progress message for each one JOGL accepts, then shows a tiny window holding a GLCanvas and
 * starts an Animator on it. When JOGL creates the context it calls init, which stores the version,
 * renderer and vendor strings for the getters; drawing itself does nothing. destroy tears
 * everything down and needs runJogl to have run first.
 */
package com.melrelia.agnes.benchmark.systeminfo;

import com.melrelia.agnes.benchmark.jogl.BaseBenchmarkJoglScene;
import com.melrelia.agnes.benchmark.jogl.BenchmarkJoglScene;
import com.melrelia.agnes.benchmark.jogl.JoglScene;
import com.melrelia.agnes.benchmark.jogl.SimpleJoglRunner;
import com.melrelia.agnes.benchmark.main.Benchmark;
import com.melrelia.agnes.benchmark.util.Trace;
import com.jogamp.opengl.util.Animator;

import java.awt.Frame;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.media.opengl.GL;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.GLException;
import javax.media.opengl.GLProfile;
import javax.media.opengl.awt.GLCanvas;

public class JoglInfoGrabber extends BaseBenchmarkJoglScene implements  GLEventListener, JoglScene, SimpleJoglRunner {
    /**
     * runJogl replaces this with a canvas built from the probed capabilities; this default one is
     * never added to the frame.
     */
    private GLCanvas canvas = new GLCanvas();
    /**
     * Static, so frame and animator are shared by all instances: a second runJogl replaces them,
     * and destroy then acts on the newest.
     */
    public static Frame frame;
    private static Animator animator;
    private String videoCard;
    private String vendor;
    private String videoCardVersion;
    private boolean gl4ok;
    private boolean gl3ok;
    private boolean gl2es2ok;
    private boolean gl2ok;

    public void runJogl() {
        // Probe each profile; the last supported one provides the capabilities for the canvas.
        GLCapabilities capabilities = null;
        try {
            // Each accepted profile overwrites capabilities, so the last accepted in the order
            // GL4, GL3, GL2ES2, GL2 wins. For example, if GL4 and GL3 throw and the others
            // succeed, the canvas is built for GL2. A rejected profile throws GLException and
            // leaves its flag false.
            capabilities = new GLCapabilities(GLProfile.get(GLProfile.GL4));
            gl4ok = true;
            Benchmark.progressMessage("OpenGL GL4 profile supported");
        } catch (GLException e) {

        }

        try {
            capabilities = new GLCapabilities(GLProfile.get(GLProfile.GL3));
            gl3ok = true;
            Benchmark.progressMessage("OpenGL GL3 profile supported");
        } catch (GLException e) {

        }
        try {
            capabilities = new GLCapabilities(GLProfile.get(GLProfile.GL2ES2));
            gl2es2ok = true;
            Benchmark.progressMessage("OpenGL GL2ES2 profile supported");
        } catch (GLException e) {

        }
        try {
            capabilities = new GLCapabilities(GLProfile.get(GLProfile.GL2));
            gl2ok = true;
            Benchmark.progressMessage("OpenGL GL2 profile supported");
        } catch (GLException e) {

        }

        canvas = new GLCanvas(capabilities);
        frame = new java.awt.Frame("Headline Benchmark");
        frame.addWindowListener(
                new WindowAdapter() {
                    public void windowClosing(WindowEvent e) {
                        ((Frame) e.getSource()).dispose();
                    }
                });
        frame.setSize(100, 100);
        // Negative coordinates put the 100x100 window outside the usual visible area. It is still
        // made visible so the canvas is realized and a context can be created.
        frame.setLocation(new Point(-200, -200));
        frame.add(canvas);
        frame.setVisible(true);
        Trace.trace("Starting GL info  canvas.addGLEventListener(this);.");
        // init fires once the context exists, and the animator keeps the canvas repainting.
        canvas.addGLEventListener(this);
        Trace.trace("Starting GL info animator = new Animator(canvas);.");
        animator = new com.jogamp.opengl.util.Animator(canvas);
        Trace.trace("Starting GL info animator.start();.");
        animator.start();
        Trace.trace("Starting GL info finished animator.start();.");

    }

    public void destroy() {
        // Tears down the window first, then the canvas, then the animator. frame and animator are
        // null until runJogl assigns them.
        frame.dispose();
        canvas.destroy();
        animator.stop();
    }

    /**
     * Fixed answers for the scene contract: no stage, no scale measure and no following scene.
     */
    public int simulateLastTestStage() {
        return 0;
    }

    public long getScaleMeasure() {
        return 0;
    }

    public BenchmarkJoglScene next() {
        return null;
    }

    public void display(GLAutoDrawable glAutoDrawable, long now) {
        display(glAutoDrawable);
    }

    public void init(GLAutoDrawable glAutoDrawable) {
        GL gl = glAutoDrawable.getGL();
        Trace.trace("JOGL info grabber init");
        // glGetString needs a current context, which JOGL provides inside init; until init runs,
        // the three getters return null.
        videoCardVersion = gl.glGetString(GL.GL_VERSION);
        videoCard = gl.glGetString(GL.GL_RENDERER);
        vendor = gl.glGetString(GL.GL_VENDOR);
        Trace.trace("JOGL info grabber init complete");
    }

    public void display(GLAutoDrawable glAutoDrawable) {
    }

    public void reshape(GLAutoDrawable glAutoDrawable, int x, int y, int width, int height) {

    }


    public String getVideoCard() {
        return videoCard;
    }

    public String getVendor() {
        return vendor;
    }

    public String getVideoCardVersion() {
        return videoCardVersion;
    }

    public boolean isGl4ok() {
        return gl4ok;
    }

    public boolean isGl3ok() {
        return gl3ok;
    }

    public boolean isGl2ok() {
        return gl2ok;
    }

    public boolean isGl2es2ok() {
        return gl2es2ok;
    }
}
