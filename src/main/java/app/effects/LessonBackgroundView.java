/*
 * Draws a lesson background: a polygon image, optionally with wave-shaped edges, that can rotate
 * and cycle through colours. The constructor inflates the layout, splits the extra string on "~,~"
 * and feeds the sections to parseConfig, which fills the fields. layoutBackground must then be
 * called with the view size to build the shape, position the view and start the animations from
 * those fields. The colour animator keeps running until the next layout or until the view leaves
 * its window.
 */
package app.effects;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalnovel.yannick.feld.storyapp.MainActivity;
import com.jalnovel.yannick.feld.storyapp.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class LessonBackgroundView extends LinearLayout {
    public final PolygonDrawer shape;
    public ImageView imageView;
    public int pointCount;
    public int radius;
    public int centerY;

    public long rotateDuration;
    public boolean rotating;

    public boolean inverted;
    /**
     * Number of edge-subdivision passes; 0 keeps the plain polygon.
     */
    public int waveCount;

    /**
     * Null until a colour section is parsed; layoutBackground sets no background while it is null.
     */
    public ArrayList<Integer> colors;
    public long colorDuration;
    public ValueAnimator colorAnimator;

    public boolean landscape;

    // Sections: rotation flag, polygon settings, colors, durations.
    public final void parseConfig(List<String> configs) {
        for (String s : configs) {
            Log.e("parse", s);
        }

        // An empty or missing section leaves its fields as they were, so a later call changes only
        // the sections it supplies. Section 0 turns rotation on when it contains "rotate"
        // anywhere.
        if (!configs.isEmpty() && CollectionsKt.first(configs).length() > 0) {
            this.rotating = StringsKt.contains(CollectionsKt.first(configs), "rotate", false);
        }

        if (configs.size() > 1 && configs.get(1).length() > 0) {
            // Section 1 reads "points;waves;invert", e.g. "5;2;true" gives pointCount 5, waveCount
            // 2 and inverted true, and "invert" in the third field also inverts. A split always
            // yields at least one part, so pointCount is always parsed from the first field, and a
            // non-number there throws NumberFormatException.
            List<String> pointInfos = StringsKt.split(configs.get(1), new String[]{";"}, false, 0);
            this.pointCount = Integer.parseInt(CollectionsKt.getLastIndex(pointInfos) >= 0 ? pointInfos.get(0) : "3");
            this.waveCount = Integer.parseInt(1 <= CollectionsKt.getLastIndex(pointInfos) ? pointInfos.get(1) : "0");
            this.inverted = Boolean.parseBoolean(2 <= CollectionsKt.getLastIndex(pointInfos) ? pointInfos.get(2) : "false")
                    || StringsKt.contains(2 <= CollectionsKt.getLastIndex(pointInfos) ? pointInfos.get(2) : "", "invert", false);
        }

        if (configs.size() > 2 && configs.get(2).length() > 0) {
            // Section 2 lists colours separated by dots, e.g. "#ff0000.#0000ff" gives two colours;
            // Color.parseColor throws IllegalArgumentException on a string it cannot read.
            List<String> colorStringList = StringsKt.split(configs.get(2), new String[]{"."}, false, 0);
            Collection<Integer> parsedColors = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(colorStringList, 10));

            for (String s : colorStringList) {
                parsedColors.add(Color.parseColor(s));
            }

            this.colors = new ArrayList<>(parsedColors);
        }

        if (configs.size() > 3 && configs.get(3).length() > 0) {
            // Section 3 is "rotateMs;colorMs", e.g. "8000;3000"; a field that is not a whole
            // number keeps the earlier duration.
            List<String> durations = StringsKt.split(configs.get(3), new String[]{";"}, false, 0);
            String rotateText = CollectionsKt.getOrNull(durations, 0);
            if (rotateText != null) {
                Long rotateValue = StringsKt.toLongOrNull(rotateText);
                if (rotateValue != null) {
                    this.rotateDuration = rotateValue.longValue();
                }
            }

            String colorText = CollectionsKt.getOrNull(durations, 1);
            if (colorText != null) {
                Long colorValue = StringsKt.toLongOrNull(colorText);
                if (colorValue != null) {
                    this.colorDuration = colorValue.longValue();
                }
            }
        }

    }

    public final void layoutBackground(int width, int height) {
        // Example: 1080x1920 gives centerY 960, radius 540 and portrait; 1920x1080 gives centerY
        // 540, radius 540, landscape and an inner radius of 432.
        this.centerY = height / 2;
        this.radius = Math.min(width, height) / 2;
        this.landscape = width > height;
        Log.d("scale:", width + ", " + height + ", " + this.radius);

        // i counts wave passes from 1 up to waveCount; a waveCount of 0 or less skips them all.
        int i = 1;
        float innerRadius = this.landscape ? (float)this.radius * 0.8F : (float)this.radius;
        this.shape.computeVertices(this.radius, this.pointCount, innerRadius);
        this.imageView.getLayoutParams().width = this.radius * 2;
        this.imageView.getLayoutParams().height = this.imageView.getLayoutParams().width;
        PolygonDrawer shape;
        double angle;
        // Each pass replaces every edge with four segments bent outwards (or inwards when inverted).
        if (i <= this.waveCount) {
            while(true) {
                shape = this.shape;
                if (this.inverted) {
                    // Angles are in radians: -π/3 when inverted, 2π/3 otherwise.
                    angle = -1.0471975511965979;
                } else {
                    angle = 2.0943951023931953;
                }

                // n points make n - 1 edges, each becoming four points, plus the last point: 4
                // points give 13, and a second pass gives 49.
                Float[][] newPoints = new Float[(shape.points.length - 1) * 4 + 1][];
                for(int n = 0; n < newPoints.length; ++n) {
                    Float[] newEl = new Float[2];
                    for(int u = 0; u < 2; u++)
                        newEl[u] = 0F;
                    newPoints[n] = newEl;
                }

                float cosAngle = (float) Math.cos(angle);
                float sinAngle = (float)Math.sin(angle);
                for(int k = 0; k < shape.points.length - 1; ++k) {
                    newPoints[k * 4][0] = shape.points[k][0];
                    newPoints[k * 4][1] = shape.points[k][1];
                    float difX = shape.points[k + 1][0] - shape.points[k][0];
                    float difY = shape.points[k + 1][1] - shape.points[k][1];
                    float cp1X = shape.points[k][0] + (difX / 3.0F);
                    float cp1Y = shape.points[k][1] + (difY / 3.0F);

                    newPoints[k * 4 + 1][0] = cp1X;
                    newPoints[k * 4 + 1][1] = cp1Y;

                    float cp2X = shape.points[k][0] + (difX * 2.0F / 3.0F);
                    float cp2Y = shape.points[k][1] + (difY * 2.0F / 3.0F);

                    // The new middle point is cp1 plus the vector from cp2 to cp1, rotated by
                    // angle. For edge (0,0) to (3,0), not inverted: cp1 (1,0), cp2 (2,0), tmp
                    // (-1,0), giving the peak (1.5, -0.866).
                    float tmpX = cp1X - cp2X;
                    float tmpY = cp1Y - cp2Y;

                    newPoints[k * 4 + 2][0] = (cosAngle * tmpX - sinAngle * tmpY) + cp1X;
                    newPoints[k * 4 + 2][1] = (tmpY * cosAngle + tmpX * sinAngle) + cp1Y;

                    newPoints[k * 4 + 3][0] = cp2X;
                    newPoints[k * 4 + 3][1] = cp2Y;
                }

                newPoints[(shape.points.length - 1) * 4][0] = shape.points[shape.points.length - 1][0];
                newPoints[(shape.points.length - 1) * 4][1] = shape.points[shape.points.length - 1][1];

                shape.points = newPoints;

                if (i == this.waveCount) {
                    break;
                }

                ++i;
            }
        }

        // Landscape shifts the view right by radius and up by 15% of centerY (-81 for 1920x1080);
        // portrait shifts it down by a quarter of centerY (240 for 1080x1920).
        if(this.landscape) {
            this.setTranslationX(this.radius);
            this.setTranslationY(-this.centerY * 0.15F);
        } else {
            this.setTranslationY(this.centerY * 0.25F);
        }

        ArrayList<Integer> colors = this.colors;
        if (colors != null) {
            int color;
            // One colour fills the shape directly; with several, -1 is passed here and a
            // ColorGradient over all colours feeds the animator's listener below.
            if (colors.size() == 1) {
                color = CollectionsKt.first(colors).intValue();
            } else {
                color = -1;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // The shape is sized from the view's current getWidth and getHeight, not the
                // arguments; setBackground needs API 16, so older versions use
                // setBackgroundDrawable.
                this.imageView.setBackground(this.shape.createShape(this.getWidth(), this.getHeight(), color));
            } else {
                this.imageView.setBackgroundDrawable(this.shape.createShape(this.getWidth(), this.getHeight(), color));
            }

            if (colors.size() > 1) {
                ColorGradient gradient = new ColorGradient(colors);
                // The cycle of an earlier layout is cancelled, so one runs at a time.
                if (this.colorAnimator != null) {
                    this.colorAnimator.cancel();
                }
                ValueAnimator animator = new ValueAnimator();
                this.colorAnimator = animator;
                // Runs 0 to 10000 and back forever, taking colorDuration each way.
                animator.setFloatValues(0.0F, 10000.0F);
                animator.setDuration(this.colorDuration);
                animator.setRepeatMode(ValueAnimator.REVERSE);
                animator.setRepeatCount(ValueAnimator.INFINITE);
                // The listener gets mode 0 on Lollipop and later and mode 1 before that.
                animator.addUpdateListener(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? new AnimationListener(0, this, gradient) : new AnimationListener(1, this, gradient));
                animator.start();
            }
        }

        if (this.rotating) {
            // One full turn about the image centre.
            RotateAnimation rotAnim = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
            // Linear interpolation keeps the speed constant, so repeated turns join without
            // easing; each layout call starts the rotation afresh at one turn per rotateDuration.
            rotAnim.setInterpolator(new LinearInterpolator());
            rotAnim.setDuration(this.rotateDuration);
            rotAnim.setFillEnabled(false);
            rotAnim.setFillAfter(true);
            rotAnim.setRepeatMode(Animation.RESTART);
            rotAnim.setRepeatCount(Animation.INFINITE);
            this.imageView.startAnimation(rotAnim);
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the endlessly repeating colour animator so it no longer updates this view once it
        // is detached.
        if (this.colorAnimator != null) {
            this.colorAnimator.cancel();
        }
    }

    public LessonBackgroundView(Context context, String extra) {
        super(context, null, 0);

        this.shape = new PolygonDrawer();
        // Defaults for values the config leaves unset: a triangle, 10 s per turn and 6 s per
        // colour sweep.
        this.pointCount = 3;
        this.radius = 50;
        this.centerY = 100;
        this.rotateDuration = 10000L;
        this.colorDuration = 6000L;

        inflate(this.getContext(), R.layout.lesson01_background, this);
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        View view = this.findViewById(R.id.l01_img);
        this.imageView = (ImageView)view;

        List<String> shapeConfigs = StringsKt.split(extra, new String[]{"~,~"}, false, 0);

        this.parseConfig(shapeConfigs);

        // The sections after the first four override the defaults in this mode.
        if (MainActivity.settings.isNightMode()) {
            // Dropping four sections makes section 4 read as rotation, 5 as polygon, 6 as colours
            // and 7 as durations.
            this.parseConfig(CollectionsKt.drop(shapeConfigs, 4));
        }
    }
}
