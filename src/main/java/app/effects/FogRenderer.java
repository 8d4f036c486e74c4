/*
 * Renderer whose shader is an AnimatedShader. It keeps the fog colour itself, so a shader built
 * later by createShader still receives the last colour set.
 */
package app.effects;

import kotlin.jvm.internal.Intrinsics;

public final class FogRenderer extends ShaderRenderer {

    public float[] fogColor = new float[]{0,0,0,1};

    public final void setFogColor(float[] fogColor) {
        if (fogColor != null) {
            // This stored copy is what createShader reapplies; the shader itself is updated only
            // if it already exists.
            this.fogColor = fogColor.clone();
            AnimatedShader fogShader = (AnimatedShader)this.shader;
            if (fogShader != null) {
                fogShader.setFogColor(fogColor);
            }
        } else {
            Intrinsics.checkNotNullParameter(fogColor, "fogColor");
            throw null;
        }
    }

    @Override
    public void createShader() {

        shader = new AnimatedShader(fragmentCode, vertexCode, zoom, aspect);
        this.setFogColor(fogColor);
    }

    public FogRenderer(String shaderCode, String vertexCode, boolean blendEnabled) {
        super(shaderCode, vertexCode, blendEnabled);
    }

}
