/*
 * Specializes ShaderRenderer: each frame clears the color buffer, then draws a ColorShape built
 * from the shader code, zoom and aspect.
 */
package app.effects

import android.opengl.GLES20
import javax.microedition.khronos.opengles.GL10

class ColorRenderer(
    shaderCode: String,
    vertexCode: String,
    posOnly: Boolean
) : ShaderRenderer(shaderCode, vertexCode, posOnly) {
    var clearColor2 = floatArrayOf(0f, 0f, 0f, 1f)


    override fun createShader(){
        shader = ColorShape(
            fragmentCode, vertexCode, zoom, aspect
        ).apply {
            setColor(clearColor2)
        }
    }
    override fun onDrawFrame(unused: GL10) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)

        // Nothing is drawn until createShader has set shader.
        shader?.draw()
    }
}
