/*
 * Turns a settings string into a configured marble shader view. loadShaders splits the string into
 * sections on "~,~", and parseSettings reads three of them: the function names, alpha and
 * brightness, and the octave count. In night mode the list is parsed again from the fourth section
 * on, so those sections override the day values. configure loads the fragment shader asset and
 * writes the parsed values into it as macros, then loads the vertex shader. initRenderer builds a
 * timed renderer whose clear color comes from backgroundColor.
 */
package app.effects;

import android.content.Context;


import com.jalnovel.yannick.feld.storyapp.MainActivity;
import com.jalnovel.yannick.feld.storyapp.R;

import java.util.List;

import androidx.core.content.ContextCompat;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import util.colors.ColorsKt;

public final class MarbleShader extends ShaderSurfaceView {
    public float alpha = 1.0f;
    public String noiseFunction = "Perlin";
    public String func1Name = "changingColor";
    public String coordFuncName = "coordFunc2";
    public String octaves = "3";
    /**
     * Calling getContext() in a field initializer works because Java runs initializers after the
     * superclass constructor has set up the view.
     */
    public String backgroundColor = ColorsKt.toHex(ContextCompat.getColor(getContext(), R.color.backgroundMarble));
    /**
     * Fixed when the object is built: 0.75 at night and 1 by day, until parseSettings replaces it.
     */
    public float brightness = getDefaultBrightness();
    public final String shaderPath;

    public MarbleShader(Context context, String extra, int width,int height) {
        super(context, width, height);
        setBlend(true);
        shaderPath = "OpenGL/MarbleShader/";
        setup(extra);
    }


    @Override
    public void loadShaders(String extra) {
        List<String> list = StringsKt.split(extra, new String[]{"~,~"}, false, 0);
        parseSettings(list);
        // In night mode the settings after the first three sections override the day settings
        if(MainActivity.settings.isNightMode()) {
            // With six sections, night mode parses sections 3 to 5 as if they were 0 to 2. With
            // three or fewer sections, the dropped list is empty and nothing changes.
            List<String> night = CollectionsKt.drop(list, 3);
            parseSettings(night);
        }
    }

    private float getDefaultBrightness() {
        return MainActivity.settings.isNightMode() ? 0.75f : 1f;
    }

    @Override
    public void initRenderer() {
        setGlRenderer(new TimedShaderRenderer(getFragmentShaderCode(), getVertexShaderCode(), getBlend()));
        float[] color = new float[4];
        parseColorInto(color, backgroundColor);
        ShaderRenderer renderer = getGlRenderer();
        if (renderer != null) {
            renderer.setClearColor(color);
        }
    }

    public final void parseSettings(List<String> list) {
        // An empty or missing first section keeps all three names. Otherwise names are taken by
        // position, and missing ones keep their value: "Simplex" alone changes only noiseFunction.
        if (!list.isEmpty() && !CollectionsKt.first(list).isEmpty()) {
            List<String> functions = StringsKt.split(CollectionsKt.first(list), new String[]{";"}, false, 0);
            noiseFunction = CollectionsKt.getLastIndex(functions) >= 0 ? functions.get(0) : noiseFunction;
            func1Name = 1 <= CollectionsKt.getLastIndex(functions) ? functions.get(1) : func1Name;
            coordFuncName = 2 <= CollectionsKt.getLastIndex(functions) ? functions.get(2) : coordFuncName;
        }
        if(list.size() > 1) {
            if (!list.get(1).isEmpty()) {
                List<String> brightness_alpha = StringsKt.split(list.get(1), new String[]{";"}, false, 0);
                String alphaValue = CollectionsKt.getOrNull(brightness_alpha, 0);
                if (alphaValue != null) {
                    alpha = Float.parseFloat(alphaValue);
                }
                String brightnessValue = CollectionsKt.getOrNull(brightness_alpha, 1);
                // Unlike alpha, a missing brightness falls back to the default instead of keeping
                // its value. So in night mode a section "0.5" gives alpha 0.5 and brightness 0.75.
                brightness = brightnessValue != null ? Float.parseFloat(brightnessValue) : getDefaultBrightness();
            }
        }
        if(list.size() > 2) {
            if (!list.get(2).isEmpty()) {
                List<String> functions = StringsKt.split(list.get(2), new String[]{";"}, false, 0);
                // The second value is the octave count for high performance mode
                String value;
                // For "3;5", high performance takes "5" and low takes "3". With only "3" in high
                // performance mode, the return leaves octaves unchanged.
                if (MainActivity.settings.isHighPerformance()) {
                    value = CollectionsKt.getOrNull(functions, 1);
                    if (value == null) {
                        return;
                    }
                } else {
                    value = CollectionsKt.getOrNull(functions, 0);
                    if (value == null) {
                        return;
                    }
                }
                octaves = value;
            }
        }
    }

    @Override
    public void configure() {
        setFragmentShaderCode(loadAsset("fragmentShader.fs"));
        // Each defineMacro call works on the result of the one before. NOISE, FUNC1 and COORDFUNC
        // expand to calls of the chosen names, so those names must exist as functions in the
        // shader source.
        setFragmentShaderCode(defineMacro(getFragmentShaderCode(), "BRIGHTNESS", String.valueOf(brightness)));
        setFragmentShaderCode(defineMacro(getFragmentShaderCode(), "ALPHA", String.valueOf(alpha)));
        setFragmentShaderCode(defineMacro(getFragmentShaderCode(), "NOISE(a)", "(" + noiseFunction + "(a))"));
        setFragmentShaderCode(defineMacro(getFragmentShaderCode(), "FUNC1(a,b)", "(" + func1Name + "(a,b))"));
        setFragmentShaderCode(defineMacro(getFragmentShaderCode(), "COORDFUNC(a,b)", "(" + coordFuncName + "(a,b))"));
        setFragmentShaderCode(defineMacro(getFragmentShaderCode(), "OCTAVES", octaves));
        setVertexShaderCode(loadAsset("vertex.fs"));
    }

    @Override
    public String getPath() {
        return shaderPath;
    }

}
