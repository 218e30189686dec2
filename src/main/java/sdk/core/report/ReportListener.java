package sdk.core.report;

/**
 * Receives the device activity that AdReporter sees while an ad plays.
 */
public interface ReportListener {
    /** The user is back: playback may go on. */
    void onStartPlaybackTimer();

    /** The reporter has started watching for this listener. */
    void onStartPlayback();

    /** The user has left the device (screen off). */
    void onIdle();
}
