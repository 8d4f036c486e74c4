/*
 * Compiles a vertex shader and a fragment shader, links them into one GL program and uploads a
 * fixed vertex list from Geometry. Each draw then renders that list as a triangle strip with a
 * scale uniform plus whatever uniforms the subclass sets. GLES20 calls act on the GL context
 * current on the calling thread, so both construction and draw need that thread.
 */
package app.effects;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import kotlin.jvm.internal.Intrinsics;

public abstract class ShaderShape {
    public int program;
    public float[] color;
    public float scaleX;
    public float scaleY;
    public String shaderCode;
    public long startTime;
    public FloatBuffer vertexBuffer;
    public final int vertexCount;
    public final int stride;

    public abstract void setUniforms();

    public ShaderShape(String fragsCode, String vertexCode, float scaleX, float scaleY) {
        // The default color is red at 0.8 alpha until a subclass replaces it.
        color = new float[]{1.0f, 0.0f, 0.0f, 0.8f};
        this.scaleX = 1f;
        this.scaleY = 1f;
        startTime = System.currentTimeMillis();
        if (fragsCode == null) {
            Intrinsics.checkNotNullParameter(fragsCode, "shaderCode");
            throw null;
        }
        if (vertexCode == null) {
            Intrinsics.checkNotNullParameter(vertexCode, "vertexShaderCode");
            throw null;
        }
        // Three floats per vertex, so the stride is 3 times 4, or 12 bytes.
        vertexCount = Geometry.vertices.length / 3;
        stride = 12;
        // glVertexAttribPointer reads from a direct buffer in native byte order, which holds four
        // bytes per float.
        FloatBuffer buffer = ByteBuffer.allocateDirect(Geometry.vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(Geometry.vertices);
        ((Buffer) buffer).position(0);
        vertexBuffer = buffer;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        shaderCode = fragsCode;
        int vertexShader = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
        GLES20.glShaderSource(vertexShader, vertexCode);
        GLES20.glCompileShader(vertexShader);
        int fragmentShader = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
        GLES20.glShaderSource(fragmentShader, shaderCode);
        GLES20.glCompileShader(fragmentShader);
        int shaderProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(shaderProgram, vertexShader);
        GLES20.glAttachShader(shaderProgram, fragmentShader);
        GLES20.glLinkProgram(shaderProgram);
        this.program = shaderProgram;
    }

    public final void draw() {
        GLES20.glUseProgram(this.program);
        int vertexPositionHandler = GLES20.glGetAttribLocation(program, "vPosition");
        GLES20.glEnableVertexAttribArray(vertexPositionHandler);
        GLES20.glVertexAttribPointer(vertexPositionHandler, 3, GLES20.GL_FLOAT, false, stride, vertexBuffer);
        int vertexScaleHandle = GLES20.glGetUniformLocation(program, "scale");
        GLES20.glUniform2f(vertexScaleHandle, scaleX, scaleY);
        // Called after glUseProgram because glUniform calls apply to the program currently in use.
        setUniforms();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);
        GLES20.glDisableVertexAttribArray(vertexPositionHandler);
    }
}
