package app.ads.moat;

/**
 * Video events reported to the viewability tracker.
 */
public enum AdEvent {
    AD_EVT_START,
    AD_EVT_PLAYING,
    AD_EVT_PAUSED,
    AD_EVT_STOPPED,
    AD_EVT_SKIPPED,
    /**
     * The progress events follow playback: 25%, 50% and 75% of the duration, then COMPLETE.
     */
    AD_EVT_FIRST_QUARTILE,
    AD_EVT_MID_POINT,
    AD_EVT_THIRD_QUARTILE,
    AD_EVT_COMPLETE
}
