/*
 * Base OpenGL ES 2.0 view for shader effects: subclasses supply the asset folder, load shader
 * sources, configure themselves and create the renderer. setup runs these steps in order,
 * registers the renderer and pushes the view's proportions into it through resize. loadAsset,
 * defineMacro and parseColorInto help subclasses read shader text, set #define values and turn
 * colour strings into floats.
 */
package app.effects;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;

import kotlin.text.Regex;

public abstract class ShaderSurfaceView extends GLSurfaceView {

    public boolean blend;

    public boolean overlay;

    public int viewWidth;
    public int viewHeight;

    /**
     * initRenderer must set this before setup reaches setRenderer.
     */
    public ShaderRenderer glRenderer;
    public String fragmentShaderCode;
    public String vertexShaderCode;

    public final boolean getBlend() {
        return this.blend;
    }

    public final void setBlend(boolean b) {
        this.blend = b;
    }

    public final String getFragmentShaderCode() {
        return this.fragmentShaderCode;
    }

    public final ShaderRenderer getGlRenderer() {
        return this.glRenderer;
    }

    public final void setGlRenderer(ShaderRenderer glRenderer) {
        this.glRenderer = glRenderer;
    }

    public final boolean isOverlay() {
        return this.overlay;
    }

    public final void setOverlay(boolean b) {
        this.overlay = b;
    }

    public abstract String getPath();

    public final String getVertexShaderCode() {
        return this.vertexShaderCode;
    }

    public abstract void configure();

    public abstract void initRenderer();

    public abstract void loadShaders(String s);

    public final String loadAsset(String filename) {
        try {
            Resources resources = getResources();
            // getPath() is joined directly to filename, so it needs its own trailing separator,
            // e.g. "fx/" + "a.glsl".
            InputStream stream = resources.getAssets().open(getPath() + filename);
            InputStreamReader reader = new InputStreamReader(stream);
            StringWriter buffer = new StringWriter();
            // Reads 8192-character chunks until read returns -1 at the end of the stream.
            char[] chunk = new char[8192];
            while (true) {
                int read = reader.read(chunk);
                if (read < 0) {
                    break;
                }
                buffer.write(chunk, 0, read);
            }
            String text = buffer.toString();
            reader.close();
            stream.close();
            return text;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public final void setup(String extra) {
        // The EGL version and, for overlays, the config chooser must be set before setRenderer,
        // since GLSurfaceView rejects them afterwards; overlay must therefore be set before setup.
        loadShaders(extra);

        setEGLContextClientVersion(2);
        configure();
        this.initRenderer();
        if (this.overlay) {
            this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
            this.setZOrderOnTop(true);
            this.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        }
        this.setRenderer(this.glRenderer);
        this.setRenderMode(RENDERMODE_CONTINUOUSLY);

        // Applies the stored size now that initRenderer has created the renderer.
        this.resize(this.viewWidth, this.viewHeight);
    }

    public final void resize(int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;

        this.applyScale(this.viewWidth, this.viewHeight);
    }

    // Scales both axes relative to the longer side.
    public final void applyScale(int w, int h) {
        // Example: w 1080 and h 1920 give m 1920, scaleX 0.5625 and scaleY 1; a square view gives
        // 1 and 1.
        float m = Math.max(w, h);
        float scaleX = w/m;
        float scaleY = h/m;
        // scaleX goes to the renderer's zoom and scaleY to its aspect, and both to its shader when
        // one exists; with no renderer yet only the log line runs.
        if (this.glRenderer != null) {
            this.glRenderer.zoom = scaleX;
            Log.d("scaleX", String.valueOf(scaleX));
            if (this.glRenderer.shader != null) {
                this.glRenderer.shader.scaleX = scaleX;
            }
        }

        if (this.glRenderer != null) {
            this.glRenderer.aspect = scaleY;
            if (this.glRenderer.shader != null) {
                this.glRenderer.shader.scaleY = scaleY;
            }
        }

        Log.d("scale:", scaleX+","+scaleY);
    }

    public final void parseColorInto(float[] v, String colorStr) {
        int color = Color.parseColor(colorStr);

        // Each channel is divided by 256, so 255 becomes 0.99609375 and 0 stays 0; v needs at
        // least four slots, in red, green, blue, alpha order.
        v[0] = (float)Color.red(color) * 0.00390625F;
        v[1] = (float)Color.green(color) * 0.00390625F;
        v[2] = (float)Color.blue(color) * 0.00390625F;
        v[3] = (float)Color.alpha(color) * 0.00390625F;
    }

    // Replaces every "#define" line naming the macro with one that defines it as the given value.
    public final String defineMacro(String shaderSource, String macroName, String value) {
        // ".*" does not cross newlines, so each match runs from "#define" to the end of that line.
        // escape makes the name match literally, and it must be the whole name that the line
        // defines.
        String regex = "#define\\s+" + Regex.Companion.escape(macroName) + "(?!\\S).*";

        // Example: with macro SPEED and value 2.0, "#define SPEED 1.0" becomes "#define SPEED 2.0"
        // while "#define SPEEDUP 3" is left alone; with no matching line the source comes back
        // unchanged.
        String res = new Regex(regex).replace(shaderSource, new MacroReplacer(macroName, value));

        return res;
    }

    public final void setFragmentShaderCode(final String s) {
        fragmentShaderCode = s;
    }

    public final void setVertexShaderCode(final String s) {
        vertexShaderCode = s;
    }

    public ShaderSurfaceView(final Context context, int width, int height) {
        super(context);
        fragmentShaderCode = "";
        vertexShaderCode = "";

        // The size is only stored here; setup applies it once the renderer exists.
        viewWidth = width;
        viewHeight = height;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // original throwable is thrown as it is; the return type only lets callers write throw.
        throw (T) thrown;
    }
}
