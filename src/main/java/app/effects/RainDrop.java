/*
 * One raindrop: a position, a horizontal drift that starts at 0, a fall speed between 0.4 and 0.6,
 * and a random colour.
 */
package app.effects;

import android.graphics.Color;

import com.jalnovel.yannick.feld.storyapp.MainActivity;

import kotlin.random.Random;

public final class RainDrop {

    public float drift;

    public float x;

    public float y;

    public final float fallSpeed;

    public final int color;

    public RainDrop(float x, float y) {
        this.x = x;
        this.y = y;

        this.fallSpeed = .4f + 0.2f*Random.Default.nextFloat();

       boolean nocturne = MainActivity.settings.isNightMode();
        // Night mode picks blue from 0 to 254 with no red or green; otherwise blue runs from 68 to
        // 255 over red 34 and green 28.
        if (nocturne) {
            color = Color.rgb(0,0,Random.Default.nextInt(255));
        }
        else {
            color = Color.rgb(34,28,68 + Random.Default.nextInt(188));
        }
    }
}
