/*
 * Checks how a media controller callback receives session events through its legacy adapter and
 * through its binder-death hook. Recorder overrides handleEvent to log each event's code and
 * payload, and every test reads these back in arrival order.
 */
package app.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.ParcelableVolumeInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ControllerCallbackTest {
    /**
     * Records each event instead of handling it. The extras argument is not kept.
     */
    private static class Recorder extends ControllerCallback {
        final List<Integer> codes = new ArrayList<>();
        final List<Object> params = new ArrayList<>();

        @Override
        public void handleEvent(int variantCode, Object param, Bundle extras) {
            codes.add(variantCode);
            params.add(param);
        }
    }

    @Test
    public void legacyAdapterForwardsEachNotificationWithItsCode() {
        Recorder callback = new Recorder();
        ControllerCallback.LegacyCallbackAdapter adapter = new ControllerCallback.LegacyCallbackAdapter(callback);
        MediaMetadataCompat metadata = new MediaMetadataCompat.Builder().build();
        List<MediaSessionCompat.QueueItem> queue = new ArrayList<>();
        Bundle extras = new Bundle();

        adapter.notifyMetadataChanged(metadata);
        adapter.notifyQueueChanged(queue);
        adapter.notifyQueueTitleChanged("title");
        adapter.notifyExtrasChanged(extras);
        adapter.notifySessionDestroyed();

        // Codes: 3 for metadata, 5 for queue, 6 for queue title, 7 for extras and 8 for session
        // destroyed. Each is passed with its argument unchanged.
        assertEquals(List.of(3, 5, 6, 7, 8), callback.codes);
        assertSame(metadata, callback.params.get(0));
        assertSame(queue, callback.params.get(1));
        assertEquals("title", callback.params.get(2));
        assertSame(extras, callback.params.get(3));
        // A destroyed session carries no payload.
        assertNull(callback.params.get(4));
    }

    @Test
    public void legacyAdapterTurnsVolumeInfoIntoPlaybackInfoAndNullIntoNull() {
        Recorder callback = new Recorder();
        ControllerCallback.LegacyCallbackAdapter adapter = new ControllerCallback.LegacyCallbackAdapter(callback);

        // The five constructor values come back in the PlaybackInfo fields in the same order under
        // code 4. A null volume info is forwarded as a null payload rather than dropped.
        adapter.notifyAudioInfoChanged(new ParcelableVolumeInfo(1, 2, 3, 4, 5));
        adapter.notifyAudioInfoChanged(null);

        assertEquals(List.of(4, 4), callback.codes);
        PlaybackInfo info = (PlaybackInfo) callback.params.get(0);
        assertArrayEquals(new int[] {1, 2, 3, 4, 5}, new int[] {
                info.volumeType, info.audioStream, info.controlType, info.maxVolume, info.currentVolume});
        assertNull(callback.params.get(1));
    }

    @Test
    public void fromApi21TheCallbackKeepsItsAdapter() {
        Recorder callback = new Recorder();

        // The callback, its proxy and the proxy's adapter form a loop: the adapter's callbackRef
        // leads back to the same callback.
        assertSame(callback, callback.callbackProxy.callback.callbackRef.get());
    }

    @Test
    public void binderDeathIsReportedAsDestroyed() {
        Recorder callback = new Recorder();

        // Binder death is reported with code 8, the same code as a destroyed session, and with no
        // payload.
        callback.binderDied();

        assertEquals(List.of(8), callback.codes);
        assertNull(callback.params.get(0));
    }
}
