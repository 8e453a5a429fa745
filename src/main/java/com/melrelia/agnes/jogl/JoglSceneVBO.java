package com.melrelia.agnes.jogl;

import com.melrelia.agnes.benchmark.jogl.JoglScene;

import java.nio.FloatBuffer;

import javax.media.opengl.glu.GLU;

/**
 * A scene whose geometry lives in vertex and colour buffers, held in VBOs where the card has them.
 */
public abstract class JoglSceneVBO implements JoglScene {

    /** Buffer object ids, deleted by the runner when the scene is disposed. */
    protected int[] VBO;
    protected FloatBuffer vertexBuffer, colorBuffer;
    /** Sizes in floats. */
    protected int vertexBufferSize, colorBufferSize;
    /**
     * Each scene instance creates its own GLU when it is constructed.
     */
    protected GLU glu = new GLU();
}
