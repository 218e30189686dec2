/*
 * Loads and shows AdMob rewarded videos, serving one AdConfig at a time through currentConfig.
 * Loaded ads are kept per ad unit in videoAds, and a finished flag lets only the first outcome
 * reach the shared callback. cacheVideoAd takes the rewarded-video instance from MobileAds and
 * loads it with the resolved unit and request. A VideoListener stores the ad on load and forwards
 * display and reward events. On close, the listener removes the ad, clears the claim and reports
 * the finished campaign with whether the video completed. showVideoAd and isVideoAvailable read
 * the same map.
 */
package app.ads.loader;

import sdk.core.AdManager;
import app.ads.core.callback.ErrorCallback;
import app.net.task.ResultCallback;
import app.ads.core.config.Campaign;
import app.net.log.Logger;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.tellalin.sdk.AdConfig;

import java.util.HashMap;
import java.util.Map;

public class VideoCache extends AdCacheBase {


    /**
     * Keyed by resolved unit; each value is the instance MobileAds returned for the context passed
     * to cacheVideoAd.
     */
    public Map<String, RewardedVideoAd> videoAds = new HashMap<>();
    public static final String TAG = "a.a.a.d";

    /**
     * Set false once a load is issued and true on timeout, failure, load, close or a thrown error;
     * listener handlers check it before reporting.
     */
    public boolean finished;
    public ResultCallback<Double, String> callback;
    public AdConfig currentConfig = null;

    public VideoCache(Campaign sdkConfig, String testDeviceIds) {
        this.sdkConfig = sdkConfig;
        this.testDeviceIds = testDeviceIds;
    }


    /**
     * Releases the claim. A video that loads later is still stored by the listener; only the
     * callback is skipped.
     */
    public void onFetchTimeout() {
        this.finished = true;
        this.currentConfig = null;
        Logger.warn(TAG + " Time Out In Fetching Ad");
    }

    public final void notifyUnavailable(ErrorCallback<String> errorCallback) {
        this.currentConfig = null;
        errorCallback.onFailure("Ad Not Available !");
    }

    public void showVideoAd(final AdConfig adConfig, ErrorCallback<String> errorCallback) {
        Logger.debug(TAG + " show Video ad called !");
        String admobIDs = "";
        try {
            admobIDs = this.resolveScreenId(adConfig);
            // An empty unit also clears the claim through notifyUnavailable.
            if (TextUtils.isEmpty(admobIDs)) {
                videoAds.remove(admobIDs);
                this.notifyUnavailable(errorCallback);
            } else if (this.currentConfig != null && !adConfig.equals(this.currentConfig)) {
                errorCallback.onFailure("Fetch Ad Failed. Wrong AdConfig.");
            } else {
                if (this.currentConfig == null) {
                    this.currentConfig = adConfig.clone();
                }
                final RewardedVideoAd rewardedAd = videoAds.get(admobIDs);
                // Showing does not remove the entry; the listener's close handler removes it.
                if (rewardedAd != null && rewardedAd.isLoaded()) {
                    rewardedAd.show();
                } else {
                    Logger.debug(TAG + " No Ad is currently available !");
                    videoAds.remove(admobIDs);
                    this.notifyUnavailable(errorCallback);
                }
            }
        } catch (Throwable th) {
            // Any exception drops the entry and clears the claim; admobIDs is empty if resolution
            // itself threw.
            videoAds.remove(admobIDs);
            this.notifyUnavailable(errorCallback);
        }
    }

    public void cacheVideoAd(final AdConfig config, ResultCallback<Double, String> callback, Context activity) {
        Logger.debug(TAG + " cache Ad called !");
        VideoListener videoListener = new VideoListener(config);
        try {
            String admobIDs = this.resolveScreenId(config);
            if (TextUtils.isEmpty(admobIDs)) {
                callback.onFailure("Ad Caching Failed");
                return;
            } else {
                if (this.currentConfig != null && !config.equals(this.currentConfig)) {
                    callback.onFailure("Fetch Ad Failed. Wrong AdConfig.");
                    return;
                } else {
                    if (this.currentConfig == null) {
                        this.currentConfig = config.clone();
                    }
                    // A loaded stored video reports success with 0 right away; finished and the
                    // callback field stay as they were.
                    final RewardedVideoAd storedAd = videoAds.get(this.resolveScreenId(config));
                    if (storedAd != null && storedAd.isLoaded()) {
                        callback.onSuccess(0D);
                        return;
                    }
                    this.callback = callback;
                    // This instance enters videoAds only when the load handler runs, so a failed
                    // load leaves the map unchanged.
                    final RewardedVideoAd rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
                    videoListener.setAdUnitId(admobIDs);
                    videoListener.setRewardedAd(rewardedVideoAd);
                    AdRequest.Builder builder = new AdRequest.Builder();
                    this.addTestDevices(builder);
                    this.applyPrivacyExtras(builder);
                    // finished is reset after loadAd, and the listener is attached last. If loadAd
                    // throws, the catch clears the claim, sets finished and reports failure.
                    rewardedVideoAd.loadAd(admobIDs, builder.build());
                    this.finished = false;
                    rewardedVideoAd.setRewardedVideoAdListener(videoListener);
                }
            }


        } catch (Throwable th) {
            this.currentConfig = null;
            this.finished = true;
            Logger.error(TAG + " Cache Ad Failed", th);
            callback.onFailure("Ad Caching Failed");
        }
    }

    /**
     * Only reads state: unlike the show and cache paths, it never claims currentConfig, and any
     * exception yields false.
     */
    public boolean isVideoAvailable(AdConfig adConfig) {
        try {
            if (!TextUtils.isEmpty(this.resolveScreenId(adConfig)) && this.currentConfig != null && !adConfig.equals(this.currentConfig)) {
                Logger.debug(TAG + " Fetch Ad Failed. Wrong AdConfig.");
                return false;
            } else {
                RewardedVideoAd rewardedVideoAd = videoAds.get(this.resolveScreenId(adConfig));
                if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
                    Logger.debug(TAG + " ad is available and ready !!");
                    return true;
                }
            }
        } catch (Throwable th) {
            Logger.error(TAG + " Failed to find availability", th);
        }
        return false;
    }


    /**
     * One instance per cacheVideoAd call. rewarded starts false, is set by the completion handler,
     * and is passed to onCampaignFinished when the ad closes.
     */
    public class VideoListener implements RewardedVideoAdListener {

        public final AdConfig adConfig;
        public RewardedVideoAd rewardedAd = null;
        public String adUnitId = "";
        public boolean rewarded = false;

        public VideoListener(AdConfig config) {
            this.adConfig = config;
        }

        @Override
        public void a1() {
            Logger.debug(TAG + " onAdLoadSucceeded !");
            // The video is stored before the finished check, so a video loading after a timeout
            // stays showable; only the report is skipped.
            videoAds.put(adUnitId, rewardedAd);
            if (!finished) {
                finished = true;
                callback.onSuccess(0D);
            }
        }

        @Override
        public void onRewarded(RewardItem rewardItem) {
            // Reward events are forwarded only for configs flagged isRewarded, passing the value
            // from rewardItem.s() unchanged.
            if (this.adConfig.isRewarded) {
                AdManager.getInstance().getDelegateDispatcher().onAdGratified(adConfig, sdkConfig, rewardItem.s());
            }
        }

        @Override
        public void U0() {
            Logger.debug(TAG + " onAdOpened !");
            AdManager.getInstance().getDelegateDispatcher().onAdDisplayed(adConfig, sdkConfig);
        }

        @Override
        public void H() {

        }

        public void setRewardedAd(RewardedVideoAd rewardedAd) {
            this.rewardedAd = rewardedAd;
        }

        @Override
        public void T0() {
            Logger.debug(TAG + " onAdClosed !");
            // Closing removes the stored video, releases the claim and marks finished, so a later
            // load or failure is not reported.
            videoAds.remove(adUnitId);
            currentConfig = null;
            finished = true;
            AdManager.getInstance().onCampaignFinished(adConfig, sdkConfig, rewarded);
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            // The claim is cleared and failure reported only when this is the first outcome; after
            // a timeout the claim is already cleared.
            if (!finished) {
                currentConfig = null;
                finished = true;
                callback.onFailure("Ad Load Failed ! " + errorCode);
            }
        }

        @Override
        public void u0() {

        }

        public void setAdUnitId(String unitId) {
            this.adUnitId = unitId;
        }

        @Override
        public void onRewardedVideoCompleted() {
            // Only records completion; the flag reaches onCampaignFinished when the ad closes.
            rewarded = true;
        }
    }
}
