/*
 * Reads a "~.~"-separated settings string into blend and overlay flags, two shader function names,
 * alpha, tint, brightness, distortion and invert, with later segments overriding earlier ones in
 * night mode. loadShaders fills the fields, and configure and initRenderer then read them, so both
 * must run after it. configure writes the values into the fragment shader source as macros.
 * initRenderer builds a ColorRenderer from that source and, when a tint was given, uses the tint
 * as the clear color.
 */
package app.effects

import android.content.Context
import android.util.Log
import com.jalnovel.yannick.feld.storyapp.MainActivity

class ColorfulShader(
        context: Context,
        extra: String,
        width: Int,
        height: Int
) : ShaderSurfaceView(context, width, height) {

    /**
     * Names of shader functions used as the FUNC1 and FUNC2 macro bodies in configure; func2 falls
     * back to func1 when only one name is given.
     */
    private var func1 = "bestOf1"
    private var func2 = "distort1"
    private var distortion = 0.1f
    private var alpha = 1f
    private var invert = true
    private var tint: String? = null
    private var brightness = 1f
    override fun getPath() = "OpenGL/ColorfulShader/"

    init {
        setup(extra)
    }

    override fun loadShaders(extra: String) {
        // Example: "Overlay~.~a,b~.~0.5,T,1.2~.~0.2~.~false" gives flags from segment 0, functions
        // a and b, alpha 0.5, tint T, brightness 1.2, distortion 0.2 and invert false.
        val split = extra.split("~.~").toTypedArray()

        if (split.isNotEmpty()) {
            // Lowercasing makes the flag checks case-insensitive, and a segment containing both
            // words sets both flags.
            split[0] = split[0].toLowerCase()
            overlay = split[0].contains("overlay")
            blend = split[0].contains("blend")

            if (split.size >= 2) {
                val s = split[1].split(",")

                if (s.isNotEmpty()) {
                    func1 = s[0]
                    func2 = if (s.size >= 2)
                        s[1] else
                        func1
                }
            }

            if (split.size >= 3) {
                val split1 = split[2].split(",")

                if (split1.isNotEmpty()) {
                    // toFloat throws NumberFormatException on non-numeric text, and nothing here
                    // catches it.
                    alpha = split1[0].toFloat()
                }
                if (split1.size >= 2)
                    tint = split1[1]
                if (split1.size >= 3)
                    brightness = split1[2].toFloat()
            }

            if (split.size >= 4) {
                distortion = split[3].toFloat()
            }

            if (split.size >= 5) {
                // toBoolean gives true only for "true" in any case, so "1" or "yes" yields false.
                invert = split[4].toBoolean()
                Log.d("INVERT", "${split[4]} -> $invert")
            }

            // The entries from index 5 on replace the first ones in alternative mode
            if (MainActivity.settings.isNightMode()) {

                if (split.size >= 6) {
                    overlay = split[5].contains("overlay")
                    blend = split[5].contains("blend")
                }

                if (split.size >= 7) {
                    val s2 = split[6].split(",")
                    if (s2.isNotEmpty()) {
                        func1 = s2[0]
                        func2 = if (s2.size >= 2) s2[1] else func1
                    }
                }

                if (split.size >= 8) {
                    val split1 = split[7].split(",")
                    if (split1.isNotEmpty())
                        alpha = split1[0].toFloat()
                    // Unlike the day segment, a short night segment resets tint to null and
                    // brightness to 1 instead of keeping the day values.
                    tint = if (split1.size >= 2) split1[1] else null
                    brightness = if (split1.size >= 3) split1[2].toFloat() else 1f
                }

                if (split.size >= 9) {
                    distortion = split[8].toFloat()
                }

                if (split.size >= 10) {
                    invert = split[9].toBoolean()
                    Log.d("INVERT", "${split[9]} -> $invert")
                }
            }

        }
    }

    override fun initRenderer() {
        // The shader strings must already hold the macros from configure.
        glRenderer = ColorRenderer(fragmentShaderCode, vertexShaderCode, blend)
        tint?.let {
            val color = FloatArray(4)
            // The tint is parsed into a four-element array before it is used as the clear color.
            parseColorInto(color, it)
            glRenderer?.setClearColor(color)
        }
    }

    override fun configure() {
        fragmentShaderCode = loadAsset("fragmentShader.fs")
        // With func1 "bestOf1", FUNC1(a,b,c,d) gets the body (bestOf1(a,b,c,d)), so the name must
        // be a function that takes four arguments in the shader.
        fragmentShaderCode = defineMacro(fragmentShaderCode, "FUNC1(a,b,c,d)", "($func1(a,b,c,d))")
        fragmentShaderCode = defineMacro(fragmentShaderCode, "FUNC2(a,b,c,d)", "($func2(a,b,c,d))")
        // The numbers and the boolean are inserted as their Kotlin text, for example "0.1" or
        // "true".
        fragmentShaderCode = defineMacro(fragmentShaderCode, "DISTORTION", distortion.toString())
        fragmentShaderCode = defineMacro(fragmentShaderCode, "ALPHA", alpha.toString())
        fragmentShaderCode = defineMacro(fragmentShaderCode, "INVERT", invert.toString())
        fragmentShaderCode = defineMacro(fragmentShaderCode, "BRIGHTNESS", brightness.toString())
        vertexShaderCode = loadAsset("vertex.fs")
    }


}
