/*
 * Keeps raindrops in unit coordinates, moves them with advance and draws them into one reused
 * bitmap with render. Positions are scaled by the pixel width and height only when drawing. render
 * returns the same bitmap every time, erased and redrawn, so its contents change on the next call.
 */
package app.effects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import kotlin.random.Random;

public final class RainField {

    public RainDrop[] drops;
    public int width = 10;
    public int height = 10;
    public int backgroundColor;
    public Bitmap bitmap;

    public final Bitmap render() {
        bitmap.eraseColor(backgroundColor);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);

        for (RainDrop drop: drops) {
            int color = drop.color;
            paint.setColor(color);
            canvas.drawCircle(drop.x * width, drop.y * height, 2f, paint);
        }
        return bitmap;
    }

    public final void advance(float timeDelta) {
        for (RainDrop drop: drops) {
            drop.x = drop.x + timeDelta*drop.drift;
            drop.y = drop.y + timeDelta*drop.fallSpeed;
            drop.drift = drop.drift + (Random.Default.nextFloat()-.5f)*.003f;
            // The remainders keep drift below 0.1 in size and x in [0, 1), wrapping drops across
            // the sides. For non-negative timeDelta, y only grows, so % 1 alone returns a drop to
            // the top: 0.95 plus 0.25 × 0.5 gives 1.075, then 0.075.
            drop.drift = drop.drift % 0.1f;
            drop.x = drop.x % 1f;
            if (drop.x < 0)
                drop.x = drop.x + 1f;
            drop.y = drop.y % 1f;

        }
    }

    public RainField(int count, int width, int height, int backgroundColor) {
        this.width = width;
        this.height = height;
        this.backgroundColor = backgroundColor;
        drops = new RainDrop[count];
        for (int i = 0; i < count; i++) {
            drops[i] = new RainDrop(Random.Default.nextFloat(), Random.Default.nextFloat());
        }
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }
}
