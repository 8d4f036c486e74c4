/*
 * Shows frames from a ReactionDiffusion renderer that steps on the AsyncTask executor and hands
 * each result to onFrame. Frames wait in a locked list. onDraw reads that list from the front and
 * keeps repainting through postInvalidate. Text given to setText is parsed into the renderer
 * before the next step. Visibility changes start and stop the step loop, and the view's monitor
 * guards the producing and detached flags.
 */
package app.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.view.View;

import com.jalnovel.yannick.feld.storyapp.MainActivity;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;
import java.util.List;

public final class FrameView extends View implements FrameListener {
    public boolean detached;
    public String text = "";
    public boolean parsePending;
    // True while the step loop runs; onFrame clears it when the loop stops.
    public boolean producing;
    /**
     * Field initializers run after the View constructor and before the constructor body, so the
     * renderer exists before placeholder and frames are built from it.
     */
    public ReactionDiffusion renderer = getRd();
    public Bitmap placeholder = renderer.toBitmap(0x20);
    /**
     * Starts with one placeholder, and neither onFrame nor onDraw removes below one entry, so
     * onDraw's first() always finds a frame.
     */
    public List<Bitmap> frames;
    public final Rect bounds;

    //region Renderer
    @Override
    public void onFrame(Bitmap frame) {
        if (frame == null) {
            Intrinsics.checkNotNullParameter(frame, "nextImage");
            throw null;
        }
        // A pending command is applied and the incoming frame is dropped; producing is left
        // unchanged, so the loop keeps running.
        if (parsePending) {
            renderer.parseCommand(text);
            parsePending = false;
            AsyncTask.execute(new Runnable() {

                @Override
                public final void run() {
                    renderer.step();
                }
            });
        } else if (continueLoop()) {
            AsyncTask.execute(new Runnable() {

                @Override
                public final void run() {
                    // The queue is shared with onDraw on the UI thread, so both lock it.
                    synchronized (frames) {
                        frames.add(frame);
                        // Once the list reaches eight frames the second-oldest is dropped, leaving
                        // seven; index 0 stays because onDraw shows it next.
                        if (frames.size() > 7) {
                            frames.remove(1);
                        }
                    }
                    renderer.step();
                }
            });
        }
    }
    //endregion

    @Override
    public void onDraw(Canvas canvas) {
        if (canvas == null) {
            Intrinsics.checkNotNullParameter(canvas, "canvas");
            throw null;
        }
        try {
            if (MainActivity.settings.isNightMode())
                canvas.drawColor(Color.BLACK);
            Bitmap image;
            synchronized (frames) {
                image = CollectionsKt.first(frames);
                // The head is removed only when three or more frames are queued, so with one or
                // two the same frame is drawn again until more arrive.
                if (frames.size() > 2)
                    frames.remove(0);
            }
            // Refills bounds from the current clip, so the in-place shrinking below does not build
            // up across draws.
            canvas.getClipBounds(bounds);
            int w = bounds.right - bounds.left;
            int h = bounds.bottom - bounds.top;
            int min = Math.min(w, h);
            // center a square of side min inside the clip bounds
            int dy = (h - min) / 2;
            bounds.top += dy;
            bounds.bottom -= dy;
            // For a 300 by 200 clip, min is 200, dy is 0 and dx is 50, which gives a centered 200
            // by 200 square; with a width of 301, dx is still 50 and the square comes out one
            // pixel wider.
            int dx = (w - min) / 2;
            bounds.left += dx;
            bounds.right -= dx;
            canvas.drawBitmap(image, new Rect(0, 0, image.getWidth(), image.getHeight()), bounds, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDraw(canvas);
        // Schedules the next draw right away, so the view repaints continuously.
        postInvalidate();
    }

    public final void setText(String toParse) {
        if (toParse == null) {
            Intrinsics.checkNotNullParameter(toParse, "toParse");
            throw null;
        }
        text = toParse;
        // Only the latest text is kept, and the next onFrame parses it.
        parsePending = true;
    }

    public FrameView(Context context) {
        super(context);
        ArrayList<Bitmap> arrayList = new ArrayList<>(1);
        for (int i = 0; i < 1; i++)
            arrayList.add(placeholder);
        frames = arrayList;
        bounds = new Rect();
    }

    private ReactionDiffusion getRd() {
        // The grid is 151 by 151 normally and 201 by 201 in high performance mode.
        return (!MainActivity.settings.isHighPerformance()) ?
            new ReactionDiffusion(151, 151, this) :
            new ReactionDiffusion(201, 201, this);
    }

    //region Handler,
    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        detached = true;
    }

    @Override
    public void onWindowVisibilityChanged(int visibility)
    {
        super.onWindowVisibilityChanged(visibility);
        // Becoming visible restarts the step loop that onFrame stops while detached, unless it
        // still runs, so one loop runs at a time.
        synchronized (this) {
            // Any state other than VISIBLE, such as INVISIBLE or GONE, counts as detached.
            detached = visibility != View.VISIBLE;
            if (detached || producing)
                return;
            producing = true;
        }
        renderer.step();
    }

    /**
     * Uses the same monitor as onWindowVisibilityChanged; a false result leaves producing false,
     * and the loop stays stopped until the view becomes visible again.
     */
    private synchronized boolean continueLoop() {
        producing = !detached;
        return producing;
    }
    // endregion
}
