/*
 * Drives the real MainActivity under Robolectric. Each test loads a scene, shows it and idles the
 * main looper, then checks the single view placed in the switcher along with the theme colours,
 * shader defines or simulation state it received. A shadow GLSurfaceView records pause and resume
 * calls by view identity, and drawOnce runs a renderer against a GL10 proxy whose every call
 * returns null. start and stop reset the static flags, so a test can set night mode or high
 * performance before showing a scene.
 */
package com.jalnovel.yannick.feld.storyapp;

import static org.junit.Assert.*;

import android.animation.ValueAnimator;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.effects.*;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import kotlin.random.RandomKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.shadows.ShadowLooper;

/** Scenes of Day01 that pick each background, shown the way the app shows a scene. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BackgroundsTest.RecordingGLSurfaceView.class)
public class BackgroundsTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** Robolectric's GL view ignores pause and resume; this one records which view got them. */
    @Implements(GLSurfaceView.class)
    public static class RecordingGLSurfaceView extends ShadowGLSurfaceView {
        /**
         * Static, so calls from every shadow instance land in one list; start clears it before
         * each test.
         */
        static final List<String> calls = new ArrayList<>();
        @RealObject GLSurfaceView view;

        @Implementation
        protected void onPause() {
            // identityHashCode tags each call with the real view, so the test can tell which GL
            // view was paused.
            calls.add("pause " + System.identityHashCode(view));
        }

        @Implementation
        protected void onResume() {
            calls.add("resume " + System.identityHashCode(view));
        }
    }

    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Runs work posted during setup before the test changes anything.
        ShadowLooper.idleMainLooper();
        // onCreate reads these from the preferences; each test then picks its own.
        MainActivity.nightMode = false;
        MainActivity.highPerformance = false;
        RecordingGLSurfaceView.calls.clear();
    }

    @After
    public void stop() {
        // Detaches the views, which stops the fire and reaction-diffusion frame loops.
        controller.pause().stop().destroy();
        MainActivity.nightMode = false;
        MainActivity.highPerformance = true;
    }

    /**
     * Loads the scene, shows it and idles the looper so its background is placed, then returns
     * that background.
     */
    private View show(String scene) {
        activity.storyController.loadScene(scene);
        activity.storyController.showStory();
        ShadowLooper.idleMainLooper();
        return current();
    }

    private View current() {
        LinearLayout switcher = activity.findViewById(R.id.customViewGroup).findViewById(R.id.switcher);
        // Exactly one child must be present, so a new scene replaces the previous background
        // rather than adding to it.
        assertEquals(1, switcher.getChildCount());
        return switcher.getChildAt(0);
    }

    private static ShaderShape drawOnce(ShaderSurfaceView view) {
        // The proxy answers every GL call with null, so the renderer's surface-created and draw
        // callbacks can run in that order without a real GL context.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, (p, m, a) -> null);
        view.glRenderer.onSurfaceCreated(gl, new EGLConfig() {});
        view.glRenderer.onDrawFrame(gl);
        // The shader built during the draw uses exactly the view's fragment source.
        assertEquals(view.fragmentShaderCode, view.glRenderer.shader.shaderCode);
        return view.glRenderer.shader;
    }

    private static void assertDefines(ShaderSurfaceView view, String... lines) {
        for (String line : lines) {
            // Each define must end its line, so "#define OCTAVES 5" does not match a line holding
            // 50. The define itself is the failure message.
            assertTrue(line, view.fragmentShaderCode.contains(line + "\n"));
        }
    }

    private static double[] rates(ReactionDiffusion rd, String name) throws Exception {
        Field field = ReactionDiffusion.class.getDeclaredField(name);
        field.setAccessible(true);
        return (double[]) field.get(rd);
    }

    private int color(int id) {
        // A null theme reads the resource colour as declared.
        return activity.getResources().getColor(id, null);
    }

    private void assertThemed(int textColor, int buttonColor) {
        assertEquals(color(textColor), activity.storyController.getStoryText().getCurrentTextColor());
        assertTrue(activity.storyController.getChoiceButtons().size() > 0);
        // The size check stops an empty button list from passing trivially. Every button needs the
        // text colour and a ColorDrawable in the button colour.
        for (Button b : activity.storyController.getChoiceButtons()) {
            assertEquals(color(textColor), b.getCurrentTextColor());
            assertEquals(color(buttonColor), ((ColorDrawable) b.getBackground()).getColor());
        }
    }

    @Test
    public void pauseAndResumeReachTheGlViewAndRotationReloadsIt() {
        FogShader fog = (FogShader) show("Mist");
        // The activity's pause and resume reach this GL view, and the list shows nothing else
        // received them.
        controller.pause().resume();
        int id = System.identityHashCode(fog);
        assertEquals(Arrays.asList("pause " + id, "resume " + id), RecordingGLSurfaceView.calls);

        Configuration config = new Configuration(activity.getResources().getConfiguration());
        View before = fog;
        for (int orientation : new int[]{Configuration.ORIENTATION_LANDSCAPE, Configuration.ORIENTATION_PORTRAIT}) {
            config.orientation = orientation;
            // The manifest lets the activity handle orientation itself.
            controller.configurationChange(config, activity.getResources().getDisplayMetrics(), ActivityInfo.CONFIG_ORIENTATION);
            ShadowLooper.idleMainLooper();
            FogShader after = (FogShader) current();
            // Every orientation change builds a new fog view, while the fragment source stays
            // identical.
            assertNotSame(before, after);
            assertEquals(fog.fragmentShaderCode, after.fragmentShaderCode);
            before = after;
        }
    }

    @Test
    public void kitchenShowsFireInTheExtraColours() {
        FireView fire = (FireView) show("Kitchen");
        // The colours come from the scene's extra, and the worker width is 0.3 of the frame's
        // width, truncated to an int.
        assertEquals(Arrays.asList(0xFFFF2200, 0xFFFF8800, 0xFFFFDD55), fire.getColors());
        assertEquals((int) (activity.findViewById(R.id.customViewGroup).getWidth() * 0.3f), fire.getWorkerWidth());
        assertThemed(R.color.textcolorFire, R.color.btnBackgroundFire);
        TextView text = activity.storyController.getStoryText();
        assertEquals(color(R.color.textBackgroundFire), ((ColorDrawable) text.getBackground()).getColor());
    }

    @Test
    public void porchShowsRain() {
        RainView rain = (RainView) show("Porch");
        assertEquals(100, rain.rain.drops.length);
        assertEquals(color(R.color.BackgroundRain), rain.rain.backgroundColor);
        assertThemed(R.color.textcolorRain, R.color.btnBackgroundRain);
    }

    @Test
    public void woodsParsesItsReactionDiffusionOnTheNextFrame() throws Exception {
        FrameView view = (FrameView) show("Woods");
        // The command waits in the view's text until a frame arrives. The test delivers one
        // directly, passing the view's placeholder.
        assertEquals("7~.~coral~.~rKrF~.~init2", view.text);
        view.onFrame(view.placeholder);
        // Coral from seed 7, with both ramps, on the 151-cell grid of low performance.
        double[] feed = rates(view.renderer, "feedRates");
        double[] kill = rates(view.renderer, "killRates");
        // Column 0 gets no rK step, so feed[0] equals the bare coral draw for seed 7. Index 150
        // carries the largest step of both ramps.
        assertEquals(.063 - .002 * RandomKt.Random(7).nextDouble(), feed[0], 1e-12);
        assertTrue(feed[150] > feed[0] && kill[150] > kill[0]);
    }

    @Test
    public void mistShowsPerlinFogWithHighOctaves() {
        // Set before show, so the scene is built for high performance.
        MainActivity.highPerformance = true;
        FogShader fog = (FogShader) show("Mist");
        // Built after layout, with the frame's size.
        View frame = activity.findViewById(R.id.switcher);
        assertEquals(frame.getWidth(), fog.viewWidth);
        // Zoom is the width over the longer side, as in the applyScale test.
        assertEquals((float) frame.getWidth() / Math.max(frame.getWidth(), frame.getHeight()), fog.glRenderer.zoom, 1e-6);
        assertTrue(fog.blend && !fog.overlay);
        assertDefines(fog, "#define P_SCALE 5.3", "#define OCTAVES 5", "        value += Perlin(coord) * scale;");
        // Clear-colour channels are byte values divided by 256, so 255 gives 255/256 rather than
        // 1.
        assertArrayEquals(new float[]{0x0B / 256f, 0x1A / 256f, 0x24 / 256f, 255 / 256f}, fog.glRenderer.clearColor, 1e-6f);
        // The overlay colour reaches the shader that the renderer builds.
        AnimatedShader shader = (AnimatedShader) drawOnce(fog);
        // drawOnce returns the renderer's shader. For fog it is an AnimatedShader that carries the
        // overlay colour, alpha included.
        assertArrayEquals(new float[]{0xC8 / 256f, 0xD8 / 256f, 0xE0 / 256f, 0xB0 / 256f}, shader.color, 1e-6f);
    }

    @Test
    public void clearingShowsTheColourfulShader() {
        ColorfulShader view = (ColorfulShader) show("Clearing");
        assertTrue(view.blend);
        assertDefines(view, "#define FUNC1(a,b,c,d) (bestOf1(a,b,c,d))", "#define FUNC2(a,b,c,d) (distort2(a,b,c,d))",
                "#define DISTORTION 0.12", "#define ALPHA 0.8", "#define INVERT false", "#define BRIGHTNESS 1.1");
        assertArrayEquals(new float[]{0x10 / 256f, 0x20 / 256f, 0x30 / 256f, 255 / 256f}, view.glRenderer.clearColor, 1e-6f);
        // Each shader view's renderer builds its own kind of shape: ColorShape here, and
        // TimeShaderProgram for marble.
        assertTrue(drawOnce(view) instanceof ColorShape);
    }

    @Test
    public void lakeShowsTheMarbleShader() {
        MainActivity.highPerformance = true;
        MarbleShader view = (MarbleShader) show("Lake");
        assertDefines(view, "#define BRIGHTNESS 1.0", "#define ALPHA 0.9", "#define NOISE(a) (Perlin(a))",
                "#define FUNC1(a,b) (changingColor(a,b))", "#define COORDFUNC(a,b) (coordFunc1(a,b))", "#define OCTAVES 5");
        assertArrayEquals(new float[]{0x37 / 256f, 0x47 / 256f, 0x4F / 256f, 255 / 256f}, view.glRenderer.clearColor, 1e-6f);
        assertTrue(drawOnce(view) instanceof TimeShaderProgram);
    }

    @Test
    public void towerShowsTheRotatingPolygon() {
        LessonBackgroundView view = (LessonBackgroundView) show("Tower");
        assertTrue(view.rotating && view.inverted);
        assertEquals(Arrays.asList(0xFF3366CC, 0xFFCC6633), view.colors);
        // 5 points and 2 wave passes: 6 -> 21 -> 81 vertices, set when the frame was laid out.
        assertEquals(81, view.shape.points.length);
        // The image's rotation uses the 9000 rotate duration from the config.
        assertEquals(9000L, view.imageView.getAnimation().getDuration());
        // A new layout replaces the running colour cycle, and detaching the view ends it.
        view.layoutBackground(view.getWidth(), view.getHeight());
        // Keeps the first cycle so the test can show that the second layout stopped it.
        ValueAnimator cycle = view.colorAnimator;
        view.layoutBackground(view.getWidth(), view.getHeight());
        assertTrue(view.colorAnimator.isStarted() && !cycle.isStarted());
        ((ViewGroup) view.getParent()).removeView(view);
        // Removing the view from its parent stops the current colour cycle.
        assertFalse(view.colorAnimator.isStarted());
    }

    @Test
    public void nightModeUsesTheNightSectionsOfTheExtras() {
        // Set before any scene is shown. The four scenes then appear one after another in the same
        // activity, each built from its night section.
        MainActivity.nightMode = true;
        FogShader fog = (FogShader) show("Mist");
        assertDefines(fog, "#define P_SCALE 2.0", "#define OCTAVES 2", "        value += Worley(coord) * scale;");
        assertArrayEquals(new float[]{0, 0, 0, 255 / 256f}, fog.glRenderer.clearColor, 1e-6f);
        assertArrayEquals(new float[]{.25f, .34375f, .40625f, .5f}, ((FogRenderer) fog.glRenderer).fogColor, 1e-6f);

        ColorfulShader colourful = (ColorfulShader) show("Clearing");
        assertDefines(colourful, "#define FUNC1(a,b,c,d) (bestOf2(a,b,c,d))", "#define ALPHA 0.6", "#define INVERT true");
        assertArrayEquals(new float[]{0, 0, 0, 255 / 256f}, colourful.glRenderer.clearColor, 1e-6f);

        MarbleShader marble = (MarbleShader) show("Lake");
        assertDefines(marble, "#define BRIGHTNESS 0.6", "#define ALPHA 0.7", "#define OCTAVES 2");

        LessonBackgroundView polygon = (LessonBackgroundView) show("Tower");
        // 25 vertices against 81 by day, so the night section uses a different point or wave
        // count.
        assertEquals(25, polygon.shape.points.length);
        assertEquals(Arrays.asList(0xFF1A1A40, 0xFF402020), polygon.colors);
        assertEquals(12000L, polygon.rotateDuration);
    }
}
