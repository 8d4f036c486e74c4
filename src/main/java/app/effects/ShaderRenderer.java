/*
 * Base GLSurfaceView renderer that holds shader source, a blend flag, zoom, aspect and a clear
 * colour. It sets GL state when the surface is created and leaves building the shader to
 * subclasses through createShader. Each frame clears the colour buffer and draws the shader if one
 * exists. The clear colour is sent to GL only in onSurfaceCreated, so setClearColor takes effect
 * at the next surface creation.
 */
package app.effects;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import kotlin.jvm.internal.Intrinsics;

public abstract class ShaderRenderer implements GLSurfaceView.Renderer {
    public String fragmentCode;
    public String vertexCode;
    public boolean blendEnabled;
    public float zoom;
    public float aspect;
    public float[] clearColor;

    public ShaderShape shader;

    public final void setClearColor(float[] color) {
        if (color != null) {
            // Copies into the existing array rather than keeping the caller's, so color needs at
            // least four entries and later edits to it have no effect.
            for (int i = 0; i <= 3; i++) {
                this.clearColor[i] = color[i];
            }
        } else {
            Intrinsics.checkNotNullParameter(color, "color");
            throw null;
        }
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        if (unused != null) {
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            if (this.shader != null) {
                this.shader.draw();
            }
        } else {
            Intrinsics.checkNotNullParameter(unused, "unused");
            throw null;
        }
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        if (unused != null) {
            GLES20.glViewport(0, 0, width, height);
        } else {
            Intrinsics.checkNotNullParameter(unused, "unused");
            throw null;
        }
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        if (unused == null) {
            Intrinsics.checkNotNullParameter(unused, "unused");
            throw null;
        } else if (config != null) {
            if (this.blendEnabled) {
                GLES20.glEnable(GLES20.GL_BLEND);
                // Alpha blending: output = source × alpha + destination × (1 − alpha).
                GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            }

            float[] color = this.clearColor;
            GLES20.glClearColor(color[0], color[1], color[2], color[3]);
            GLES20.glEnable(GLES20.GL_CULL_FACE);
            // Called last, so the shader is built after GL state is set. GLSurfaceView calls
            // onSurfaceCreated again whenever the surface is recreated, and each time this builds
            // a new shader.
            this.createShader();
        } else {
            Intrinsics.checkNotNullParameter(config, "config");
            throw null;
        }
    }

    public abstract void createShader();

    public ShaderRenderer(String shaderCode, String vertexCode, boolean blendEnabled) {
        this.zoom = 1.0F;
        this.aspect = 1.0F;
        this.clearColor = new float[]{0.0F, 0.0F, 0.0F, 0.0F};

        if (shaderCode == null) {
            Intrinsics.checkNotNullParameter(shaderCode, "shaderCode");
            throw null;
        } else if (vertexCode != null) {
            this.fragmentCode = shaderCode;
            this.vertexCode = vertexCode;
            this.blendEnabled = blendEnabled;
        } else {
            Intrinsics.checkNotNullParameter(vertexCode, "vertexCode");
            throw null;
        }
    }

}
