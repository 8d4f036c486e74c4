/*
 * Callback that receives one finished Bitmap frame; FrameView implements it.
 */
package app.effects;

import android.graphics.Bitmap;

public interface FrameListener {
    void onFrame(Bitmap bitmap);
}
