/*
 * Tracks progress as a whole count plus a fraction kept in [0, 1). learn adds and carries each
 * full unit into whole; forget subtracts and borrows from whole, which may go negative.
 */
package app.effects;

import android.util.Log;

import java.io.Serializable;

public final class LearningCounter implements Serializable {
    public float fraction;
    public final float rate;
    public int whole;

    public final void learn(float xp) {
        this.fraction += xp;
        float value;
        // Example: with fraction 0.8, learn(0.5) gives 1.3, then 0.3 with whole raised by one;
        // learn(2.5) from 0 carries twice.
        while ((value = fraction) >= 1) {
            fraction = value - 1;
            whole++;
        }
        Log.e("LEARNED", Float.toString(value));
        Log.e("LEARNED", Integer.toString(whole));
    }

    public final void forget(float xp) {
        this.fraction -= xp;
        float value;
        while ((value = fraction) < 0) {
            fraction = value + 1;
            whole--;
        }
        Log.e("Forgotten", Float.toString(value));
        Log.e("Forgotten", Integer.toString(whole));
    }

    public LearningCounter(float rate) {
        this.rate = rate;
    }

    public LearningCounter(String name, float rate) {
        this.rate = rate;
    }

    // Bit 2 of defaults selects the default rate of 0.25; the name is not stored
    public LearningCounter(String name, float rate, int defaults) {
        this.rate = (defaults & 2) != 0 ? 0.25F : rate;
    }

    public LearningCounter() {
        // Passes defaults 3, which has bit 2 set, so rate becomes 0.25.
        this((String)null, 0.0F, 3);
    }
}
