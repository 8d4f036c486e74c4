/*
 * Shader program whose setUniforms sets the float uniform u_time to the seconds since startTime,
 * e.g. 2500 ms gives 2.5, looking up the uniform on every call.
 */
package app.effects;

import android.opengl.GLES20;

public final class TimeShaderProgram extends ShaderShape {
    // Passes the seconds since start to the shader.
    @Override
    public void setUniforms() {
        float currentTime = (float)(System.currentTimeMillis() - this.startTime) * 0.001F;
        int timeHandle = GLES20.glGetUniformLocation(this.program, "u_time");
        GLES20.glUniform1f(timeHandle, currentTime);
    }

    public TimeShaderProgram(String shaderCode, String vertexShaderCode, float scaleX, float scaleY) {
        super(shaderCode, vertexShaderCode, scaleX, scaleY);
    }
}
