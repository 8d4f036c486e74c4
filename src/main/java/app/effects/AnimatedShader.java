/*
 * Feeds a shader two uniforms on each setUniforms call: a two-component time vector advanced by
 * wall-clock time, and a four-component colour set through setFogColor. Each call moves the
 * inherited startTime forward, so only the time since the previous call is added. That time is
 * split between the two components by |sin(phase)|, and phase drifts randomly.
 */
package app.effects;

import android.opengl.GLES20;

import java.util.Random;

import kotlin.jvm.internal.Intrinsics;

public final class AnimatedShader extends ShaderShape {
    public float[] time;
    public float phase;
    public Random random;

    public final void setFogColor(float[] fogColor) {
        if (fogColor != null) {
            fogColor = fogColor.clone();
            if (fogColor != null) {
                color = fogColor;
                return;
            }

            Intrinsics.checkNotNullParameter(fogColor, "<set-?>");
            throw null;
        } else {
            Intrinsics.checkNotNullParameter(fogColor, "fogColor");
            throw null;
        }
    }

    @Override
    public void setUniforms() {
        long currentTime = System.currentTimeMillis();
        float timeDelta = 0.0005F * (float)(currentTime - startTime);
        startTime = currentTime;
        phase += 0.001F*(random.nextFloat()-0.5f);
        float delta1 = Math.abs(((float) Math.sin(phase)));
        // Example: 100 ms elapsed gives timeDelta 0.05. With |sin(phase)| = 0.6, time[0] gains
        // 0.03 and time[1] gains 0.02, so together they always gain timeDelta.
        time[0] += timeDelta * delta1;
        time[1] += timeDelta * (1-delta1);
        int timeHandle = GLES20.glGetUniformLocation(program, "timeLike");
        GLES20.glUniform2f(timeHandle, time[0], time[1]);
        int  fogColorHandle = GLES20.glGetUniformLocation(program, "vColor");
        GLES20.glUniform4f(fogColorHandle,  color[0],  color[1],  color[2],  color[3]);
    }

    public AnimatedShader(String shaderCode, String vertexShaderCode, float zoom, float aspect) {
        super(shaderCode, vertexShaderCode, zoom, aspect);

        this.time = new float[2];

        for (int i = 0; i < 2; i++) {
            this.time[i] = 0.0F;
        }
        this.random = new Random();
    }
}
