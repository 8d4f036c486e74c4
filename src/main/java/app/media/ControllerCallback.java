/*
 * Base for a media controller callback whose subclasses receive events through handleEvent, each
 * tagged with a numeric code and an optional payload. The constructor creates one adapter
 * depending on API level: from API 21 an Api21CallbackAdapter wrapped in a CallbackProxy, below it
 * a LegacyCallbackAdapter. Both adapters hold the callback through a WeakReference, so they do not
 * keep it alive. The legacy adapter drops a notification once the callback has been collected. The
 * on... methods here are empty hooks.
 */
package app.media;

import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.ParcelableVolumeInfo;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class ControllerCallback implements IBinder.DeathRecipient {
    public ControllerStub callbackImpl;
    public CallbackProxy<ControllerCallback.Api21CallbackAdapter> callbackProxy;

    /**
     * callbackImpl is assigned only below API 21, and callbackProxy from API 21 on.
     */
    public ControllerCallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ControllerCallback.Api21CallbackAdapter adapterApi21 = new ControllerCallback.Api21CallbackAdapter(this);
            this.callbackProxy = new CallbackProxy<>(adapterApi21);
        } else {
            this.callbackImpl = new ControllerCallback.LegacyCallbackAdapter(this);
        }
    }

    /**
     * Does nothing by default; every call shown passes null extras.
     */
    public void handleEvent(int variantCode, Object param, Bundle extras) {
    }

    public void onSessionReady() {
    }

    public void onSessionDestroyed() {
    }

    public void onExtrasChanged() {
    }

    public void onAudioInfoChanged() {
    }

    public void onQueueChanged() {
    }

    public void onQueueTitleChanged() {
    }

    public void onPlaybackStateChanged() {
    }

    public void onMetadataChanged() {
    }

    @Override
    public void binderDied() {
        // Sends code 8, the same code the legacy adapter sends for a destroyed session.
        this.handleEvent(8, null, null);
    }

    public static class Api21CallbackAdapter implements BinderCallback {
        public final WeakReference<ControllerCallback> callbackRef;

        public Api21CallbackAdapter(ControllerCallback callback) {
            this.callbackRef = new WeakReference<>(callback);
        }
    }

    /**
     * Maps legacy notifications to codes: metadata 3, audio info 4, queue 5, queue title 6, extras
     * 7, destroyed 8. The payload is the notification's argument.
     */
    public static class LegacyCallbackAdapter extends ControllerStub.ListenerBase {
        public final WeakReference<ControllerCallback> callbackRef;

        public LegacyCallbackAdapter(ControllerCallback callback) {
            this.callbackRef = new WeakReference<>(callback);
        }

        @Override
        public void notifySessionDestroyed() {
            ControllerCallback callback = this.callbackRef.get();
            if (callback != null) {
                callback.handleEvent(8, null, null);
            }

        }

        @Override
        public void notifyExtrasChanged(Bundle extras) {
            ControllerCallback callback = this.callbackRef.get();
            if (callback != null) {
                callback.handleEvent(7, extras, null);
            }

        }

        @Override
        public void notifyMetadataChanged(MediaMetadataCompat metadata) {
            ControllerCallback callback = this.callbackRef.get();
            if (callback != null) {
                callback.handleEvent(3, metadata, null);
            }

        }

        @Override
        public void notifyAudioInfoChanged(ParcelableVolumeInfo info) {
            ControllerCallback callback = this.callbackRef.get();
            if (callback != null) {
                PlaybackInfo volumeType = null;
                if (info != null) {
                    // Repacks the volume fields into a PlaybackInfo; a null info sends code 4 with
                    // a null payload.
                    volumeType = new PlaybackInfo(info.volumeType, info.audioStream, info.controlType, info.maxVolume, info.currentVolume);
                }

                callback.handleEvent(4, volumeType, null);
            }

        }

        @Override
        public void notifyQueueTitleChanged(CharSequence title) {
            ControllerCallback callback = this.callbackRef.get();
            if (callback != null) {
                callback.handleEvent(6, title, null);
            }

        }

        @Override
        public void notifyQueueChanged(List<MediaSessionCompat.QueueItem> queue) {
            ControllerCallback callback = this.callbackRef.get();
            if (callback != null) {
                callback.handleEvent(5, queue, null);
            }

        }
    }
}
