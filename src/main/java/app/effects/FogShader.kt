/*
 * Builds a fog shader effect from a "~.~"-separated string that holds the blend and overlay flags,
 * the noise type, the clear color and the fog overlay color, with segments 3 to 5 overriding them
 * in night mode. configure chooses an octave count from integer resources according to the
 * high-performance setting. It then rewrites #define lines in the fragment source with regexes,
 * and for Worley or Perlin noise it also swaps the noise function call. initRenderer creates a
 * FogRenderer with fogColor as its clear color, and init then passes the overlay color to it after
 * setup.
 */
package app.effects

import android.content.Context
import com.jalnovel.yannick.feld.storyapp.MainActivity
import com.jalnovel.yannick.feld.storyapp.R

class FogShader(context: Context, extra: String, width: Int, height: Int) :
        ShaderSurfaceView(context, width, height) {

    /**
     * 0 keeps the default noise, 1 selects Worley and 2 selects Perlin, as set in loadShaders.
     */
    private var noiseType = 0
    /**
     * fogColor becomes the clear color, fully transparent by default, and fogOverlayColor goes to
     * setFogColor, opaque black by default.
     */
    private var fogColor: FloatArray = floatArrayOf(0f, 0f, 0f, 0f)
    private var fogOverlayColor: FloatArray = floatArrayOf(0f, 0f, 0f, 1f)
    override fun getPath() = "OpenGL/Fog_Shader/"

    init {
        setup(extra)
        (glRenderer as FogRenderer?)?.setFogColor(fogOverlayColor)
    }

    override fun configure() {
        fragmentShaderCode = loadAsset("fogShader.fs")

        fragmentShaderCode = when (noiseType) {
            2 -> {
                val highPerformance = MainActivity.settings.isHighPerformance()
                val octaves = resources.getInteger(
                        if (highPerformance) R.integer.high_fog_perlin_octaves
                        else R.integer.low_fog_perlin_octaves
                )
                fragmentShaderCode
                        .applyNoiseParams("5.3", octaves, "Perlin")
            }
            1 -> {
                val highPerformance = MainActivity.settings.isHighPerformance()
                val octaves = resources.getInteger(
                        if (highPerformance) R.integer.high_fog_worley_octaves
                        else R.integer.low_fog_worley_octaves
                )
                fragmentShaderCode
                        .applyNoiseParams("2.0", octaves, "Worley")
            }
            else -> {
                val highPerformance = MainActivity.settings.isHighPerformance()
                val octaves = resources.getInteger(
                        if (highPerformance) R.integer.high_fog_octaves
                        else R.integer.low_fog_octaves
                )
                // The pattern cannot cross a newline and runs greedily to the last digit on the
                // line, so "#define OCTAVES 6" becomes "#define OCTAVES 4" when the resource is 4.
                fragmentShaderCode.replace("#define.*OCTAVES.*\\d".toRegex()) { "#define OCTAVES $octaves" }
            }
        }
        vertexShaderCode = loadAsset("vertex.fs")
    }

    override fun loadShaders(extra: String) {
        val elements = extra.split("~.~").toTypedArray()
        if (elements.isNotEmpty()) {
            elements[0] = elements[0].toLowerCase()
            overlay = elements[0].contains("overlay")
            blend = elements[0].contains("blend")
            noiseType = when {
                // Worley is checked first, so a segment naming both noises selects Worley.
                elements[0].contains("worley") -> 1
                elements[0].contains("perlin") -> 2
                else -> 0
            }
        }
        if (elements.size >= 2) {
            // parseColorInto fills the existing array in place.
            parseColorInto(fogColor, elements[1])
        }

        if (elements.size >= 3) {
            parseColorInto(fogOverlayColor, elements[2])
        }

        // The entries from index 3 on replace the first ones in alternative mode
        if (MainActivity.settings.isNightMode()) {
            // Night segments that are missing keep the day values parsed above.
            if (elements.size >= 4) {
                elements[3] = elements[3].toLowerCase()
                overlay = elements[3].contains("overlay")
                blend = elements[3].contains("blend")
                noiseType = when {
                    elements[3].contains("worley") -> 1
                    elements[3].contains("perlin") -> 2
                    else -> 0
                }
            }

            if (elements.size >= 5) {
                parseColorInto(fogColor, elements[4])
            }

            if (elements.size >= 6) {
                parseColorInto(fogOverlayColor, elements[5])
            }
        }

    }

    override fun initRenderer() {
        glRenderer = FogRenderer(fragmentShaderCode, vertexShaderCode, blend)
        glRenderer?.setClearColor(fogColor)
    }

    private fun String.applyNoiseParams(scale: String, octaves: Int, type: String): String {
        // Only a P_SCALE define ending in 10.0 is matched, for example "#define P_SCALE 10.0"
        // becomes "#define P_SCALE 5.3" for Perlin. The last pattern matches the exact noise2
        // statement and renames the call to Worley or Perlin, so the shader must define that
        // function.
        return this.replace("#define.*P_SCALE.*10.0".toRegex()) {
            "#define P_SCALE $scale"
        }.replace("#define.*OCTAVES.*\\d".toRegex()) { "#define OCTAVES $octaves" }
                .replace("value \\+= noise2\\(coord\\) \\* scale;".toRegex()) {
            "value += $type(coord) * scale;"
        }
    }

}
