/*
 * Interpolates between an ordered list of ARGB colours spaced evenly over 0 to 1. colorAt finds
 * the segment that holds a position and blends its two end colours with ArgbEvaluator. The
 * constructor samples colorAt at 2001 even steps into colorTable, so lookupColor can answer by
 * index. At least two colours are needed; with fewer, the constructor throws. palette is left
 * empty here and is filled by other code.
 */
package app.effects;

import android.animation.ArgbEvaluator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;

public final class ColorGradient  {
    public final ArgbEvaluator evaluator = new ArgbEvaluator();
    public final int resolution;
    public float segmentWidth;
    public float[] stops;
    public ArrayList<Integer> colors;
    public int[] palette;
    public int[] colorTable = {};

    public ColorGradient(ArrayList<Integer> sortedColors) {
        colors = new ArrayList<>();
        resolution = 2000;

        colors.addAll(sortedColors);
        palette = new int[0];
        int segmentCount = colors.size() - 1;
        segmentWidth = 1f / segmentCount;


        stops = new float[segmentCount];
        // Each stop is the upper end of a segment: three colours give segmentWidth 0.5 and stops
        // {0.5, 1.0}.
        for (int i = 1; i <= segmentCount; i++) {
            this.stops[i - 1] = segmentWidth * i;
        }

        // Precompute resolution + 1 evenly spaced samples of the gradient
        IntRange range = new IntRange(0, resolution);
        Iterator<Integer> iter = range.iterator();
        Collection<Integer> sampledColors = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(range, 10));

        while(iter.hasNext()) {
            int sample = ((IntIterator)iter).nextInt();
            Integer color = colorAt((float)sample * (1.0F / (float) resolution));
            sampledColors.add(color);
        }

        int[] table = new int[sampledColors.size()];
        int index = 0;
        Iterator<Integer> tableIter = sampledColors.iterator();

        while(tableIter.hasNext()) {
            int element = tableIter.next().intValue();
            table[index++] = element;
        }

        colorTable = table;
    }

    public int colorAt(float point) {

        int startStopIndex = 0;
        // Scanning down to index 0 leaves the lowest segment whose stop is at or above point. With
        // stops {0.5, 1.0}, point 0.7 gives index 1 and relative position (0.7 − 0.5) / 0.5 = 0.4
        // between colours 1 and 2.
        for (int i = stops.length - 1; i >= 0; i--) {
            if (point <= stops[i]) {
                startStopIndex = i;
            }
        }
        float relativePosition = point - segmentWidth * startStopIndex;
        relativePosition /= segmentWidth;

        Object color = evaluator.evaluate(relativePosition, colors.get(startStopIndex), colors.get(startStopIndex + 1));
        Integer col = color instanceof Integer ? (Integer)color : null;
        return col != null ? (int)col : 0;
    }

    public int lookupColor(float point) {
        // Truncates to the next lower sample: 0.5 gives index 1000, the middle of the 2001
        // entries.
        int index = (int)(point * (float) resolution);
        if (index >= 0 && index <= ArraysKt.getLastIndex(colorTable)) {
            return colorTable[index];
        }
        // Out of range: clamp to the first or last table entry
        if (colorTable.length == 0) {
            throw new NoSuchElementException("Array is empty.");
        }
        return index < 0 ? colorTable[0] : colorTable[ArraysKt.getLastIndex(colorTable)];
    }
}
