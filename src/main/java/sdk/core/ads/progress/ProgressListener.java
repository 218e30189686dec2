package sdk.core.ads.progress;

/**
 * Follows a card's progress (elapsed milliseconds) and can hold its playback
 */
public interface ProgressListener {

    /**
     * Milliseconds since the card started.
     */
    void onProgress(long elapsedMillis);

    /**
     * @return true while the listener keeps the video from resuming
     */
    boolean isBlocking();
}
