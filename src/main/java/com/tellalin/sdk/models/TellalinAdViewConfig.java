/*
 * Holds the app's player and card settings with fixed starting values: skipping, skip
 * confirmation, mute, audio and feedback are all on, defaultSkipTime is 10, and the five texts are
 * empty. Only defaultSkipTime and audioEnabled have setters; every other field keeps its starting
 * value, and its getter returns it as is.
 */
package com.tellalin.sdk.models;

/**
 * Player and card settings set by the app; empty texts fall back to the SDK's own defaults.
 */
public class TellalinAdViewConfig {

    private boolean shouldAllowSkip = true;
    /**
     * The setter stores any int as given, with no range check.
     */
    private int defaultSkipTime = 10;
    private boolean shouldSkipConfirm = true;
    private boolean shouldAllowMute = true;
    private boolean audioEnabled = true;
    private boolean shouldCollectFeedback = true;
    /**
     * The texts start empty rather than null, and nothing here changes them, so their getters
     * never return null.
     */
    private String skipTimerMessage = "";
    private String incentiveMessage = "";
    private String skipConfirmMessage = "";
    private String skipConfirmYesLabel = "";
    private String skipConfirmNoLabel = "";

    public boolean getShouldAllowSkip() {
        return shouldAllowSkip;
    }

    public int getDefaultSkipTime() {
        return defaultSkipTime;
    }

    public void setDefaultSkipTime(int defaultSkipTime) {
        this.defaultSkipTime = defaultSkipTime;
    }

    public boolean getShouldSkipConfirm() {
        return shouldSkipConfirm;
    }

    public boolean getShouldAllowMute() {
        return shouldAllowMute;
    }

    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    public void setAudioEnabled(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
    }

    public boolean getShouldCollectFeedback() {
        return shouldCollectFeedback;
    }

    public String getSkipTimerMessage() {
        return skipTimerMessage;
    }

    public String getIncentiveMessage() {
        return incentiveMessage;
    }

    public String getSkipConfirmMessage() {
        return skipConfirmMessage;
    }

    public String getSkipConfirmYesLabel() {
        return skipConfirmYesLabel;
    }

    public String getSkipConfirmNoLabel() {
        return skipConfirmNoLabel;
    }
}
