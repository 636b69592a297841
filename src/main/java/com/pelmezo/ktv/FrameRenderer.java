package com.pelmezo.ktv;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 把解码纹理(OES)画满surface(按比例缩放), 再把叠加图片画在它的区域上。
 */
final class FrameRenderer {
    private static final String VERTEX = "uniform mat4 uTexMatrix;uniform vec2 uScale;"
            + "attribute vec4 aPosition;attribute vec4 aTexCoord;varying vec2 vTexCoord;"
            + "void main(){gl_Position=vec4(aPosition.xy*uScale,0.0,1.0);vTexCoord=(uTexMatrix*aTexCoord).xy;}";
    private static final String VIDEO = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;varying vec2 vTexCoord;uniform samplerExternalOES sTexture;"
            + "void main(){gl_FragColor=texture2D(sTexture,vTexCoord);}";
    private static final String OVERLAY = "precision mediump float;varying vec2 vTexCoord;uniform sampler2D sTexture;"
            + "void main(){gl_FragColor=texture2D(sTexture,vTexCoord);}";
    private static final float[] IDENTITY = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    private static final float[] QUAD = {-1, -1, 1, -1, -1, 1, 1, 1};
    private static final float[] TEX = {0, 0, 1, 0, 0, 1, 1, 1};
    private static final float[] OVERLAY_TEX = {0, 1, 1, 1, 0, 0, 1, 0};

    private int videoProgram;
    private int overlayProgram;
    private int overlayTexture;
    private boolean hasOverlay;
    private float scaleX = 1;
    private float scaleY = 1;
    private BitmapRegionSink regionSink;
    private final FloatBuffer quad = buffer(QUAD);
    private final FloatBuffer tex = buffer(TEX);
    private final FloatBuffer overlayTex = buffer(OVERLAY_TEX);
    private FloatBuffer overlayQuad = buffer(QUAD);

    private static FloatBuffer buffer(float[] values) {
        FloatBuffer b = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        b.put(values).position(0);
        return b;
    }

    private static int shader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static int program(String fragment) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX));
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, fragment));
        GLES20.glLinkProgram(program);
        return program;
    }

    void init() {
        videoProgram = program(VIDEO);
        overlayProgram = program(OVERLAY);
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        overlayTexture = textures[0];
    }

    void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    void setRegionSink(BitmapRegionSink sink) {
        regionSink = sink;
    }

    private void drawQuad(int program, int target, int texture, float[] matrix, float sx, float sy,
                          FloatBuffer positions, FloatBuffer coords) {
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, texture);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, matrix, 0);
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "uScale"), sx, sy);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int coord = GLES20.glGetAttribLocation(program, "aTexCoord");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 8, positions);
        GLES20.glEnableVertexAttribArray(coord);
        GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 8, coords);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    private void updateOverlay() {
        Bitmap bitmap = regionSink.take();
        RectF r = regionSink.getRegion();
        hasOverlay = bitmap != null && !bitmap.isRecycled() && r != null;
        if (hasOverlay) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, overlayTexture);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            float left = r.left * 2 - 1, right = r.right * 2 - 1, top = 1 - r.top * 2, bottom = 1 - r.bottom * 2;
            overlayQuad = buffer(new float[]{left, bottom, right, bottom, left, top, right, top});
        }
    }

    void draw(int texture, float[] texMatrix) {
        drawQuad(videoProgram, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture, texMatrix, scaleX, scaleY, quad, tex);
        if (regionSink != null && regionSink.isChanged()) {
            updateOverlay();
        }
        if (hasOverlay) {
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            drawQuad(overlayProgram, GLES20.GL_TEXTURE_2D, overlayTexture, IDENTITY, 1, 1, overlayQuad, overlayTex);
            GLES20.glDisable(GLES20.GL_BLEND);
        }
    }

    /** contextLost: 上下文已失效时不再删除GL对象 */
    void release(boolean contextLost) {
        if (!contextLost) {
            GLES20.glDeleteProgram(videoProgram);
            GLES20.glDeleteProgram(overlayProgram);
            GLES20.glDeleteTextures(1, new int[]{overlayTexture}, 0);
        }
    }
}
