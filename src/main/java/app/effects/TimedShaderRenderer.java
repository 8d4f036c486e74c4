/*
 * Renderer that creates a TimeShaderProgram from its fragment and vertex code, using its current
 * zoom and aspect as the shader's scale.
 */
package app.effects;

public final class TimedShaderRenderer extends ShaderRenderer {
    @Override
    public void createShader() {
        this.shader = new TimeShaderProgram(this.fragmentCode, this.vertexCode, this.zoom, this.aspect);
    }

    public TimedShaderRenderer(String shaderCode, String vertexCode, boolean overlay) {
        super(shaderCode, vertexCode, overlay);
    }
}
