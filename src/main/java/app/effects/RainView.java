/*
 * View that animates rain on its own. Each onDraw advances a RainField by the seconds since the
 * previous draw and renders it. It then stretches the bitmap over the canvas clip bounds and calls
 * postInvalidate, so another draw follows.
 */
package app.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.jalnovel.yannick.feld.storyapp.R;

import androidx.core.content.ContextCompat;
import kotlin.jvm.internal.Intrinsics;

public final class RainView extends View {
    public Bitmap frame;
    public long lastFrameTime;
    public RainField rain;

    @Override
    public void onDraw(Canvas canvas) {
        if (canvas == null) {
            Intrinsics.checkNotNullParameter(canvas, "canvas");
            throw null;
        }
        long currentTime = System.currentTimeMillis();
        // Converts milliseconds to seconds: 16 ms between draws gives 0.016. lastFrameTime is set
        // in the constructor, so the first step covers the time since construction.
        float deltaTime = (float) (currentTime - lastFrameTime) * 0.001F;
        lastFrameTime = currentTime;
        try {
            rain.advance(deltaTime);
            frame = rain.render();
            Bitmap source = frame;
            if (source != null) {
                Rect sourceRect = new Rect(0, 0, source.getWidth(), source.getHeight());
                canvas.drawBitmap(source, sourceRect, canvas.getClipBounds(), null);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("bm");
                throw null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDraw(canvas);
        this.postInvalidate();
        System.gc();
    }

    public RainView(Context context) {
        super(context);
        setWillNotDraw(false);

        this.lastFrameTime = System.currentTimeMillis();
        this.rain = new RainField(100, 1000, 100, ContextCompat.getColor(getContext(), R.color.BackgroundRain));
    }


}
