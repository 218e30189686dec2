/*
 * A fixed set of tracking events, each tied to the string key under which its tracker URLs are
 * looked up. The key, not the constant name, is what matches the data.
 */
package sdk.core.ads.event;

/**
 * Tracking events; the key is the name the event's tracker URLs carry in the ad's "tracking" map.
 */
public enum VideoEvent {
    VIDEO_EVENT_IMPRESSION("impression"),
    VIDEO_EVENT_START("start"),
    VIDEO_EVENT_LOADED("loaded"),
    VIDEO_EVENT_CREATIVE_VIEW("creativeView"),
    VIDEO_EVENT_PUBLISHER_VIEWABLE_IMPRESSION("publisherViewableImpression"),
    VIDEO_EVENT_VENDOR_VIEWABLE_IMPRESSION("vendorViewableImpression"),
    VIDEO_EVENT_FIRSTQUARTILE("firstQuartile"),
    VIDEO_EVENT_MIDPOINT("midpoint"),
    VIDEO_EVENT_THIRDQUARTILE("thirdQuartile"),
    VIDEO_EVENT_COMPLETE("complete"),
    VIDEO_EVENT_PROGRESS("progress"),
    VIDEO_EVENT_PAUSE("pause"),
    VIDEO_EVENT_MUTE("mute"),
    VIDEO_EVENT_UNMUTE("unmute"),
    VIDEO_EVENT_SKIP("skip"),
    VIDEO_EVENT_CLOSE("close"),
    VIDEO_EVENT_CLOSE_LINEAR("closeLinear"),
    /**
     * The key "click" does not follow from the constant name, so any lookup must use getKey rather
     * than name().
     */
    VIDEO_EVENT_VIEW_CLICK("click"),
    VIDEO_EVENT_CUSTOM_CLICK("customClick"),
    VIDEO_EVENT_PLAY_BUTTON_CLICK("playButtonClick"),
    VIDEO_EVENT_PLAY_ERROR("playError"),
    VIDEO_EVENT_FILE_ERROR("fileError"),
    VIDEO_EVENT_GRATIFICATION("gratification"),
    VIDEO_EVENT_REPLAY("replay"),
    VIDEO_EVENT_START_CARD_VIEW("startCardView"),
    VIDEO_EVENT_START_CARD_CLICK("startCardClick"),
    VIDEO_EVENT_START_CARD_CLOSE("startCardClose"),
    VIDEO_EVENT_START_CARD_CALENDAR_ADDED("startCardCalendarAdded"),
    VIDEO_EVENT_END_CARD_VIEW("endCardView"),
    VIDEO_EVENT_END_CARD_CLICK("endCardClick"),
    VIDEO_EVENT_END_CARD_CLOSE("endCardClose"),
    VIDEO_EVENT_END_CARD_CALENDAR_ADDED("endCardCalendarAdded"),
    VIDEO_EVENT_END_CARD_FETCH("endCardFetch"),
    CPI_FILTER("cpiFilter");

    /**
     * Set once by the constructor. All 34 keys are distinct, so a key maps back to exactly one
     * constant.
     */
    private final String key;

    VideoEvent(String key) {
        this.key = key;
    }

    /**
     * Returns the exact camelCase key, for example "firstQuartile" for VIDEO_EVENT_FIRSTQUARTILE.
     */
    public String getKey() {
        return key;
    }
}
