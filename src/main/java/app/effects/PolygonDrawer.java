/*
 * Computes the vertices of a regular polygon into a shared array and builds a filled ShapeDrawable
 * that rebuilds its outline from those vertices whenever its bounds change. computeVertices must
 * run before the drawable gets bounds, because onBoundsChange reads the points and throws a
 * NullPointerException while they are null.
 */
package app.effects;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;

import kotlin.jvm.internal.Intrinsics;

public final class PolygonDrawer {

    public Float[][] points;

    public final void computeVertices(int maxSize, int sideCount, float sideSize) {
        // One slot more than sideCount, because the last vertex repeats the first so the traced
        // outline closes.
        points = new Float[sideCount + 1][];
        int sideCount1 = sideCount + 1;
        for (int i = 0; i < sideCount1; i++) {
            Float[] fArr = new Float[2];
            for (int i2 = 0; i2 < 2; i2++) {
                fArr[i2] = 0.0f;
            }
            points[i] = fArr;
        }
        // vertices lie on a circle of radius sideSize around (maxSize, maxSize), starting at -30 degrees
        double step = 6.283185307179586 / ((double) sideCount);
        // Example: sideCount 6, sideSize 10 and maxSize 50 give steps of 60 degrees; vertex 0
        // lands near (58.66, 45.00) and vertex 6 on the same point up to rounding. With sideCount
        // 0 the step is Infinity and the single vertex gets NaN coordinates without any exception.
        for (int n = 0; n <= sideCount; n++) {
            Float[] pts[] = points;
            if (pts == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            pts[n][0] = Float.valueOf((((float) Math.cos((-0.5235987912027583 + (((double) n) * step))) * sideSize) + ((float) maxSize)));
            if (pts != null) {
                pts[n][1] = Float.valueOf((((float) Math.sin((-0.5235987912027583 + (((double) n) * step))) * sideSize) + ((float) maxSize)));
                if (n == sideCount) {
                    return;
                }
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        }
    }

    public final ShapeDrawable createShape(int width, int height, int color) {
        Path path = new Path();
        // The empty starting path only lasts until the first bounds change replaces the shape.
        ShapeDrawable shapeDrawable = new ShapeDrawable(new PathShape(path, width, height)) {

            @Override
            public void onBoundsChange(Rect rect) {
                if (rect != null) {
                    super.onBoundsChange(rect);
                    Path apath = new Path();
                    if (points != null) {
                        apath.moveTo(points[0][0], points[0][1]);
                        if (points != null) {
                            int length = points.length;
                            for (int n = 1; n < length; n++) {
                                if (points == null) {
                                    Intrinsics.throwNpe();
                                    throw null;
                                }
                                apath.lineTo(points[n][0], points[n][1]);
                            }
                            // Using the bounds' own size as the standard size keeps the scale at
                            // 1, so vertices are drawn at their pixel coordinates inside the
                            // bounds rather than stretched to fit them.
                            setShape(new PathShape(apath, rect.width(), rect.height()));
                            return;
                        }
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    Intrinsics.throwNpe();
                    throw null;
                }
                Intrinsics.checkNotNullParameter(rect, "bounds");
                throw null;
            }
        };
        Paint paint = shapeDrawable.getPaint();
        Intrinsics.checkNotNullExpressionValue(paint, "shapeDrawable.paint");
        // Fill and stroke share this color.
        paint.setColor(color);
        Paint paint2 = shapeDrawable.getPaint();
        Intrinsics.checkNotNullExpressionValue(paint2, "shapeDrawable.paint");
        paint2.setStyle(Paint.Style.FILL_AND_STROKE);
        return shapeDrawable;
    }
}
