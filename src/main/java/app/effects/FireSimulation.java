/*
 * Simulates fire on a width × height grid of heat values. propagate periodically reseeds the
 * bottom row, blends every higher row from its neighbours and the cell below, then renders a
 * bitmap and passes it to the listener. Each column's colour comes from the gradient palette built
 * in the constructor, and heat sets its alpha. heat and frameCounter carry over between calls, so
 * propagate is meant to run once per frame.
 */
package app.effects;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;

import androidx.core.graphics.ColorUtils;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.ArraysKt;
import kotlin.random.Random;
import kotlin.ranges.IntProgression;
import kotlin.ranges.RangesKt;

public final class FireSimulation {
    /**
     * Heat per cell, 0 to 255, stored row-major at y * width + x; only the reseeding writes row
     * height − 1.
     */
    public int[] heat;
    public int width;
    public int height;
    public ColorGradient colorGradient;
    public int[] pixels;
    public BitmapListener callback;
    public int frameCounter;

    public final void propagate() {
        // frameCounter is 4 when the fifth call arrives, so the first reseed happens then. It is
        // then reset to 0 and incremented to 1, so reseeding repeats every fourth call.
        if (this.frameCounter > 3) {
            // Every few frames, randomly light or clear the bottom row in blocks of 6 cells
            IntProgression bottomRow = RangesKt.until(this.indexOf(0, this.height - 1), width*height);
            // Example: width 10 and height 5 give bottom indices 40 to 49 and block starts 40 and
            // 46. The heat.length check stops the second block at 49.
            IntProgression blocks = IntProgression.Companion.fromClosedRange(bottomRow.getFirst(), bottomRow.getLast(), bottomRow.getStep() > 0 ? 6 : -6);
            int first = blocks.getFirst();
            int last = blocks.getLast();
            int step = blocks.getStep();
            if (step >= 0 ? first <= last : first >= last) {
                int n1 = first;
                do {
                    // Each block goes cold (0) with probability 0.75 and fully hot (255)
                    // otherwise.
                    if (Random.Default.nextFloat() < .75f) {
                        for(int n2 = 0;n2 < 6;++n2) {
                            if (n1 + n2 < this.heat.length) {
                                this.heat[n1 + n2] = 0;
                            }
                        }
                    }
                    else {
                        for(int n2 = 0;n2 < 6;++n2) {
                            if (n1 + n2 < this.heat.length) {
                                this.heat[n1 + n2] = 255;
                            }
                        }
                    }

                    if (n1 == last) {
                        break;
                    }

                    n1 += step;

                } while (true);
            }

            this.frameCounter = 0;

        }

        this.frameCounter++;



        // Starts one row above the seed row. Rows run upwards, so the cell below each cell already
        // holds this call's value.
        int topRow = height - 2;
        boolean activeColumnEnd = Random.Default.nextBoolean();
        int columnEnd = width - 1;
        int columnStart = 0;
        int rowNumber = 0;
        int max = width - 2;

        // Rows are processed upwards; the sweep direction changes randomly every few rows
        for (int l = topRow; l >= 0; l--) {

            // rowNumber reaches 4 after four rows, so each sweep direction lasts at least four
            // rows before it is drawn again.
            if (rowNumber > 3) {
                activeColumnEnd = Random.Default.nextBoolean();
                rowNumber = 0;
            }

            rowNumber++;


            if (activeColumnEnd)  {
                int index0 = this.indexOf(0, l);
                // Edge cells use 0 for the missing neighbour, so heat drains at the sides. Updates
                // are in place, so the neighbour on the side already swept contributes its new
                // value.
                heat[index0] = this.average(heat[index0], 0, heat[index0 + 1], heat[width + index0]);
                for (int column = 1; column < columnEnd; ++column) {
                    int index = this.indexOf(column, l);
                    heat[index] = this.average(heat[index], heat[index - 1], heat[index + 1], heat[width + index]);
                }

                int index1 = this.indexOf(columnEnd, l);
                heat[index1] = this.average(heat[index1], heat[index1 - 1], 0, heat[width + index1]);
            }
            else {

                int index0 = this.indexOf(columnEnd, l);
                heat[index0] = this.average(heat[index0], heat[index0 - 1], 0, heat[width + index0]);
                for (int column = max; column >= 1; --column) {
                    int index = this.indexOf(column, l);
                    heat[index] = this.average(heat[index], heat[index - 1], heat[index + 1], heat[width + index]);
                }

                int index1 = this.indexOf(columnStart, l);
                heat[index1] = this.average(heat[index1], 0, heat[index1 + 1], heat[width + index1]);
            }
        }

        this.callback.onFrame(this.renderBitmap());
    }

    public final Bitmap renderBitmap() {
        int bottomRowEnd = this.height - 2;
        int rows = this.height;
        int firstRow = rows >> 1;

        int row;

        // Lower half, rows height / 2 to height − 3: alpha is heat × 255 / 256, so heat 255 gives
        // 254. The seed row and the row above it are never drawn, which matches the height − 2
        // rows held in pixels.
        for (row = rows >> 1; row < bottomRowEnd; ++row) {
            for (int pixelX = 0; pixelX < width; ++pixelX) {
                int linearPixelPos = indexOf(pixelX, row);
                int[] palette = this.colorGradient.palette;
                int baseColor = pixelX >= 0 && pixelX <= ArraysKt.getLastIndex(palette) ? palette[pixelX] : Color.BLACK;
                int pixelColor = ColorUtils.setAlphaComponent(baseColor, (int) (255 * (this.heat[linearPixelPos] * 0.00390625F)));
                pixels[linearPixelPos] = pixelColor;
            }
        }

        // The upper half fades out towards the top
        float rowScale = 0.0078125f / (float) height;
        for (row = 0; row < firstRow; ++row) {
            // rowFade grows linearly from 0 at row 0 and would reach 1/256 at row height / 2, so
            // the fade meets the lower half's factor without a jump.
            float rowFade = row * rowScale;
            for (int pixelX = 0; pixelX < width; ++pixelX) {
                int linearPixelPos = indexOf(pixelX, row);
                int[] palette = this.colorGradient.palette;
                int baseColor = pixelX >= 0 && pixelX <= ArraysKt.getLastIndex(palette) ? palette[pixelX] : Color.BLACK;
                int pixelColor = ColorUtils.setAlphaComponent(baseColor, (int) (255 * (this.heat[linearPixelPos] * rowFade)));
                pixels[linearPixelPos] = pixelColor;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height - 2, Bitmap.Config.ARGB_8888);
        Intrinsics.checkNotNullExpressionValue(bitmap, "Bitmap.createBitmap(colo\u2026 Bitmap.Config.ARGB_8888)");
        return bitmap;
    }

    // Returns -1 for coordinates outside the grid
    public final int indexOf(int x, int y) {
        if (x >= 0 && x < this.width) {
            if (y >= 0 && y < this.height) {
                return y*width + x;
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }

    // Weighted mix of a cell, its left and right neighbours and the cell below it
    public final int average(int a, int b, int c, int d) {
        // The weights 3, 2, 2 and 3 sum to 10, so a uniform field of 255 stays 255. An edge cell
        // with 0 on one side gets (3·510 + 2·255) / 10 = 204, and integer division truncates
        // further.
        return (3*(a + d) + 2*(b + c))/10;
    }

    public FireSimulation(int width, int height, ArrayList<Integer> colors, BitmapListener fireInterface) {
        this.width = width;
        this.height = height;
        this.colorGradient = new ColorGradient(colors);

        int[] paletteTable = new int[width];

        for (int i = 0; i < width; i++) {
            // Column i takes the gradient colour at i / width, so colours run left to right from
            // the first colour to just short of the last.
            paletteTable[i] = this.colorGradient.colorAt(((float) i)/((float) width));
        }
        this.colorGradient.palette = paletteTable;

        this.pixels = new int[width*(height-2)];
        int cellCount = width*height;
        int[] cells = new int[cellCount];
        for (int j = 0; j < cellCount; j++) {
            cells[j] = 0;
        }


        this.heat = cells;
        this.callback = fireInterface;
    }
}
