/*
 * Draws one textured rectangle covering the whole viewport, using a shader program loaded from two
 * GLSL assets. init compiles and binds the program and points both vertex attributes at
 * client-side buffers, so it needs a current GL context. draw only issues the draw call, so it
 * relies on that program and attribute state still being bound.
 */
package com.media.laifeng.user.render;

import android.content.Context;
import android.opengl.GLES20;

import com.media.laifeng.util.ShaderUtil;

import java.nio.FloatBuffer;

/**
 * 绘制铺满视口的纹理四边形
 */
public class QuadDrawer {

    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;

    private int program;
    private int positionLocation;
    private int texCoordLocation;

    private Context context;

    /**
     * Four 2D corners in strip order: bottom-left, top-left, bottom-right, top-right. As two
     * triangles they cover clip space from -1 to 1.
     */
    private float vertexCoords[] = {
            -1f, -1f,
            -1f, 1f,
            1f, -1f,
            1f, 1f
    };

    /**
     * Matched to the corners by index. The t axis runs opposite to the vertex y, so the
     * bottom-left corner samples (0,1).
     */
    private float textureCoords[] = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f
    };

    public QuadDrawer(Context context) {
        this.context = context;
    }

    public void init() {
        program = ShaderUtil.loadProgram(context,"vertex_texture.glsl", "fragment_texture.glsl");
        GLES20.glUseProgram(program);

        positionLocation = GLES20.glGetAttribLocation(program, "position");
        texCoordLocation = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");

        vertexBuffer = ShaderUtil.createFloatBuffer(vertexCoords);
        texCoordBuffer = ShaderUtil.createFloatBuffer(textureCoords);

        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);

        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
    }

    public void draw() {
        // 8 floats / 2 = 4 vertices, which make two triangles in the strip.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCoords.length / 2);
    }
}
