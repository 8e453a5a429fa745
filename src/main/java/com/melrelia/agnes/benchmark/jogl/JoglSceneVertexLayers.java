/*
 * Measures geometry throughput by drawing many stacked copies of one 20,000-vertex triangle strip,
 * with the copy count rising stage by stage. init builds the strip's positions and colours once
 * and uploads them to two buffer objects when VBOs are available. display orbits the camera with
 * wall-clock time and replays the strip layers² times, either from those buffers or from
 * client-side arrays.
 */
package com.melrelia.agnes.benchmark.jogl;

import com.melrelia.agnes.benchmark.main.Benchmark;
import com.melrelia.agnes.benchmark.util.Trace;
import com.melrelia.agnes.jogl.JoglRunner;
import com.jogamp.common.nio.Buffers;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;
import javax.media.opengl.GLAutoDrawable;

public class JoglSceneVertexLayers extends BaseBenchmarkJoglScene {
	private static final int VERTEXES = 20000;
	private int stage, layers;

	/**
	 * Indexed by stage - 1, so stages 1 to 13 are valid. Any stage beyond 13, including next()
	 * from stage 13, throws ArrayIndexOutOfBoundsException in the constructor.
	 */
	public static final int[] SCALE_STEPPING = { 1, 2, 3, 4, 5, 7, 10, 14, 20, 28, 40, 56, 80 };

	public JoglSceneVertexLayers(int stage) {
		this.stage = stage;
		layers = SCALE_STEPPING[stage - 1];
	}

	@Override
	public void display(GLAutoDrawable drawable, long currentTime) {
		// The passed-in time is overwritten with the wall clock.
		currentTime = System.currentTimeMillis();
		setFrameLength(currentTime);
		fpsTick(currentTime);
		GL gl = drawable.getGL();

		// timeMod lies in [0, 2000*pi) ms and angle in [-pi, pi), so the eye circles once about
		// every 6.28 s.
		double timeMod = currentTime % (2 * Math.PI * 1000);
		double angle = (timeMod - (Math.PI * 1000)) / (1000.0);
		float eyeY = (float) Math.sin(angle);
		float eyeZ = (float) Math.cos(angle);

		JoglRunner.setCamera(gl.getGL2(), glu, eyeY, eyeZ, 4.0f, 0.0f, 0.0f, 0.0f);

		gl.getGL2().glTranslatef(0.0f, 0.0f, -1.00f);
		// Copies are spread over 2.5 units in z. For example, layers = 4 gives 16 copies 0.15625
		// apart, running from z = -1 to +1.5.
		float layerSpace = 2.5f / (layers * layers);
		for (int i = 0; i < layers * layers; i++) {
			gl.getGL2().glTranslatef(0.0f, 0.0f, layerSpace);
			if (JoglRunner.vboAvailable(gl)) {
				GL2 gl2 = gl.getGL2();
				gl2.glEnableClientState(GL2.GL_VERTEX_ARRAY);
				gl2.glEnableClientState(GL2.GL_COLOR_ARRAY);
				gl2.glBindBuffer(GL.GL_ARRAY_BUFFER, VBO[0]);
				// With a buffer bound, the final 0 is a byte offset into that buffer, not a client
				// pointer.
				gl2.glVertexPointer(3, GL.GL_FLOAT, 0, 0);
				gl2.glBindBuffer(GL.GL_ARRAY_BUFFER, VBO[1]);
				gl2.glColorPointer(4, GL.GL_FLOAT, 0, 0);
				gl2.glDrawArrays(GL2.GL_TRIANGLE_STRIP, 0, VERTEXES);
				gl2.glDisableClientState(GL2.GL_COLOR_ARRAY);
				gl2.glDisableClientState(GL2.GL_VERTEX_ARRAY);
			} else {
				GL2 gl2 = gl.getGL2();
				gl2.glEnableClientState(GL2.GL_VERTEX_ARRAY);
				gl2.glEnableClientState(GL2.GL_COLOR_ARRAY);
				gl2.glVertexPointer(3, GL.GL_FLOAT, 0, vertexBuffer);
				gl2.glColorPointer(4, GL.GL_FLOAT, 0, colorBuffer);
				gl2.glDrawArrays(GL2.GL_TRIANGLE_STRIP, 0, VERTEXES);
				gl2.glDisableClientState(GL2.GL_COLOR_ARRAY);
				gl2.glDisableClientState(GL2.GL_VERTEX_ARRAY);
			}
		}

		// Checked and printed on every frame.
		if (!gl.getGLProfile().isHardwareRasterizer()) {
			System.out.println("Not hardware accelerated! " + getClass().getSimpleName());
		}
	}

	@Override
	public void init(GLAutoDrawable drawable) {
		GL gl = drawable.getGL();
		if (Benchmark.getGlStringFallback() != null && Benchmark.getGlStringFallback().isMissingGlStrings()) {
			Trace.trace("Starting glStringFallback");
			String glVersion = gl.glGetString(GL2.GL_VERSION);
			String glRenderer = gl.glGetString(GL2.GL_RENDERER);
			String glVendor = gl.glGetString(GL2.GL_VENDOR);
			Benchmark.getGlStringFallback().setMissingGlStrings(glVendor, glRenderer, glVersion);
			Trace.trace("Finishing glStringFallback");
		}
		gl.setSwapInterval(1);
		JoglRunner.initHelper(drawable);
		createSceneWithVBO(gl);
	}

	private void createSceneWithVBO(GL gl) {
		createSceneNoVBO();
		// Allocated even without VBO support, so getBuffers never returns null after init.
		VBO = new int[2];
		if (JoglRunner.vboAvailable(gl)) {
			GL2 gl2 = gl.getGL2();
			gl2.glGenBuffers(2, VBO, 0);
			gl2.glBindBuffer(GL.GL_ARRAY_BUFFER, VBO[0]);
			gl2.glEnableClientState(GL2.GL_VERTEX_ARRAY);
			// The size is given in bytes: 60,000 floats × 4 = 240,000.
			gl2.glBufferData(GL.GL_ARRAY_BUFFER, vertexBufferSize * 4, vertexBuffer, GL.GL_STATIC_DRAW);
			gl2.glDisableClientState(GL2.GL_VERTEX_ARRAY);
			gl2.glBindBuffer(GL.GL_ARRAY_BUFFER, VBO[1]);
			gl2.glEnableClientState(GL2.GL_COLOR_ARRAY);
			gl2.glBufferData(GL.GL_ARRAY_BUFFER, colorBufferSize * 4, colorBuffer, GL.GL_STATIC_DRAW);
			gl2.glDisableClientState(GL2.GL_COLOR_ARRAY);
		}
	}

	private void createSceneNoVBO() {
		vertexBufferSize = VERTEXES * 3;
		colorBufferSize = VERTEXES * 4;
		vertexBuffer = Buffers.newDirectFloatBuffer(vertexBufferSize);
		colorBuffer = Buffers.newDirectFloatBuffer(colorBufferSize);

		float red = 1;
		float green = 0;
		float blue = 0;
		// x starts at -5 and steps 0.0006 per vertex, ending at 7 after 20,000 vertices. Red falls
		// and blue rises by 0.00005 per vertex, each covering a full 1.0 over the strip.
		float width = -5f;
		float step = 0.0006f;
		float greenDivisor = 6f;
		for (int i = 0; i < VERTEXES; i++) {
			// y alternates between -3 and +3, so consecutive vertex pairs form a vertical ribbon.
			float height = i % 2 > 0 ? 3 : -3;
			float depth = 0;
			width += step;
			red -= step / 12f;
			green += step / greenDivisor;
			if (green > 1) {
				// Green climbs by 0.0001 per vertex. Whenever it is above 1 the divisor's sign
				// flips, which turns the climb into a fall.
				greenDivisor = -greenDivisor;
			}
			blue += step / 12;
			vertexBuffer.put(width);
			vertexBuffer.put(height);
			vertexBuffer.put(depth);
			colorBuffer.put(red);
			colorBuffer.put(green);
			colorBuffer.put(blue);
			colorBuffer.put(0.5f);
		}
		vertexBuffer.rewind();
		colorBuffer.rewind();
	}

	@Override
	public int[] getBuffers() {
		return VBO;
	}

	@Override
	public long getScaleMeasure() {
		// The number of strip copies drawn per frame, from 1 at stage 1 up to 6,400 at stage 13.
		return layers * layers;
	}

	@Override
	public BenchmarkJoglScene next() {
		return new JoglSceneVertexLayers(stage + 1);
	}

}
