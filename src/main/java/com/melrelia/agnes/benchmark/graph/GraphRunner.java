/*
 * Opens a JOGL window that draws the graphs of a GraphModel taken from a GraphScene. show(test)
 * selects one test id and animates at 30 frames per second. The deprecated show() also opens a
 * control window for toggling bar or line style and picking any graphable test, and animates at
 * 60. Closing the graph window calls exit, which stops the animator, disposes both windows and
 * wakes threads waiting on this runner.
 */
package com.melrelia.agnes.benchmark.graph;

import com.melrelia.agnes.benchmark.gui.MainWindow;
import com.melrelia.agnes.benchmark.jogl.JoglScene;
import com.melrelia.agnes.benchmark.tests.TestDefinition;
import com.melrelia.agnes.jogl.JoglRunner;
import com.jogamp.opengl.util.FPSAnimator;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.media.opengl.GL2;
import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLProfile;
import javax.media.opengl.awt.GLCanvas;
import javax.media.opengl.glu.GLU;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;

public class GraphRunner extends JoglRunner {

    /**
     * Set only when the scene is a GraphScene; both show methods dereference it, so they need such
     * a scene.
     */
    private GraphModel graphModel;
    private JFrame controlWindow;

    public GraphRunner(JoglScene scene) {
        super(scene);
        if (scene instanceof GraphScene) {
            graphModel = ((GraphScene) scene).getGraphModel();
        }
    }

    /**
     * Sets a perspective projection with a 1.3 degree vertical field of view, a 16:9 aspect and a
     * depth range of 1 to 2000. It then looks from (xPos, yPos, zoom * 110) at the given centre
     * with y up, so zoom 2 puts the eye at z = 220.
     */
    public static void setCamera(GL2 gl, GLU glu, float xPos, float yPos, float zoom, float centerX, float centerY, float centerZ) {
        // Make shapes sensibly positioned.
        gl.glMatrixMode(GL2.GL_PROJECTION);
        gl.glLoadIdentity();
        glu.gluPerspective(1.3, 16f / 9f, 1.0, 2000f);
        gl.glMatrixMode(GL2.GL_MODELVIEW);
        gl.glLoadIdentity();
        glu.gluLookAt(xPos, yPos, zoom * 110, centerX, centerY, centerZ, 0, 1, 0);
    }

    @Override
    public void exit(GL2 gl, int[] vbo) {
        animator.stop();
        frame.dispose();
        if (controlWindow != null) {
            controlWindow.dispose();
        }
        // Releases threads that wait on this runner's monitor until the graph closes.
        synchronized (this) {
            this.notifyAll();
        }
    }

    /**
     * Key presses are ignored in the graph view.
     */
    @Override
    public void keyPressed(KeyEvent keyEvent) {
    }

    public void show(TestDefinition test) {
        int width = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDisplayMode().getWidth();
        int height = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDisplayMode().getHeight();

        GLCapabilities caps = new GLCapabilities(GLProfile.get(GLProfile.GL2));
        canvas = new GLCanvas(caps);
        frame = new Frame("Headline Benchmark | Graphs");
        frame.setIconImage(MainWindow.HB_ICON.getImage());
        frame.setSize(960, 640);
        frame.setResizable(false);
        frame.addWindowListener(
                new WindowAdapter() {
                    public void windowClosing(WindowEvent e) {
                        exit(getGl(), getBuffers());
                    }
                });
        frame.add(canvas);
        // The test id is chosen before the listener and animator are attached, so the model
        // already has a selection when frames start.
        graphModel.setCurrentTests(test.getTestResultId());
        canvas.addGLEventListener(this);

        animator = new FPSAnimator(30);
        animator.add(canvas);
        animator.start();
        // Centres the 960 by 640 frame: on a 1920 by 1080 screen its corner is at (480, 220).
        frame.setLocation((width / 2) - 480, (height / 2) - 320);
        frame.setVisible(true);
        animator.resetFPSCounter();
        animator.start();
        canvas.requestFocus();
    }


    @Override
    @Deprecated
    public void show() {
        int width = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDisplayMode().getWidth();
        int height = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDisplayMode().getHeight();

        GLCapabilities caps = new GLCapabilities(GLProfile.get(GLProfile.GL2));
        canvas = new GLCanvas(caps);
        frame = new Frame("Headline Benchmark Graphs");
        frame.setSize(960, 640);
        frame.setResizable(false);
        frame.addWindowListener(
                new WindowAdapter() {
                    public void windowClosing(WindowEvent e) {
                        exit(getGl(), getBuffers());
                    }
                });
        frame.add(canvas);
        controlWindow = new JFrame("Graph Options");
        // The control window does not close from its own close button; exit disposes it.
        controlWindow.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        controlWindow.setLayout(new GridLayout(1, 0));

        JButton switchGraphs = new JButton("GraphStyle");
        controlWindow.add(switchGraphs);
        switchGraphs.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent event) {
                        GraphModel.GraphType type = graphModel.getGraphType();
                        // Each click flips the style between bar and line.
                        type = (type == GraphModel.GraphType.bar) ? GraphModel.GraphType.line : GraphModel.GraphType.bar;
                        graphModel.setGraphType(type);

                    }
                });

        final TestDefinition[] graphables = graphModel.getGraphables();
        final JComboBox selectGraphables = new JComboBox(graphables);
        selectGraphables.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent event) {
                        // Picking a test replaces the model's current selection with that test
                        // from every result set.
                        TestDefinition itemDefinition = (TestDefinition) selectGraphables.getModel().getSelectedItem();
                        String itemType = itemDefinition.getTestResultId();
                        graphModel.setCurrentTests(itemType);
                    }
                });

        controlWindow.add(selectGraphables);

        controlWindow.pack();
        // Places the controls 10 pixels below the graph frame, whose bottom edge is at height / 2
        // + 320.
        controlWindow.setLocation((width / 2) - 480, (height / 2) + 330);
        controlWindow.setVisible(true);
        canvas.addGLEventListener(this);

        animator = new FPSAnimator(60);
        animator.add(canvas);
        animator.start();
        frame.setLocation((width / 2) - 480, (height / 2) - 320);
        frame.setVisible(true);
        animator.resetFPSCounter();
        animator.start();
        canvas.requestFocus();
    }


}
