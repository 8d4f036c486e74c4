/*
 * Declares the six session events a controller callback is told about: session end, extras,
 * metadata, volume info, queue title and queue. ListenerBase implements the interface but defines
 * none of the six methods, so a concrete subclass must supply all of them.
 */
package app.media;

import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.ParcelableVolumeInfo;

import java.util.List;

/**
 * The notifications a media session sends to a controller's callback.
 */
public interface ControllerStub {
    void notifySessionDestroyed();

    void notifyExtrasChanged(Bundle extras);

    void notifyMetadataChanged(MediaMetadataCompat metadata);

    void notifyAudioInfoChanged(ParcelableVolumeInfo info);

    void notifyQueueTitleChanged(CharSequence title);

    void notifyQueueChanged(List<MediaSessionCompat.QueueItem> queue);

    abstract class ListenerBase implements ControllerStub {
    }
}
