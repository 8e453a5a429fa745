package com.melrelia.agnes.jogl;

import com.melrelia.agnes.benchmark.jogl.JoglScene;
import com.jogamp.opengl.util.Animator;
import com.jogamp.opengl.util.AnimatorBase;

import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.GLProfile;
import javax.media.opengl.awt.GLCanvas;
import javax.media.opengl.fixedfunc.GLLightingFunc;
import javax.media.opengl.glu.GLU;

/**
 * Shows a scene in a window and drives it: every frame is cleared here, then drawn by the scene.
 * Subclasses bring their own window and animator.
 */
public class JoglRunner implements GLEventListener, KeyListener {

    protected final JoglScene scene;
    protected AnimatorBase animator;
    protected Frame frame;
    protected GLCanvas canvas;
    /** The GL of the last callback. */
    private GL2 gl;

    public JoglRunner(JoglScene scene) {
        this.scene = scene;
    }

    /** Points the camera from (xPos, yPos), zoom * 110 back, at the centre. */
    public static void setCamera(GL2 gl, GLU glu, float xPos, float yPos, float zoom, float centerX, float centerY, float centerZ) {
        // Both matrices are reset to identity first, so repeated calls replace the camera instead
        // of multiplying onto it.
        gl.glMatrixMode(GL2.GL_PROJECTION);
        gl.glLoadIdentity();
        // A 1.3-degree vertical field of view at 16:9; geometry nearer than 1 or farther than 2000
        // units from the eye is clipped.
        glu.gluPerspective(1.3, 16f / 9f, 1.0, 2000f);
        gl.glMatrixMode(GL2.GL_MODELVIEW);
        gl.glLoadIdentity();
        // Y is up. With zoom 2 the eye sits at z = 220, looking at the centre point.
        glu.gluLookAt(xPos, yPos, zoom * 110, centerX, centerY, centerZ, 0, 1, 0);
    }

    /** @return true when the card has the buffer object calls the scenes use */
    public static boolean vboAvailable(GL gl) {
        // All four entry points must exist. If any one is missing, dispose leaves the buffer ids
        // undeleted.
        return gl.isFunctionAvailable("glGenBuffers") && gl.isFunctionAvailable("glBindBuffer")
                && gl.isFunctionAvailable("glBufferData") && gl.isFunctionAvailable("glDeleteBuffers");
    }

    /** The GL state the scenes expect: smooth shading, a black background and depth testing. */
    public static void initHelper(GLAutoDrawable drawable) {
        GL2 gl = drawable.getGL().getGL2();
        gl.glShadeModel(GLLightingFunc.GL_SMOOTH);
        gl.glClearColor(0f, 0f, 0f, 0f);
        gl.glClearDepth(1.0);
        gl.glEnable(GL.GL_DEPTH_TEST);
        // LEQUAL lets a fragment at exactly the stored depth pass. The depth buffer starts from
        // the far value 1.0.
        gl.glDepthFunc(GL.GL_LEQUAL);
        gl.glHint(GL2.GL_PERSPECTIVE_CORRECTION_HINT, GL.GL_NICEST);
    }

    @Override
    public void init(GLAutoDrawable drawable) {
        gl = drawable.getGL().getGL2();
        scene.init(drawable);
    }

    @Override
    public void display(GLAutoDrawable drawable) {
        gl = drawable.getGL().getGL2();
        // The scene always gets fresh colour and depth buffers, so it cannot rely on the last
        // frame's pixels.
        gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
        scene.display(drawable, System.currentTimeMillis());
    }

    @Override
    public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {
        gl = drawable.getGL().getGL2();
    }

    @Override
    public void dispose(GLAutoDrawable drawable) {
        gl = drawable.getGL().getGL2();
        scene.dispose(drawable);
        // Buffers are read after scene.dispose, so the scene's dispose runs while the ids are
        // still undeleted. A null array skips deletion.
        int[] buffers = scene.getBuffers();
        if (buffers != null && vboAvailable(gl)) {
            gl.glDeleteBuffers(buffers.length, buffers, 0);
        }
    }

    public GL2 getGl() {
        return gl;
    }

    public int[] getBuffers() {
        return scene.getBuffers();
    }

    /** Stops the animator and closes the window; the scene is disposed with it. */
    public void exit(GL2 gl, int[] vbo) {
        // The animator is stopped before the frame goes, so no further frames are requested from a
        // canvas being torn down.
        animator.stop();
        frame.dispose();
    }

    /** Shows the scene in a 960x640 window, drawn as fast as it can; Escape closes it. */
    public void show() {
        canvas = new GLCanvas(new GLCapabilities(GLProfile.get(GLProfile.GL2)));
        canvas.addGLEventListener(this);
        canvas.addKeyListener(this);
        frame = new Frame("Headline Benchmark");
        frame.setSize(960, 640);
        frame.add(canvas);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                exit(getGl(), getBuffers());
            }
        });
        frame.setVisible(true);
        animator = new Animator(canvas);
        animator.start();
        // Focus goes to the canvas so Escape reaches keyPressed.
        canvas.requestFocus();
    }

    @Override
    public void keyPressed(KeyEvent keyEvent) {
        if (keyEvent.getKeyCode() == KeyEvent.VK_ESCAPE) {
            exit(getGl(), getBuffers());
        }
    }

    @Override
    public void keyReleased(KeyEvent keyEvent) {
    }

    @Override
    public void keyTyped(KeyEvent keyEvent) {
    }
}
