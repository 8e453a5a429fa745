/*
 * Draws a fixed field of textured squares that a camera circles, as one scalable OpenGL benchmark
 * stage. init loads four PNG textures, then compiles every square into a single display list
 * through buildList. display only moves the camera and replays that list, so the random placement
 * is chosen once per scene. The density field sets how many depth layers buildList emits, and
 * getScaleMeasure reports a count derived from it. next builds the following stage by dividing
 * density by densityIncrease. init must run on the GL context before display, since display calls
 * the list handle that init creates.
 */
package com.melrelia.agnes.benchmark.jogl;

import com.melrelia.agnes.benchmark.main.Benchmark;
import com.melrelia.agnes.benchmark.main.ErrorHandler;
import com.melrelia.agnes.benchmark.util.Trace;
import com.melrelia.agnes.jogl.JoglRunner;
import com.jogamp.opengl.util.texture.Texture;
import com.jogamp.opengl.util.texture.TextureData;
import com.jogamp.opengl.util.texture.TextureIO;

import java.io.IOException;
import java.io.InputStream;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLProfile;
import javax.media.opengl.fixedfunc.GLLightingFunc;
import javax.media.opengl.glu.GLU;

public class JoglTextureScene extends BaseBenchmarkJoglScene
{
    /**
     * Gap in z between successive layers of squares; smaller values give more layers, e.g. 0.5
     * gives 60 layers from z = -30 up to -0.5.
     */
    private final float density;
    /**
     * Filled by init in slot order blue, blue2, blue3, scraper1; a slot whose load throws
     * IOException stays null.
     */
    private Texture[] textures = new Texture[4];

    private final GLU glu = new GLU();
    /**
     * Handle from glGenLists, set in init and replayed by display on every frame.
     */
    private int displayList;
    /**
     * Divisor applied to density by next; a value of 2 halves the layer gap and so doubles the
     * layer count.
     */
    private final int densityIncrease;

    public JoglTextureScene(float curDensity, int increaseFactor)
    {
        this.density = curDensity;
        this.densityIncrease = increaseFactor;
    }

    public void display(GLAutoDrawable glAutoDrawable)
    {
        GL2 gl = glAutoDrawable.getGL().getGL2();
        long time = System.currentTimeMillis();
        fpsTick(time);

        setFrameLength(time);
        // Maps wall-clock milliseconds to an angle in [-π, π): 1000 ms gives (1000 - 3141.6) /
        // 1000 ≈ -2.14 rad, and the angle wraps every 2π seconds, about 6.28 s.
        double angle = (System.currentTimeMillis() % (2 * Math.PI * 1000) - Math.PI * 1000) / 1000;
        // Sine and cosine of the angle put the first two camera arguments on a unit circle, so the
        // view sweeps round once per cycle.
        JoglRunner.setCamera(gl, glu, (float) Math.sin(angle), (float) Math.cos(angle), 4, 0, 0, 0);

        // All geometry was compiled in init, so the per-frame work is this one list call plus the
        // camera setup.
        gl.glCallList(displayList);

        // Checked on every frame, so a software rasterizer prints this warning once per frame.
        if (!gl.getGLProfile().isHardwareRasterizer())
        {
            System.out.println("Not hardware accelerated! " + getClass().getSimpleName());
        }
    }

    public void displayChanged(GLAutoDrawable glAutoDrawable, boolean b, boolean b1)
    {

    }

    public void init(GLAutoDrawable glAutoDrawable)
    {
        GL2 gl = glAutoDrawable.getGL().getGL2();
        // GL version, renderer and vendor are read only when a fallback is registered and still
        // lacks them; they are passed on in the order vendor, renderer, version.
        if (Benchmark.getGlStringFallback() != null && Benchmark.getGlStringFallback().isMissingGlStrings())
        {
            Trace.trace("Starting glStringFallback");
            String version = gl.glGetString(GL.GL_VERSION);
            String renderer = gl.glGetString(GL.GL_RENDERER);
            String vendor = gl.glGetString(GL.GL_VENDOR);
            Benchmark.getGlStringFallback().setMissingGlStrings(vendor, renderer, version);
            Trace.trace("Finishing glStringFallback");
        }

        // Swap interval 1 ties buffer swaps to the display refresh, so the frame rate cannot
        // exceed the refresh rate.
        gl.setSwapInterval(1);

        gl.glShadeModel(GLLightingFunc.GL_SMOOTH);

        gl.glClearColor(0f, 0f, 0f, 0f);
        gl.glClearDepth(1.0);
        gl.glEnable(GL.GL_DEPTH_TEST);
        gl.glDepthFunc(GL.GL_LEQUAL);

        gl.glEnable(GL2.GL_LIGHTING);
        gl.glEnable(GLLightingFunc.GL_COLOR_MATERIAL);
        gl.glEnable(GLLightingFunc.GL_LIGHT0);
        gl.glHint(GL2.GL_PERSPECTIVE_CORRECTION_HINT, GL.GL_NICEST);

        gl.glEnable(GL.GL_TEXTURE_2D);
        gl.glTexParameterf(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, GL.GL_REPEAT);
        gl.glTexParameterf(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, GL.GL_REPEAT);

        // Each texture is loaded in its own try-with-resources block, so one failed image is
        // reported and the remaining ones still load.
        try (InputStream textureStream = this.getClass().getResourceAsStream("/com/melrelia/agnes/benchmark/img/blue.png"))
        {
            TextureData texture = TextureIO.newTextureData(GLProfile.getGL2GL3(), textureStream, false, "png");
            textures[0] = TextureIO.newTexture(texture);
        }
        catch (IOException e)
        {
            Benchmark.handleError(ErrorHandler.ErrorLevel.normal, "An exception occurred while accessing a texture for an OpenGL test.", JoglTextureScene.class, e);
        }

        try (InputStream textureStream = this.getClass().getResourceAsStream("/com/melrelia/agnes/benchmark/img/blue2.png"))
        {
            TextureData texture = TextureIO.newTextureData(GLProfile.getGL2GL3(), textureStream, false, "png");
            textures[1] = TextureIO.newTexture(texture);
        }
        catch (IOException e)
        {
            Benchmark.handleError(ErrorHandler.ErrorLevel.normal, "An exception occurred while accessing a texture for an OpenGL test.", JoglTextureScene.class, e);
        }

        try (InputStream textureStream = this.getClass().getResourceAsStream("/com/melrelia/agnes/benchmark/img/blue3.png"))
        {
            TextureData texture = TextureIO.newTextureData(GLProfile.getGL2GL3(), textureStream, false, "png");
            textures[2] = TextureIO.newTexture(texture);
        }
        catch (IOException e)
        {
            Benchmark.handleError(ErrorHandler.ErrorLevel.normal, "An exception occurred while accessing a texture for an OpenGL test.", JoglTextureScene.class, e);
        }

        try (InputStream textureStream = this.getClass().getResourceAsStream("/com/melrelia/agnes/benchmark/img/scraper1.png"))
        {
            TextureData texture = TextureIO.newTextureData(GLProfile.getGL2GL3(), textureStream, false, "png");
            textures[3] = TextureIO.newTexture(texture);
        }
        catch (IOException e)
        {
            Benchmark.handleError(ErrorHandler.ErrorLevel.normal, "An exception occurred while accessing a texture for an OpenGL test.", JoglTextureScene.class, e);
        }

        // The squares are compiled once, so the random offsets drawn in buildList stay fixed for
        // the life of this scene.
        displayList = gl.glGenLists(1);
        gl.glNewList(displayList, GL2.GL_COMPILE);
        buildList(gl);
        gl.glEndList();

        // Starting camera position, used until the first display call replaces it.
        JoglRunner.setCamera(gl, glu, 0, 0, 10, 0, 0, 0);
    }

    private void buildList(GL2 gl)
    {
        // One layer per step from z = -30 towards 0, each holding 4 x 8 = 32 squares; density 1
        // gives 30 layers and 960 squares.
        for (float i = -30; i < 0; i += density)
        {
            float top = -10;
            float left = -15;
            float depth = 0;

            for (int j = 0; j < 4; j++)
            {
                for (int k = 0; k < 8; k++)
                {
                    // Offsets land in y from -10 to just under 10 and, on the next line, in x from
                    // -15 to just under 15.
                    float quadTop = top + (float) (20 * Math.random()); // prevent uniformity
                    float quadLeft = left + (float) (30 * Math.random());
                    gl.glTranslatef(quadLeft, quadTop, i + depth);

                    // depth is reset for each layer but not for each row, so the 32 squares of a
                    // layer sit at slightly different depths.
                    depth += 0.00001; // Prevent Z-fighting

                    // k % 4 cycles the four textures twice across each row of eight.
                    textures[k % 4].enable(gl);
                    textures[k % 4].bind(gl);
                    gl.glBegin(GL.GL_TRIANGLES);

                    // Corners of a 2 x 2 square at local z = 1; offsets 0, 3, 6 and 9 are
                    // bottom-left, bottom-right, top-right and top-left.
                    float[] rect = new float[]
                            {
                                    -1, -1, 1, 1, -1, 1, 1, 1, 1, -1, 1, 1
                            };

                    gl.glColor4f(1f, 1f, 1f, 1f);

                    gl.glNormal3f(0, 0, 1);
                    gl.glTexCoord2f(0, 0);
                    // Two triangles, corners 0-3-9 and 3-9-6, cover the square, and each corner
                    // gets its own texture coordinate so the whole image is mapped once.
                    gl.glVertex3fv(rect, 0);
                    gl.glTexCoord2f(1, 0);
                    gl.glVertex3fv(rect, 3);
                    gl.glTexCoord2f(0, 1);
                    gl.glVertex3fv(rect, 9);


                    gl.glNormal3f(0, 0, 1);
                    gl.glTexCoord2f(1, 0);
                    gl.glVertex3fv(rect, 3);
                    gl.glTexCoord2f(0, 1);
                    gl.glVertex3fv(rect, 9);
                    gl.glTexCoord2f(1, 1);
                    gl.glVertex3fv(rect, 6);

                    gl.glEnd();
                    textures[(k % 4)].disable(gl);
                    // Undoes the x, y and layer offsets of the earlier translate; the small depth
                    // term stays in the modelview matrix and carries into the next square.
                    gl.glTranslatef(-quadLeft, -quadTop, -i);
                }
            }
        }


    }

    /**
     * The time argument is ignored; timing comes from the system clock inside display.
     */
    public void display(GLAutoDrawable glAutoDrawable, long time)
    {
        display(glAutoDrawable);
    }

    @Override
    public int[] getBuffers()
    {
        return null;
    }

    /**
     * Layers times eight: density 0.5 gives (30 / 0.5) * 8 = 480.
     */
    public long getScaleMeasure()
    {
        return (long) ((30 / density) * 8);
    }

    public BenchmarkJoglScene next()
    {
        return new JoglTextureScene(density / densityIncrease, densityIncrease);
    }
}
