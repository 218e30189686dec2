package sdk.core.ads.data.model;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.ads.moat.AdTrackingInfo;
import app.ads.omid.VerificationVendor;
import app.ads.sdk.model.ad.AdDataHolder;
import app.net.util.MacroUtils;
import sdk.core.model.CompanionAd;
import sdk.core.tracking.TrackingUrl;
import sdk.core.util.ConfigStore;

/**
 * An ad as served by the ad server (see CampaignFactory): a video, an MRAID or VPAID creative, or
 * cards only, with its trackers and reward settings. Cards are looked up by position: 1 is the
 * start card, 2 the end card.
 */
public class AdCampaign extends AdDataHolder {

    /**
     * Built from "replay_mode": "video" or "end_card"; any other value leaves no replay.
     */
    public enum ReplayMode {
        REPLAY_MODE_END_CARD,
        REPLAY_MODE_VIDEO
    }

    /**
     * Set when a replay relaunches the ad, so the card trackers do not fire again
     */
    public boolean suppressed = false;
    /**
     * Set once the video stops counting (replay or hand-off to the full-screen activity)
     */
    public boolean finished = false;
    /**
     * Set when viewability tracking should no longer start for this ad
     */
    public boolean ended = false;
    /**
     * Set when the viewer skips the video.
     */
    public boolean userSkipped = false;

    private final String networkKey;
    private final String campaignId;
    private final String creativeId;
    private final String adId;
    private final String offerId;
    private final String requestId;
    private final String impressionId;

    private final String videoUrl;
    private final int duration;
    private int skipOffset;
    private final int skipDelay;
    private final String rewardRule;
    private final int rewardTime;
    private final double vc;
    private final String clickThroughUrl;
    private final String overlayImageUrl;
    private final String overlayTitle;
    private final int overlayDelay;
    private final String recordingMode;
    private final ReplayMode replayMode;
    private final boolean demo;

    private final String mraidPayload;
    private final String vpaidPayload;
    private final String baseUrl;
    private final String placement;
    private final boolean scrollEnabled;
    private final boolean zoomEnabled;
    private final boolean javaScriptWindows;
    private final boolean userGestureForMedia;
    private final boolean requestPermissions;

    private final String installPackage;
    private final boolean storeResponse;
    private final AdTrackingInfo nielsenData;

    /**
     * Kept in response order; getCard returns the first match, so a second card at the same
     * position is never found.
     */
    private final List<AdCard> cards = new ArrayList<>();
    private final List<CompanionAd> companions = new ArrayList<>();
    private final List<VerificationVendor> verificationScripts = new ArrayList<>();
    /**
     * Tracker URLs by event name; VideoEvent keys are the names looked up here.
     */
    private final Map<String, List<TrackingUrl>> trackingUrls;

    /**
     * Starts false; only setGratified changes it.
     */
    private boolean gratified = false;
    private String playbackStatus = "";
    /**
     * Starts empty and is set only through setRawResponse.
     */
    private String rawResponse = "";

    /**
     * @param ad         the "ad" object of the ad response
     * @param networkKey key of the network that served it (names its cached files)
     */
    public AdCampaign(JSONObject ad, String networkKey) {
        // Every field is optional: optString gives "" for a missing key, optInt 0 and optBoolean
        // false.
        this.networkKey = networkKey;
        campaignId = ad.optString("campaign_id");
        creativeId = ad.optString("creative_id");
        adId = ad.optString("ad_id");
        offerId = ad.optString("offer_id");
        requestId = ad.optString("request_id");
        impressionId = ad.optString("impression_id");

        videoUrl = ad.optString("video_url");
        duration = ad.optInt("duration");
        skipOffset = ad.optInt("skip_offset");
        skipDelay = ad.optInt("skip_delay");
        rewardRule = ad.optString("reward_rule");
        rewardTime = ad.optInt("reward_time");
        // A missing or non-numeric "vc" gives 0, i.e. no reward.
        vc = ad.optDouble("vc", 0);
        clickThroughUrl = ad.optString("click_url");
        overlayImageUrl = ad.optString("overlay_image_url");
        overlayTitle = ad.optString("overlay_title");
        overlayDelay = ad.optInt("overlay_delay");
        // A missing mode means "0", no idle recording.
        recordingMode = ad.optString("recording_mode", "0");
        String replay = ad.optString("replay_mode");
        // A missing or unknown value leaves replayMode null, which means no replay.
        replayMode = "video".equals(replay) ? ReplayMode.REPLAY_MODE_VIDEO
                : "end_card".equals(replay) ? ReplayMode.REPLAY_MODE_END_CARD : null;
        demo = ad.optBoolean("demo");

        mraidPayload = ad.optString("mraid_payload");
        vpaidPayload = ad.optString("vpaid_payload");
        baseUrl = ad.optString("base_url");
        placement = ad.optString("placement");
        scrollEnabled = ad.optBoolean("scroll_enabled");
        zoomEnabled = ad.optBoolean("zoom_enabled");
        javaScriptWindows = ad.optBoolean("js_windows");
        userGestureForMedia = ad.optBoolean("user_gesture_media");
        requestPermissions = ad.optBoolean("request_permissions");

        installPackage = ad.optString("install_package");
        storeResponse = ad.optBoolean("store_response");

        // Without a "nielsen" object nielsenData stays null, so callers must check for it.
        JSONObject nielsen = ad.optJSONObject("nielsen");
        if (nielsen != null) {
            nielsenData = new AdTrackingInfo();
            nielsenData.setMoatPartnerId(nielsen.optString("moat_partner_id"));
            nielsenData.setPlacementId(nielsen.optString("placement_id"));
            nielsenData.setCreativeId(nielsen.optString("creative_id"));
            nielsenData.setAdvertiserId(nielsen.optString("advertiser_id"));
            nielsenData.setCampaignId(nielsen.optString("campaign_id"));
            nielsenData.setZoneId(nielsen.optString("zone_id"));
        } else {
            nielsenData = null;
        }

        JSONArray array = ad.optJSONArray("cards");
        // A missing array leaves the list empty rather than null.
        for (int i = 0; array != null && i < array.length(); i++) {
            cards.add(new AdCard(array.optJSONObject(i)));
        }
        array = ad.optJSONArray("companions");
        for (int i = 0; array != null && i < array.length(); i++) {
            companions.add(new CompanionAd(array.optJSONObject(i)));
        }
        array = ad.optJSONArray("verifications");
        for (int i = 0; array != null && i < array.length(); i++) {
            verificationScripts.add(new VerificationVendor(array.optJSONObject(i)));
        }
        // Tracker lists by event name for the ad itself; each card keeps its own map.
        trackingUrls = TrackingUrl.parseMap(ad.optJSONObject("tracking"));
    }

    /**
     * The card at the position (1 start, 2 end), or null
     */
    public AdCard getCard(int position) {
        // Linear scan; ads carry at most a start card and an end card.
        for (AdCard card : cards) {
            if (card.getPosition() == position) {
                return card;
            }
        }
        return null;
    }

    public int getCardCount() {
        return cards.size();
    }

    public Map<String, List<TrackingUrl>> getTrackingUrls() {
        return trackingUrls;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public String getAdId() {
        return adId;
    }

    public String getOfferId() {
        return offerId;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getImpressionId() {
        return impressionId;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * The media file a VAST [ASSETURI] macro stands for
     */
    public String getAssetUri() {
        return videoUrl;
    }

    /**
     * Path of the cached video file of the network (whether or not it exists)
     */
    public String getLocalVideoPath(Context context, String networkKey) {
        // Uses the networkKey argument, not the one the ad was built with, so it can point into
        // another network's cache.
        return ConfigStore.getCachedFile(context, videoUrl, networkKey).getAbsolutePath();
    }

    /**
     * Path of the cached video, or "" if the ad has no video or it is not cached
     */
    public String getMediaPath(Context context) {
        // optString never returns null, so an ad without a video has "" here.
        if (videoUrl.isEmpty()) {
            return "";
        }
        File file = ConfigStore.getCachedFile(context, videoUrl, networkKey);
        return file.exists() ? file.getAbsolutePath() : "";
    }

    /**
     * Video length in seconds
     */
    public int getDuration() {
        return duration;
    }

    /**
     * Seconds after which the video can be skipped: -1 never, 0 the configured default
     */
    public int getSkipOffset() {
        return skipOffset;
    }

    /**
     * The only field besides the state flags that can change after parsing.
     */
    public void setSkipOffset(int skipOffset) {
        this.skipOffset = skipOffset;
    }

    /**
     * Seconds before a rewarded interstitial can be closed
     */
    public int getSkipDelay() {
        return skipDelay;
    }

    public String getRewardRule() {
        return rewardRule;
    }

    /**
     * Seconds of video to watch for the reward; 0 means the whole video
     */
    public int getRewardTime() {
        return rewardTime;
    }

    /**
     * The reward (virtual currency) the ad grants
     */
    public double getVc() {
        return vc;
    }

    public boolean isGratified() {
        return gratified;
    }

    public void setGratified(boolean gratified) {
        this.gratified = gratified;
    }

    public String getClickThroughUrl() {
        return clickThroughUrl;
    }

    public List<CompanionAd> getCompanions() {
        return companions;
    }

    public String getOverlayImageUrl() {
        return overlayImageUrl;
    }

    public String getOverlayTitle() {
        return overlayTitle;
    }

    public int getOverlayDelay() {
        return overlayDelay;
    }

    /**
     * "0" no idle recording, "1" record idle time, "2" record it and pause while idle
     */
    public String getRecordingMode() {
        return recordingMode;
    }

    /**
     * How the ad offers a replay, or null for none
     */
    public ReplayMode getReplayMode() {
        return replayMode;
    }

    public boolean isDemo() {
        return demo;
    }

    public void setPlaybackStatus(String playbackStatus) {
        this.playbackStatus = playbackStatus;
    }

    public AdTrackingInfo getNielsenData() {
        return nielsenData;
    }

    public List<VerificationVendor> getVerificationScripts() {
        return verificationScripts;
    }

    /**
     * The MRAID creative with its macros filled in, or "" if the ad has none
     */
    public String getMraidPayload(Context context) {
        return fillMacros(mraidPayload, context);
    }

    /**
     * The VPAID creative with its macros filled in, or "" if the ad has none
     */
    public String getVpaidPayload(Context context) {
        return fillMacros(vpaidPayload, context);
    }

    private String fillMacros(String payload, Context context) {
        // Skips macro replacement for ads without this creative.
        if (payload.isEmpty()) {
            return "";
        }
        // No ad-specific values are passed; only what replaceMacros fills from the context.
        return MacroUtils.replaceMacros(payload, context, Collections.<String, String>emptyMap());
    }

    /**
     * Base URL of the MRAID or VPAID creative
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Base URL of the card pages
     */
    public String getPlacement() {
        return placement;
    }

    public boolean isScrollEnabled() {
        return scrollEnabled;
    }

    public boolean isZoomEnabled() {
        return zoomEnabled;
    }

    public boolean allowsJavaScriptWindows() {
        return javaScriptWindows;
    }

    public boolean requiresUserGestureForMedia() {
        return userGestureForMedia;
    }

    public boolean shouldRequestPermissions() {
        return requestPermissions;
    }

    /**
     * Package of the app an install (CPI) ad promotes; empty for other ads
     */
    public String getInstallPackage() {
        return installPackage;
    }

    public boolean shouldStoreResponse() {
        return storeResponse;
    }

    public void setRawResponse(String rawResponse) {
        this.rawResponse = rawResponse;
    }
}
