/*
 * Callback that receives each rendered frame as a Bitmap.
 */
package app.effects;

import android.graphics.Bitmap;

public interface BitmapListener {

    public void onFrame(Bitmap bitmap);

}
