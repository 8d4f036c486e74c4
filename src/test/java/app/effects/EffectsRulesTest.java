/*
 * Checks the effect classes' rules in isolation under Robolectric: gradient blending and clamping,
 * the fire's averaging and seeding schedule, rain wrap-around, reaction-diffusion command parsing,
 * the fire view's frame loop, the polygon background's config and layout, and the fog view's
 * scaling and macro rewriting. Private ReactionDiffusion state is read by reflection through get.
 * The static MainActivity flags are shared by the whole process, so they are reset around every
 * test.
 */
package app.effects;

import static org.junit.Assert.*;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;

import com.jalnovel.yannick.feld.storyapp.MainActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.random.Random;
import kotlin.random.RandomKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EffectsRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs both before and after each test, so every test starts with night mode off and high
     * performance on, whatever ran earlier.
     */
    @Before
    @After
    public void resetFlags() {
        MainActivity.nightMode = false;
        MainActivity.highPerformance = true;
    }

    @Test
    public void gradientBlendsWithinItsSegmentAndLookupsClamp() {
        // Three colours make two segments: red to green over 0..0.5 and green to blue over 0.5..1.
        ColorGradient gradient = new ColorGradient(new ArrayList<>(Arrays.asList(Color.RED, Color.GREEN, Color.BLUE)));
        assertEquals(Color.RED, gradient.colorAt(0f));
        assertEquals(Color.GREEN, gradient.colorAt(.5f));
        assertEquals(Color.BLUE, gradient.colorAt(1f));
        // 0.625 lies a quarter into the second segment.
        assertEquals(new ArgbEvaluator().evaluate(.25f, Color.GREEN, Color.BLUE), gradient.colorAt(.625f));
        // Inside 0..1, lookupColor agrees with colorAt. Outside that range it clamps: -0.5 gives
        // the first colour and 3 gives the last.
        assertEquals(Color.GREEN, gradient.lookupColor(.5f));
        assertEquals(Color.RED, gradient.lookupColor(-.5f));
        assertEquals(Color.BLUE, gradient.lookupColor(3f));
    }

    @Test
    public void fireAverageWeighsSelfAndBelowThreeTenthsAndSidesTwo() {
        // A six-by-four grid with a two-colour palette and a callback that does nothing.
        FireSimulation fire = new FireSimulation(6, 4, new ArrayList<>(Arrays.asList(Color.RED, Color.YELLOW)), b -> { });
        // The first and last arguments weigh 0.3 and the middle two 0.2. So 0.3·100 + 0.3·200 =
        // 90, and 0.2·50 + 0.2·50 = 20.
        assertEquals(90, fire.average(100, 0, 0, 200));
        assertEquals(20, fire.average(0, 50, 50, 0));
    }

    @Test
    public void fireSeedsTheBottomRowOnTheFifthCallThenEveryFourthAndHeatRises() {
        // Six hundred columns by sixty rows, stored row by row, so the bottom row spans indices
        // 59·600 up to 60·600.
        FireSimulation fire = new FireSimulation(600, 60, new ArrayList<>(Arrays.asList(Color.RED, Color.YELLOW)), b -> { });
        // Four calls leave every cell cold, because seeding first happens on the fifth call.
        for (int call = 1; call <= 4; call++) {
            fire.propagate();
        }
        assertEquals(0, Arrays.stream(fire.heat).sum());
        fire.propagate();
        int[] seeded = Arrays.copyOfRange(fire.heat, 59 * 600, 60 * 600);
        // Each seeded cell is either 0 or 255, and cells come in aligned blocks of six equal
        // values. Index i must match the first index of its block, i - i % 6.
        for (int i = 0; i < 600; i++) {
            assertTrue(seeded[i] == 0 || seeded[i] == 255);
            assertEquals(seeded[i - i % 6], seeded[i]);
        }
        // The lit cell count lies strictly between none and all 600, so the seed is a partial
        // pattern.
        int lit = Arrays.stream(seeded).sum() / 255;
        assertTrue(lit > 0 && lit < 600);
        // Rows are averaged bottom-up, so the same call carries heat past the row above the seed.
        int top = topHeatedRow(fire);
        assertTrue(top < 58);
        // Calls six to eight only average, without reseeding. The bottom row stays as seeded while
        // the heat climbs higher.
        for (int call = 6; call <= 8; call++) {
            fire.propagate();
        }
        assertArrayEquals(seeded, Arrays.copyOfRange(fire.heat, 59 * 600, 60 * 600));
        assertTrue(topHeatedRow(fire) < top);
        // The ninth call comes four calls after the fifth, so it reseeds and the bottom row
        // changes.
        fire.propagate();
        assertFalse(Arrays.equals(seeded, Arrays.copyOfRange(fire.heat, 59 * 600, 60 * 600)));
    }

    /**
     * Scans from the top for the first heated cell. Callers use it only after seeding, because the
     * loop stops only at a non-zero cell.
     */
    private static int topHeatedRow(FireSimulation fire) {
        int i = 0;
        while (fire.heat[i] == 0) {
            i++;
        }
        // Integer division by the grid width turns the flat index into a row number.
        return i / fire.width;
    }

    @Test
    public void rainWrapsNegativeXAndYPastOne() {
        // A field of two drops whose positions, drifts and fall speeds the test then sets by hand.
        RainField field = new RainField(2, 10, 10, 0);
        RainDrop left = field.drops[0];
        RainDrop right = field.drops[1];
        left.x = .01f;
        left.drift = -.05f;
        left.y = .9f;
        right.x = .99f;
        right.drift = .05f;
        // One unit of time adds drift to x and fallSpeed to y, then wraps both into 0..1. For
        // example, 0.01 - 0.05 becomes 0.96, 0.99 + 0.05 becomes 0.04, and a y that passes one
        // loses one.
        field.advance(1f);
        assertEquals(.96f, left.x, 1e-5);
        assertEquals(.04f, right.x, 1e-5);
        assertEquals(.9f + left.fallSpeed - 1f, left.y, 1e-5);
    }

    /**
     * Builds a 41-by-41 simulation and parses one command. The parts are split by "~.~": seed,
     * preset, ramp flags and init mode.
     */
    private static ReactionDiffusion parsed(String command) {
        ReactionDiffusion rd = new ReactionDiffusion(41, 41, b -> { });
        rd.parseCommand(command);
        return rd;
    }

    /**
     * Reads a private field by name, so renaming feedRates, killRates or grid breaks these tests
     * at run time rather than at compile time.
     */
    private static Object get(ReactionDiffusion rd, String name) throws Exception {
        Field field = ReactionDiffusion.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(rd);
    }

    /** Rate of the last column (feed) or row (kill). */
    private static double last(ReactionDiffusion rd, String rates) throws Exception {
        // Index 40 is the last of 41 cells, where a ramp reaches its largest step.
        return ((double[]) get(rd, rates))[40];
    }

    private static void assertStarts(String command, double feed, double kill) throws Exception {
        ReactionDiffusion rd = parsed(command);
        assertEquals(feed, last(rd, "feedRates"), 1e-12);
        assertEquals(kill, last(rd, "killRates"), 1e-12);
    }

    @Test
    public void presetsDrawTheirStartRatesFromTheSeed() throws Exception {
        // Each preset draws two doubles in order, feed first and then kill, so re-creating
        // Random(7) reproduces them. coral subtracts up to 0.002 from each base. Cell and spiral
        // move their bases by up to half the spread either way, for example ±0.002 for Cell.
        Random r = RandomKt.Random(7);
        assertStarts("7~.~coral", .063 - .002 * r.nextDouble(), .056 - .002 * r.nextDouble());
        r = RandomKt.Random(7);
        assertStarts("7~.~Cell", .0625 - .004 * (.5 - r.nextDouble()), .035 - .004 * (.5 - r.nextDouble()));
        r = RandomKt.Random(7);
        assertStarts("7~.~spiral", .0475 - .0005 * (.5 - r.nextDouble()), .0118 - .00025 * (.5 - r.nextDouble()));
    }

    @Test
    public void rKRampsFeedAcrossColumnsAndRFRampsKillDownRows() throws Exception {
        // A third draw sizes both ramps. rK adds 0.001·next·column/41 to feed, and rF adds
        // 0.0005·next·row/41 to kill, so index 40 gets 40/41 of the full step.
        Random r = RandomKt.Random(3);
        double feed = .063 - .002 * r.nextDouble();
        double kill = .056 - .002 * r.nextDouble();
        double next = r.nextDouble();
        ReactionDiffusion rd = parsed("3~.~coral~.~rK");
        assertEquals(feed + .001 * next * 40 / 41, last(rd, "feedRates"), 1e-12);
        assertEquals(kill, last(rd, "killRates"), 1e-12);
        rd = parsed("3~.~coral~.~rF");
        assertEquals(feed, last(rd, "feedRates"), 1e-12);
        assertEquals(kill + .0005 * next * 40 / 41, last(rd, "killRates"), 1e-12);
    }

    /**
     * A seeded cell holds x = 0 and y = 1.
     */
    private static boolean seeded(ReactionDiffusion rd, int i, int j) throws Exception {
        Vector2 cell = ((Vector2[][]) get(rd, "grid"))[i][j];
        return cell.x == 0 && cell.y == 1;
    }

    @Test
    public void init2SeedsFourPatchesInsteadOfTheCentreSquare() throws Exception {
        // 61 columns and 41 rows; the grid is indexed [row][column].
        ReactionDiffusion rd = new ReactionDiffusion(61, 41, b -> { });
        // Without an init mode, a square is seeded 10 cells either side of row 20, column 30. Row
        // 10 and column 40 are inside; row 9 and column 19 are outside.
        rd.parseCommand("1~.~coral");
        assertTrue(seeded(rd, 20, 30) && seeded(rd, 10, 40) && !seeded(rd, 20, 19) && !seeded(rd, 9, 30));
        // The empty fourth part turns no ramps on, and init2 rebuilds the grid. The earlier centre
        // square does not survive the reparse.
        rd.parseCommand("1~.~coral~.~~.~init2");
        // The first patch sits at column 15 + 0..4, row 10, with half sizes 7 and 7; the last at
        // column 45 - 0..4, row 30, with half sizes 3 and 7.
        assertTrue(!seeded(rd, 20, 30) && seeded(rd, 3, 12) && !seeded(rd, 2, 12) && seeded(rd, 37, 44));
    }

    @Test
    public void fewerThanTwoPartsChangeNothing() throws Exception {
        // A single "rKrF" part turns on both ramps at once.
        ReactionDiffusion rd = parsed("5~.~coral~.~rKrF");
        Object feed = get(rd, "feedRates");
        Object grid = get(rd, "grid");
        // A command with no separator has one part, so parsing leaves the arrays alone. assertSame
        // proves the very same objects remain.
        rd.parseCommand("9");
        assertSame(feed, get(rd, "feedRates"));
        assertSame(grid, get(rd, "grid"));
    }

    @Test
    public void fireRestartsItsFrameLoopOnlyOnceItStopped() {
        List<Runnable> queued = new ArrayList<>();
        // AsyncTask work is captured in a list instead of running, so the test can count the frame
        // loops started and run one by hand.
        AsyncTask.setDefaultExecutor(queued::add);
        try {
            // The constructor starts the loop, so becoming visible starts no second one.
            FireView fire = new FireView(context);
            fire.onWindowVisibilityChanged(View.VISIBLE);
            assertEquals(1, queued.size());
            // The queued loop runs only after the view is hidden, so it ends without queueing
            // another.
            fire.onWindowVisibilityChanged(View.GONE);
            queued.remove(0).run();
            assertTrue(queued.isEmpty());
            // Only once the loop has ended does becoming visible start a new one.
            fire.onWindowVisibilityChanged(View.VISIBLE);
            assertEquals(1, queued.size());
        } finally {
            // Restores the platform's serial executor so later tests run their tasks normally.
            AsyncTask.setDefaultExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }

    @Test
    public void polygonConfigKeepsWhatEmptyOrBadSectionsLeaveOut() {
        LessonBackgroundView view = new LessonBackgroundView(context, "");
        // Sections in order: the rotation word; points;waves;invert; ARGB colours separated by
        // dots; and the rotate;colour durations.
        view.parseConfig(Arrays.asList("rotate", "5;2;invert", "#FF3366CC.#FFCC6633", "9000;3000"));
        assertTrue(view.rotating && view.inverted && view.pointCount == 5 && view.waveCount == 2);
        // Empty sections keep what the previous call set, so rotation and the colours survive.
        // "soon" is not a number and keeps the rotate duration, while 500 replaces the colour
        // duration.
        view.parseConfig(Arrays.asList("", "4;1;TRUE", "", "soon;500"));
        assertTrue(view.rotating && view.inverted && view.pointCount == 4 && view.waveCount == 1);
        assertEquals(Arrays.asList(0xFF3366CC, 0xFFCC6633), view.colors);
        assertEquals(9000L, view.rotateDuration);
        assertEquals(500L, view.colorDuration);
        // A first section other than rotate turns rotation off. A second section holding only a
        // point count clears both the invert flag and the wave count.
        view.parseConfig(Arrays.asList("still", "6"));
        assertFalse(view.rotating || view.inverted || view.waveCount != 0);
    }

    /**
     * Lays the polygon out directly at the given size, with no parent involved.
     */
    private LessonBackgroundView laidOut(String extra, int width, int height) {
        LessonBackgroundView view = new LessonBackgroundView(context, extra);
        view.layoutBackground(width, height);
        return view;
    }

    /**
     * Euclidean distance from a point stored as a two-element Float array to (x, y).
     */
    private static double distance(Float[] a, float x, float y) {
        return Math.hypot(a[0] - x, a[1] - y);
    }

    @Test
    public void wavePassesSplitEveryEdgeIntoFourAndBulgeOutwardsOrInwards() {
        // A triangle closes into four vertices. Each wave pass splits every edge into four, so 3
        // edges become 12 edges (13 vertices), then 48 edges (49 vertices).
        assertEquals(4, laidOut("~,~3;0", 1000, 2000).shape.points.length);
        assertEquals(49, laidOut("~,~3;2", 1000, 2000).shape.points.length);
        // An empty flag bulges outwards and invert bulges inwards.
        for (String flag : new String[]{"", "invert"}) {
            Float[][] p = laidOut("~,~3;1;" + flag, 1000, 2000).shape.points;
            assertEquals(13, p.length);
            // The first edge runs from p[0] to p[4]; p[1] and p[3] are its thirds, p[2] the bump.
            double third = distance(p[0], p[4][0], p[4][1]) / 3;
            assertEquals(third, distance(p[1], p[0][0], p[0][1]), 1e-2);
            assertEquals(third, distance(p[2], p[1][0], p[1][1]), 1e-2);
            float midX = (p[0][0] + p[4][0]) / 2;
            float midY = (p[0][1] + p[4][1]) / 2;
            // Dot product of the bump's offset from the edge midpoint with the midpoint's offset
            // from the centre (500, 500). A positive value means the bump points away from the
            // centre.
            double outwards = (p[2][0] - midX) * (midX - 500) + (p[2][1] - midY) * (midY - 500);
            assertEquals(flag.isEmpty(), outwards > 0);
        }
    }

    @Test
    public void landscapeShrinksThePolygonAndShiftsItRight() {
        // In portrait at 1080 by 1920, the image is a 1080 square with a 540 radius. The view
        // moves down by (1920 - 1080) / 2 = 240 to centre it.
        LessonBackgroundView portrait = laidOut("~,~3;0", 1080, 1920);
        assertEquals(540, distance(portrait.shape.points[0], 540, 540), 1e-2);
        assertEquals(240f, portrait.getTranslationY(), 1e-3);
        assertEquals(1080, portrait.imageView.getLayoutParams().height);
        // In landscape the radius drops to 432, which is 0.8 of 540, and the view is translated on
        // both axes.
        LessonBackgroundView landscape = laidOut("~,~3;0", 1920, 1080);
        assertEquals(432, distance(landscape.shape.points[0], 540, 540), 1e-2);
        assertEquals(540f, landscape.getTranslationX(), 0);
        assertEquals(-81f, landscape.getTranslationY(), 1e-3);
    }

    @Test
    public void applyScaleSetsTheLongerSideToOneOnRendererAndShader() {
        // At 1080 by 1920 the shader's x scale starts at 1080 / 1920 = 0.5625, before any
        // applyScale call.
        FogShader view = new FogShader(context, "", 1080, 1920);
        view.glRenderer.createShader();
        assertEquals(.5625f, view.glRenderer.shader.scaleX, 1e-6);
        // After turning to 1920 by 1080, zoom is width over the longer side (1) and aspect is
        // height over it (0.5625). The shader's x and y scales follow, so the longer side always
        // maps to one.
        view.applyScale(1920, 1080);
        assertEquals(1f, view.glRenderer.zoom, 1e-6);
        assertEquals(.5625f, view.glRenderer.aspect, 1e-6);
        assertEquals(1f, view.glRenderer.shader.scaleX, 1e-6);
        assertEquals(.5625f, view.glRenderer.shader.scaleY, 1e-6);
    }

    @Test
    public void defineMacroRewritesOnlyTheLineNamingTheMacroLiterally() {
        // Only the line whose #define is followed by the exact macro text, parentheses included,
        // is rewritten. The second define merely shares letters with it and stays as it was.
        FogShader view = new FogShader(context, "", 10, 10);
        String source = "#define FUNC1(a,b) (x(a,b))\n#define FUNC1a,b 2\nvoid main() {}\n";
        assertEquals("#define FUNC1(a,b) (y(a,b))\n#define FUNC1a,b 2\nvoid main() {}\n",
                view.defineMacro(source, "FUNC1(a,b)", "(y(a,b))"));
    }
}
