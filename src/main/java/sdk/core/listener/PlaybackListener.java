package sdk.core.listener;

import android.media.MediaPlayer;

/**
 * What the video player view reports to its presenter
 */
public interface PlaybackListener {

    void onPrepared(MediaPlayer mp);

    void onError(String error);

    void onVideoComplete();

    /**
     * @param percent below 100 while playback waits for data, 100 once the video is fully buffered
     */
    void onBufferingUpdate(int percent);

    void onInfo(int what);

    void onAudioStateChanged(boolean audioEnabled);

    /**
     * Playback went on after a pause
     */
    void onVideoResumed();

    /**
     * Reported on pause; playback going on afterwards comes as onVideoResumed.
     */
    void onVideoPaused();

    /**
     * Playback has (re)started: the presenter starts its progress timer for the time left
     */
    void onPlaybackStarted();
}
