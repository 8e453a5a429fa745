/*
 * Draws a spinning, colour-graded triangle fan through a GLSL program whose fragment shader loop
 * count is set per instance, so that successive instances load the GPU's fragment stage harder.
 * runJogl builds an AWT frame and GLCanvas, registers this object as the GL listener and starts an
 * Animator. The Animator then drives init once, which compiles and links the shaders, and display
 * every frame, which rebuilds the matrix and vertex data and draws. next() chains stages by
 * multiplying the loop count, and getFps scales the measured rate by window area.
 */
package com.melrelia.agnes.benchmark.jogl;

import com.melrelia.agnes.benchmark.main.Benchmark;
import com.melrelia.agnes.benchmark.util.Trace;
import com.melrelia.agnes.benchmark.util.Utils;
import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.util.Animator;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.nio.FloatBuffer;

import javax.media.opengl.GL2;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.GLProfile;
import javax.media.opengl.awt.GLCanvas;

public class JoglSceneShaders extends BaseBenchmarkJoglScene implements GLEventListener, JoglScene, SimpleJoglRunner {
	/**
	 * Phase of the oscillation in display; it grows by 0.08 per frame and is never reset.
	 */
	private double theta = 0;
	private int shaderProgram;
	private int vertShader;
	private int fragShader;
	/**
	 * Set in init after linking and read in display each frame, so init must run first.
	 */
	private int ModelViewProjectionMatrix_location;
	/**
	 * Replaced in runJogl by a canvas built with GL2 capabilities; this initial canvas is never
	 * shown.
	 */
	private GLCanvas canvas = new GLCanvas();
	/**
	 * Static, so every instance shares one frame and one animator and destroy acts on whichever
	 * runJogl set last.
	 */
	public static Frame frame;
	private static Animator animator;
	public final int numberOfFragmentMathsOps;
	private final int width;
	private final int height;
	private final int numberOfVertexes;
	private final int fragmentMultiplier;

	public JoglSceneShaders(int numberOfFragmentMathsOps, int fragmentMultiplier, int width, int height) {
		this.numberOfFragmentMathsOps = numberOfFragmentMathsOps;
		this.width = width;
		this.height = height;
		// Always 0, so display always asks createVertexBuffer for 60 floats.
		this.numberOfVertexes = 0;
		this.fragmentMultiplier = fragmentMultiplier;
	}

	@Override
	public long getFps() {
		long rawFps = super.getFps();
		// Area relative to a 1200 x 1080 window; for example 600 x 540 gives 0.25, so a raw 200
		// fps becomes 50.
		double sizeOfWindow = width * height / (1200.0 * 1080.0);
		// The compound assignment truncates the product back to a long.
		rawFps *= sizeOfWindow;
		return rawFps > 60 ? 60 : rawFps;
	}

	/**
	 * glMultMatrixf(), see OpenGL documentation.
	 */
	private void glMultMatrixf(final FloatBuffer m1, final FloatBuffer m2, final FloatBuffer result) {
		// Reads and writes use absolute indices from each buffer's current position, so no buffer
		// position changes. Matrices are column-major (row r, column c at r + 4c) and result holds
		// m1 times m2. Each pass of the loop fixes row i of m1 and writes row i of the result
		// across all four columns.
		final int m1Offset = m1.position();
		final int m2Offset = m2.position();
		final int resultOffset = result.position();
		for (int i = 0; i < 4; i++) {
			final float m1i0 = m1.get(m1Offset + i + 0);
			final float m1i1 = m1.get(m1Offset + i + 4);
			final float m1i2 = m1.get(m1Offset + i + 8);
			final float m1i3 = m1.get(m1Offset + i + 12);

			result.put(resultOffset + i + 0, m1i0 * m2.get(m2Offset + 0 + 0) + m1i1 * m2.get(m2Offset + 1 + 0)
					+ m1i2 * m2.get(m2Offset + 2 + 0) + m1i3 * m2.get(m2Offset + 3 + 0));

			result.put(resultOffset + i + 4, m1i0 * m2.get(m2Offset + 0 + 4) + m1i1 * m2.get(m2Offset + 1 + 4)
					+ m1i2 * m2.get(m2Offset + 2 + 4) + m1i3 * m2.get(m2Offset + 3 + 4));

			result.put(resultOffset + i + 8, m1i0 * m2.get(m2Offset + 0 + 8) + m1i1 * m2.get(m2Offset + 1 + 8)
					+ m1i2 * m2.get(m2Offset + 2 + 8) + m1i3 * m2.get(m2Offset + 3 + 8));

			result.put(resultOffset + i + 12, m1i0 * m2.get(m2Offset + 0 + 12) + m1i1 * m2.get(m2Offset + 1 + 12)
					+ m1i2 * m2.get(m2Offset + 2 + 12) + m1i3 * m2.get(m2Offset + 3 + 12));
		}
	}

	private float[] multiply(float[] m, float[] n) {
		float[] result = new float[16];
		// A fresh result array means neither input is overwritten while the loop still reads it.
		glMultMatrixf(FloatBuffer.wrap(m), FloatBuffer.wrap(n), FloatBuffer.wrap(result));
		return result;
	}

	private float[] translate(float[] m, float x, float y, float z) {
		// Column-major translation with x, y, z in slots 12 to 14. Multiplying on the right
		// applies it in m's local frame.
		return multiply(m, new float[] { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, x, y, z, 1 });
	}

	private float[] rotate(float[] m, float angle, float x, float y, float z) {
		// The angle is in degrees and is converted for sin and cos. The matrix below is the
		// axis-angle rotation laid out column by column.
		float s = (float) Math.sin(Math.toRadians(angle));
		float c = (float) Math.cos(Math.toRadians(angle));
		return multiply(
				m,
				new float[] { x * x * (1 - c) + c, y * x * (1 - c) + z * s, x * z * (1 - c) - y * s, 0,
						x * y * (1 - c) - z * s, y * y * (1 - c) + c, y * z * (1 - c) + x * s, 0,
						x * z * (1 - c) + y * s, y * z * (1 - c) - x * s, z * z * (1 - c) + c, 0, 0, 0, 0, 1 });
	}

	@Override
	public void init(GLAutoDrawable drawable) {
		GL2 gl = drawable.getGL().getGL2();
		// A swap interval of 1 ties buffer swaps to the display refresh.
		gl.setSwapInterval(1);
		// The vendor, renderer and version strings can only be read once a context is current, so
		// any that Benchmark still lacks are filled in here.
		if (Benchmark.getGlStringFallback() != null && Benchmark.getGlStringFallback().isMissingGlStrings()) {
			Trace.trace("Starting glStringFallback");
			String glVersion = gl.glGetString(GL2.GL_VERSION);
			String glRenderer = gl.glGetString(GL2.GL_RENDERER);
			String glVendor = gl.glGetString(GL2.GL_VENDOR);
			Benchmark.getGlStringFallback().setMissingGlStrings(glVendor, glRenderer, glVersion);
			Trace.trace("Finishing glStringFallback");
		}
		vertShader = gl.glCreateShader(GL2.GL_VERTEX_SHADER);
		fragShader = gl.glCreateShader(GL2.GL_FRAGMENT_SHADER);

		String[] vlines = new String[] { getVertexShader() };
		int[] vlengths = new int[] { vlines[0].length() };
		gl.glShaderSource(vertShader, vlines.length, vlines, vlengths, 0);
		gl.glCompileShader(vertShader);
		int[] compiled = new int[1];
		gl.glGetShaderiv(vertShader, GL2.GL_COMPILE_STATUS, compiled, 0);
		// A failed compile is logged to the trace and stderr, and init carries on to link anyway.
		if (compiled[0] == 0) {
			int[] logLength = new int[1];
			gl.glGetShaderiv(vertShader, GL2.GL_INFO_LOG_LENGTH, logLength, 0);

			byte[] log = new byte[logLength[0]];
			gl.glGetShaderInfoLog(vertShader, logLength[0], null, 0, log, 0);
			Trace.trace(new String(log));
			System.err.println("Error compiling the vertex shader: " + new String(log));
		}

		String[] flines = new String[] { getFragmentShader() };
		int[] flengths = new int[] { flines[0].length() };
		gl.glShaderSource(fragShader, flines.length, flines, flengths, 0);
		gl.glCompileShader(fragShader);
		gl.glGetShaderiv(fragShader, GL2.GL_COMPILE_STATUS, compiled, 0);
		if (compiled[0] == 0) {
			int[] logLength = new int[1];
			gl.glGetShaderiv(fragShader, GL2.GL_INFO_LOG_LENGTH, logLength, 0);
			byte[] log = new byte[logLength[0]];
			gl.glGetShaderInfoLog(fragShader, logLength[0], null, 0, log, 0);
			Trace.trace(new String(log));
			System.err.println("Error compiling the fragment shader: " + new String(log));
		}

		shaderProgram = gl.glCreateProgram();
		gl.glAttachShader(shaderProgram, vertShader);
		gl.glAttachShader(shaderProgram, fragShader);
		// Attribute indices must be bound before glLinkProgram for them to take effect. Indices 0
		// and 1 match the glVertexAttribPointer calls in display.
		gl.glBindAttribLocation(shaderProgram, 0, "attribute_Position");
		gl.glBindAttribLocation(shaderProgram, 1, "attribute_Color");
		gl.glLinkProgram(shaderProgram);
		ModelViewProjectionMatrix_location = gl.glGetUniformLocation(shaderProgram, "uniform_Projection");

	}

	private String getFragmentShader() {
		String messageText = Utils.getMessageText("/com/melrelia/agnes/benchmark/text/fragment.txt", null);
		// Sets the shader's loop bound to numberOfFragmentMathsOps by plain text replacement. If
		// the template lacks the exact text "i < 3;", the shader is used unchanged.
		return messageText.replace("i < 3;", "i < " + numberOfFragmentMathsOps + ';');
	}

	private String getVertexShader() {
		return Utils.getMessageText("/com/melrelia/agnes/benchmark/text/vertex.txt", null);
	}

	@Override
	public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {
	}

	@Override
	public void display(GLAutoDrawable drawable) {
		long currentTime = System.currentTimeMillis();
		setFrameLength(currentTime);
		fpsTick(currentTime);

		// The rotation angle 30 * sin(theta) swings between -30 and +30 degrees.
		theta += 0.08;
		double s = Math.sin(theta);

		GL2 gl = drawable.getGL().getGL2();
		gl.glClearColor(1.0f, 0.0f, 1.0f, 1.0f);
		gl.glClear(GL2.GL_COLOR_BUFFER_BIT|GL2.GL_DEPTH_BUFFER_BIT);
		gl.glUseProgram(shaderProgram);
		float[] modelview = new float[] { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };
		modelview = translate(modelview, 0, 0, -0.1f);
		modelview = rotate(modelview, 30f * (float) s, 1, 0, 1);
		// transpose is false because the array is already column-major.
		gl.glUniformMatrix4fv(ModelViewProjectionMatrix_location, 1, false, modelview, 0);

		gl.glVertexAttribPointer(0, 3, GL2.GL_FLOAT, false, 0,
				createVertexBuffer(numberOfVertexes == 0 ? 60 : numberOfVertexes * 3));
		gl.glEnableVertexAttribArray(0);

		gl.glVertexAttribPointer(1, 3, GL2.GL_FLOAT, false, 0, createColorBuffer());
		gl.glEnableVertexAttribArray(1);

		// Draws the first 10 vertices: the centre and 9 rim points.
		gl.glDrawArrays(GL2.GL_TRIANGLE_FAN, 0, 10);
		gl.glDisableVertexAttribArray(0);
		gl.glDisableVertexAttribArray(1);
	}

	private FloatBuffer createVertexBuffer(int numberPoints) {
		// create buffer with number of vertexies on a circle
		FloatBuffer vertexBuffer = Buffers.newDirectFloatBuffer(numberPoints);
		vertexBuffer.put(0f);
		vertexBuffer.put(0f);
		vertexBuffer.put(0f);

		// total angle swept (three turns) and the radius
		double r = -6 * Math.PI;
		float radius = 1.5f;
		// the inner circle
		for (int i = 3; i < numberPoints; i += 3) {
			// For 60 floats, i runs from 3 to 57, giving 19 rim points. Each step turns by
			// -6π·3/57, about -0.99 rad, so the 9 drawn rim points already wrap more than one full
			// circle.
			double theta = (r * (i - 3)) / (numberPoints - 3);
			vertexBuffer.put((float) Math.sin(theta) * radius);
			vertexBuffer.put((float) Math.cos(theta) * radius);
			vertexBuffer.put(0f);
		}
		// Rewinding lets GL read from the first vertex rather than the end.
		vertexBuffer.rewind();
		return vertexBuffer;
	}

	private FloatBuffer createColorBuffer() {
		// Three RGB colours: red, blue, red, repeated over the 10 vertices the fan draws.
		FloatBuffer colorBuffer = Buffers.newDirectFloatBuffer(30);
		colorBuffer.put(1f);
		colorBuffer.put(0f);
		colorBuffer.put(0f);
		colorBuffer.put(0f);
		colorBuffer.put(0f);
		colorBuffer.put(1f);
		colorBuffer.put(1f);
		colorBuffer.put(0f);
		colorBuffer.put(0f);
		while (colorBuffer.hasRemaining()) colorBuffer.put(colorBuffer.get(colorBuffer.position() - 9));
		colorBuffer.rewind();
		return colorBuffer;
	}

	@Override
	public void dispose(GLAutoDrawable drawable) {
		GL2 gl = drawable.getGL().getGL2();
		// The program is unbound first so that deleting it and its shaders takes effect
		// immediately.
		gl.glUseProgram(0);
		gl.glDetachShader(shaderProgram, vertShader);
		gl.glDeleteShader(vertShader);
		gl.glDetachShader(shaderProgram, fragShader);
		gl.glDeleteShader(fragShader);
		gl.glDeleteProgram(shaderProgram);
	}

	@Override
	public void display(GLAutoDrawable drawable, long currentTime) {
		// The supplied time is ignored; display reads the clock itself.
		display(drawable);
	}

	@Override
	public int[] getBuffers() {
		return null;
	}

	@Override
	public long getScaleMeasure() {
		return numberOfFragmentMathsOps;
	}

	@Override
	public BenchmarkJoglScene next() {
		// The op count grows geometrically; for example 3 ops with a multiplier of 2 gives 6, then
		// 12, then 24.
		return new JoglSceneShaders(numberOfFragmentMathsOps * fragmentMultiplier, fragmentMultiplier, width, height);
	}

	@Override
	public void runJogl() {
		GLProfile glprofile = GLProfile.get("GL2");
		GLCapabilities glcapabilities = new GLCapabilities(glprofile);
		canvas = new GLCanvas(glcapabilities);
		frame = new Frame("Headline Benchmark");
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent windowevent) {
				Frame frame1 = (Frame) windowevent.getSource();
				frame1.dispose();
			}
		});
		frame.setSize(width, height);
		frame.add(canvas);
		frame.setVisible(true);
		// The listener is added after the frame is shown. init then runs when the animator first
		// renders the canvas.
		canvas.addGLEventListener(this);
		animator = new Animator(canvas);
		animator.start();
	}

	@Override
	public void destroy() {
		frame.dispose();
		canvas.destroy();
		animator.stop();
	}

	@Override
	public int simulateLastTestStage() {
		return 3;
	}
}
