/*
 * Bundles five volume numbers as one immutable value. The legacy adapter in the callback tests
 * builds it from a ParcelableVolumeInfo, copying the five numbers in constructor order.
 */
package app.media;

/**
 * The volume state of a media session, as the session reports it.
 */
public final class PlaybackInfo {
    public final int volumeType;
    public final int audioStream;
    public final int controlType;
    public final int maxVolume;
    public final int currentVolume;

    public PlaybackInfo(int volumeType, int audioStream, int controlType, int maxVolume, int currentVolume) {
        this.volumeType = volumeType;
        this.audioStream = audioStream;
        this.controlType = controlType;
        this.maxVolume = maxVolume;
        this.currentVolume = currentVolume;
    }
}
