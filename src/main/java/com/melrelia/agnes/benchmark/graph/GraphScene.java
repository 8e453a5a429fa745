/*
 * Draws benchmark results from a GraphModel as a bar or line chart using OpenGL 2 immediate-mode
 * calls, then adds grid lines, a frame, axis labels, a title and a legend. Each test's result
 * array is read at odd column indices. Values map to y in 0..12 by dividing by max[1].
 * widthScaling ties every x position to the column count. A fresh ColorSequence per column and for
 * the legend keeps each test's color the same everywhere.
 */
package com.melrelia.agnes.benchmark.graph;

import com.melrelia.agnes.benchmark.tests.TestDefinition;
import com.melrelia.agnes.benchmark.util.Utils;
import com.melrelia.agnes.jogl.JoglSceneVBO;
import com.jogamp.opengl.util.gl2.GLUT;

import java.util.List;

import javax.media.opengl.GL2;
import javax.media.opengl.GLAutoDrawable;

public class GraphScene extends JoglSceneVBO {
  private final GraphModel graphModel;
  private static GLUT glut = new GLUT();

  public GraphScene(GraphModel graphModel) {
    this.graphModel = graphModel;
  }

  public GraphModel getGraphModel() {
    return graphModel;
  }

  @Override
  public void display(GLAutoDrawable glautodrawable, long interval) {
    GL2 gl2 = glautodrawable.getGL().getGL2();  // get the OpenGL 2 graphics context
	  gl2.glLineWidth(0.5f);
    gl2.glClearColor(0.9f, 0.9f, 0.9f, 1.00f);

    GraphRunner.setCamera(gl2, glu, 0, 0, 10, 0, 0, 0);

    List<TestDefinition> currentTests = graphModel.getCurrentTests();

    int tests = graphModel.getNumberOfColumns();

    long[] max = graphModel.getMax();

    // Example: 10 columns give (100 - 20) / 32 = 2.5, so xLeft = -4 and xRight = 26.5.
    float widthScaling = widthScaling(tests);

    float xLeft = -1.60f * widthScaling;
    float xRight = (tests + 0.6f) * widthScaling;
    float yTop = 12.6f;
    float yBottom = -1.00f;

    // Moves the frame's centre to the origin; for the example above that is -11.25 in x and -5.8
    // in y.
    gl2.glTranslatef((xRight + xLeft) / -2f, (yTop + yBottom) / -2f, 0f);

    if(graphModel.getGraphType() == GraphModel.GraphType.bar) {
      barGraph(gl2, currentTests, tests, max);
    } else if(graphModel.getGraphType() == GraphModel.GraphType.line) {
      lineGraph(gl2, currentTests, tests, max);
    }

    // largest power of ten below half the maximum value
    long step = 1;
    // Example: max[1] = 5000 halves to 2500 and i runs 1, 10, 100, 1000, so step = 1000. Integer
    // halving leaves step at 1 whenever max[1] is 21 or less.
    for (long i = 1; i < max[1]/2; i *= 10) {
      step = i;
    }
    
    for (int i = 0; i < max[1]; i += step) {
      gl2.glBegin(GL2.GL_LINES);
      gl2.glColor3f(0.5f, 0.5f, 0.5f);
      gl2.glVertex3f(xLeft, i * 12f / max[1], -0.01f);
      gl2.glVertex3f(xRight, i * 12f / max[1], -0.01f);
      gl2.glEnd();
    }

    // The four sides of the frame are drawn, followed by a grey line at x = -1 scaled. glLineWidth
    // is called outside glBegin and glEnd, where GL accepts it.
    gl2.glLineWidth(2f);
    gl2.glBegin(GL2.GL_LINES);
    gl2.glColor3f(0, 0, 0);
    gl2.glVertex3f(xLeft, yTop, -0.01f);
    gl2.glVertex3f(xRight, yTop, -0.01f);
    gl2.glVertex3f(xLeft, yBottom, -0.01f);
    gl2.glVertex3f(xRight, yBottom, -0.01f);
    gl2.glVertex3f(xLeft, yTop, -0.01f);
    gl2.glVertex3f(xLeft, yBottom, -0.01f);
    gl2.glVertex3f(xRight, yTop, -0.01f);
    gl2.glVertex3f(xRight, yBottom, -0.01f);
    gl2.glEnd();
	  gl2.glLineWidth(0.5f);
    gl2.glBegin(GL2.GL_LINES);
	  gl2.glColor3f(0.5f, 0.5f, 0.5f);
	  gl2.glVertex3f(-1 * widthScaling, yTop, -0.01f);
	  gl2.glVertex3f(-1 * widthScaling, yBottom, -0.01f);
	  gl2.glEnd();

    gl2.glColor3f(0, 0, 0);

    // The title and unit come from the first test only, so currentTests must hold at least one
    // entry.
    writeText(gl2, xLeft, yBottom - 2f, currentTests.get(0).getTestDescription(), 2f, 2f);

    writeText(gl2, xLeft, yBottom - 2.7f, "(" + currentTests.get(0).getScaleMeasure() + ")", 1f, 1f);
    
    for (int i = 0; i < max[1]; i += step) {
	    writeText(gl2, xLeft - 1.7f, i * 12f / max[1], Utils.megaValuePadded(i), 1f, 1f);
    }

    int it = 0;
    // With 10 columns i takes -1, 1, 3, 5, 7 and 9, giving labels 0 to 5 just left of the odd
    // column lines. The x expression reads it before megaValuePadded(it++) increments it, because
    // arguments are evaluated left to right.
    for (int i = -1; i < tests; i += 2) {
	    writeText(gl2, (it + it - 1) * widthScaling - 1.7f, yBottom - 0.5f, Utils.megaValuePadded(it++), 1f, 1f);
    }
    float depth = 0.0f;

    // Starts again at the first color, in the same order barGraph and lineGraph use, so each
    // legend entry matches its test's color.
    ColorSequence colorSequence = new ColorSequence(gl2);
	  int systemId = 0;
    for (TestDefinition test : currentTests) {
      colorSequence.setColor();
      writeText(gl2, xLeft, yTop + 4f - depth, graphModel.systemIdentifier(systemId++), 1f, 1f);
      depth += 0.6f;
    }
  }

  /**
   * Leaves the modelview matrix where it found it. GLUT stroke text advances the matrix by each
   * character's width. Because STROKE_MONO_ROMAN is monospaced, moving back by the width of 'c'
   * times the length, after undoing the scale, cancels that advance. setWidth stays set as the
   * line width afterwards.
   */
  private void writeText(GL2 gl2, float atX, float atY, String text, float scale, float setWidth) {
    int length = text.length();

    gl2.glLineWidth(setWidth);
    gl2.glTranslatef(atX, atY, 0f);
    gl2.glScalef(0.003f * scale, 0.003f * scale, .1f);
    glut.glutStrokeString(GLUT.STROKE_MONO_ROMAN, text);

    float yWidth = glut.glutStrokeWidthf(GLUT.STROKE_MONO_ROMAN, 'c');

    gl2.glScalef(1f / (0.003f * scale), 1f / (0.003f * scale), 10f);
    gl2.glTranslatef(-yWidth * length * (0.003f * scale), 0f, 0f);
    gl2.glTranslatef(-atX, -atY, 0);
  }

  /**
   * Draws one quad per test at each odd column i, with height results[i] (or 0 when the array is
   * shorter). Bars are two colWidth wide and start three apart. With two tests colWidth = 0.25, so
   * the bars span i-1.5 to i-1.0 and i-0.75 to i-0.25, left of the grey line drawn at i.
   */
  private void barGraph(GL2 gl2, List<TestDefinition> currentTests, int tests, long[] max) {
    float widthScaling = widthScaling(tests);
	  for (int i = 1; i < tests; i += 2) {
      ColorSequence colorSequence = new ColorSequence(gl2);

      float colWidth = (0.5f) / currentTests.size();
      int resultNo = 0;
      // One glBegin for all the bars of a column, matching the glEnd after them.
      gl2.glBegin(GL2.GL_QUADS);
      for (TestDefinition test : currentTests) {
        long[] results = test.getResultArray();
        colorSequence.setColor();
        float height = i >= results.length ? 0 : results[i];
        gl2.glVertex3f((i - 1.5f + resultNo * colWidth) * widthScaling, height * 12f / max[1], 0f);
        gl2.glVertex3f((i - 1.5f + (resultNo + 2) * colWidth) * widthScaling, height * 12f / max[1], 0f);
        gl2.glVertex3f((i - 1.5f + (resultNo + 2) * colWidth) * widthScaling, 0, 0f);
        gl2.glVertex3f((i - 1.5f + resultNo * colWidth) * widthScaling, 0, 0f);
        resultNo += 3;
      }
      gl2.glEnd();

      gl2.glBegin(GL2.GL_LINES);
      gl2.glColor3f(0.5f, 0.5f, 0.5f);
      gl2.glVertex3f(i * widthScaling, -1f, -0.01f);
      gl2.glVertex3f(i * widthScaling, 12.6f, -0.01f);
      gl2.glEnd();
    }
  }

  private float widthScaling(int tests) {
    return (100 - tests - tests) / (5f * 6.4f);
  }

  /**
   * Joins each test's values at odd columns, keeping the previous point per test in lastX and
   * lastY. The start point is seeded with column 1's own value, so the first segment has zero
   * length.
   */
  private void lineGraph(GL2 gl2, List<TestDefinition> currentTests, int tests, long[] max) {
    float[] lastX = new float[currentTests.size()];
    float[] lastY = new float[currentTests.size()];

    int i = 0;
    float widthScaling = widthScaling(tests);
    for (TestDefinition test : currentTests) {
      lastY[i] = test.getResultArray()[1] * 12f / max[1];
      lastX[i] = 1;
      i++;
    }

    for (int column = 1; column < tests; column += 2) {
      ColorSequence colorSequence = new ColorSequence(gl2);

      i = 0;
      for (TestDefinition test : currentTests) {
        long[] results = test.getResultArray();
        gl2.glLineWidth(2f);
        gl2.glBegin(GL2.GL_LINES);
        colorSequence.setColor();
        gl2.glVertex3f(lastX[i] * widthScaling, lastY[i], 0);
        // A result array shorter than the column plots the point at 0.
        float newY = (column >= results.length ? 0 : results[column]) * 12f / max[1];
        gl2.glVertex3f(column * widthScaling, newY, 0);
        lastX[i] = column;
        lastY[i] = newY;
        gl2.glEnd();
        i++;
      }

      gl2.glLineWidth(0.5f);
      gl2.glBegin(GL2.GL_LINES);
      gl2.glColor3f(0.5f, 0.5f, 0.5f);
      gl2.glVertex3f(column * widthScaling, -1f, -0.01f);
      gl2.glVertex3f(column * widthScaling, 12.6f, -0.01f);
      gl2.glEnd();
    }
  }

  /**
   * Line smoothing shows its soft edges through the source-alpha blending enabled here.
   */
  public void init(GLAutoDrawable drawable) {
    final GL2 gl = drawable.getGL().getGL2();  // get the OpenGL graphics context

    gl.glEnable(GL2.GL_LINE_SMOOTH);
    gl.glBlendFunc(GL2.GL_SRC_ALPHA, GL2.GL_ONE_MINUS_SRC_ALPHA);
    gl.glEnable(GL2.GL_BLEND);
    gl.glEnable(GL2.GL_LINE_SMOOTH);
    gl.glHint(GL2.GL_LINE_SMOOTH_HINT, GL2.GL_NICEST);  
  }

  public void dispose(GLAutoDrawable glautodrawable) {
  }

  public long getFps() {
    return 0;
  }

  public int[] getBuffers() {
    return null;
  }

  /**
   * Gives six fixed colors in order on successive setColor calls; calls after the sixth leave the
   * current GL color unchanged. Each instance keeps its own counter.
   */
  public static class ColorSequence {
    private final GL2 gl;
    private int color = 0; 
    
    public ColorSequence(GL2 gl2) {
      this.gl = gl2;
    }

    public void setColor() {
      switch(color) {
        case 0:
          gl.glColor3f(0.8f, 0.0f, 0.0f);
          break;
        case 1:
          gl.glColor3f(0.0f, 0.8f, 0.0f);
          break;
        case 2:
          gl.glColor3f(0.0f, 0.0f, 0.8f);
          break;
        case 3:
          gl.glColor3f(0.4f, 0.4f, 0.0f);
          break;
        case 4:
          gl.glColor3f(0.4f, 0.0f, 0.4f);
          break;
        case 5:
          gl.glColor3f(0.0f, 0.4f, 0.4f);
          break;
      }

      color++;
    }
  }
}
