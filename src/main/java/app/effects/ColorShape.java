/*
 * Shader-backed shape that, on each draw, feeds its program an elapsed-time value and a settable
 * RGBA color.
 */
package app.effects;

import android.opengl.GLES20;

import kotlin.jvm.internal.Intrinsics;

public final class ColorShape extends ShaderShape {


    public ColorShape(String shader1, String shader2, float scaleX, float scaleY) {
        super(shader1, shader2, scaleX, scaleY);
    }

    public final void setColor(float[] fColor) {
        if (fColor == null) {
            Intrinsics.checkNotNullParameter(fColor, "fColor");
            throw null;
        }
        // Cloned so later edits to the caller's array leave the color unchanged; setUniforms reads
        // four entries, so the array needs at least four.
        color = fColor.clone();
    }

    @Override
    public void setUniforms()
    {
        // Elapsed milliseconds times 0.0005, so 4000 ms gives a runTime of 2.0.
        float delta = (float) (System.currentTimeMillis() - startTime) * 0.0005f;
        int runTimeHandle = GLES20.glGetUniformLocation(program, "runTime");
        GLES20.glUniform1f(runTimeHandle, delta);
        int colorHandle = GLES20.glGetUniformLocation(program, "vColor");
        GLES20.glUniform4f(colorHandle, color[0], color[1], color[2], color[3]);
    }
}
