/*
 * Keeps AdMob interstitials loaded per ad unit and shows them on demand, serving one AdConfig at a
 * time. The first cache or show call claims currentConfig, and calls for a different config are
 * refused until the claim is cleared by a failed load, a timeout, an empty show or a closed ad.
 * cacheInterstitial starts a load on the UI thread. An InterstitialListener then stores the ad in
 * the interstitials map and reports through the shared callback, with finished letting only the
 * first of load, failure or timeout be reported. isAdAvailable and showInterstitial read the same
 * map, and closing an ad removes its entry and tells AdManager the campaign finished.
 */
package app.ads.loader;

import sdk.core.AdManager;
import app.ads.core.callback.ErrorCallback;
import app.net.task.ResultCallback;
import app.ads.core.config.Campaign;
import app.net.log.Logger;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.tellalin.sdk.AdConfig;

import java.util.HashMap;
import java.util.Map;

public class InterstitialCache extends AdCacheBase {

    /**
     * Keyed by the resolved ad unit string rather than by AdConfig, so configs that map to the
     * same unit share one stored ad.
     */
    public Map<String, InterstitialAd> interstitials = new HashMap<>();

    public static final String TAG = "a.a.a.b";
    public ResultCallback<Double, String> callback;
    public boolean finished;
    /**
     * A clone is stored, so later changes to the caller's object do not affect the equals
     * comparison.
     */
    public AdConfig currentConfig = null;

    public InterstitialCache(Campaign sdkConfig, String testDeviceIds) {
        this.sdkConfig = sdkConfig;
        this.testDeviceIds = testDeviceIds;
    }

    /**
     * Clearing currentConfig frees the cache for another config. A late load still lands in the
     * map, because the listener stores the ad before it checks finished.
     */
    public void onFetchTimeout() {
        this.finished = true;
        this.currentConfig = null;
        Logger.warn(TAG + " Time Out In Fetching Ad");
    }

    public void showInterstitial(final AdConfig adConfig, ErrorCallback<String> errorCallback) {
        Logger.debug(TAG + " show Interstitial called !");
        String admobIDs = "";
        try {
            admobIDs = this.resolveScreenId(adConfig);
            if (TextUtils.isEmpty(admobIDs)) {
                interstitials.remove(admobIDs);
                errorCallback.onFailure("Ad Not Available !");
            } else if (this.currentConfig != null && !adConfig.equals(this.currentConfig)) {
                errorCallback.onFailure("Fetch Ad Failed. Wrong AdConfig.");
            } else {
                if (this.currentConfig == null) {
                    this.currentConfig = adConfig.clone();
                }
                final InterstitialAd interstitialAd = interstitials.get(admobIDs);
                // A missing ad, or one failing the b() check, has its entry dropped and the claim
                // cleared, so the next cache call can start over.
                if (interstitialAd != null && interstitialAd.b()) {
                    interstitialAd.show();
                } else {
                    Logger.debug(TAG + " No Ad is currently available !");
                    interstitials.remove(admobIDs);
                    this.notifyUnavailable("Ad Not Available !", errorCallback);
                }
            }
        } catch (Throwable th) {
            // Any exception, including one from show, drops the entry and clears the claim;
            // admobIDs is still empty if resolveScreenId itself threw.
            interstitials.remove(admobIDs);
            this.notifyUnavailable("Ad Not Available !", errorCallback);
        }
    }

    public void cacheInterstitial(final AdConfig config, ResultCallback<Double, String> callback, Context activity) {
        Logger.debug(TAG + " cache Ad called !");
        final InterstitialListener listener = new InterstitialListener(config);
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
                    InterstitialAd ad = interstitials.get(resolveScreenId(config));
                    // A ready stored ad reports success at once with 0, the same value the
                    // listener reports, and leaves finished and the callback field unchanged.
                    if (ad != null && ad.b()) {
                        callback.onSuccess(0D);
                        return;
                    }
                    this.callback = callback;
                    final InterstitialAd interstitial = new InterstitialAd(activity);
                    interstitial.setAdUnitId(admobIDs);
                    listener.setAdUnitId(admobIDs);
                    // The context must be an Activity: the cast below throws otherwise, and the
                    // catch then clears the claim and reports failure.
                    listener.setInterstitial(interstitial);
                    // The request is built and loaded on the UI thread
                    ((Activity) activity).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AdRequest.Builder builder = new AdRequest.Builder();
                            addTestDevices(builder);
                            applyPrivacyExtras(builder);
                            interstitial.loadAd(builder.build());
                            interstitial.setAdListener(listener);
                        }
                    });
                    // finished is reset after the load is posted; if any earlier step throws, the
                    // catch sets it back to true.
                    this.finished = false;
                }
            }
        } catch (Throwable th) {
            this.finished = true;
            this.currentConfig = null;
            Logger.error(TAG + " Cache Ad failed", th);
            callback.onFailure("Ad Caching Failed");
        }
    }

    /**
     * The claim is cleared before reporting, so the caller can retry with any config.
     */
    public final void notifyUnavailable(String msg, ErrorCallback<String> errorCallback) {
        this.currentConfig = null;
        errorCallback.onFailure(msg);
    }

    public boolean isAdAvailable(AdConfig adConfig) {
        try {
            // The wrong-config check applies only when a unit resolves. Unlike the show and cache
            // paths, this check never claims currentConfig, and any exception yields false.
            if (!TextUtils.isEmpty(this.resolveScreenId(adConfig)) && this.currentConfig != null && !adConfig.equals(this.currentConfig)) {
                Logger.debug(TAG + " Fetch Ad Failed. Wrong AdConfig.");
                return false;
            } else {
                final InterstitialAd interstitialAd = interstitials.get(resolveScreenId(adConfig));
                if (interstitialAd != null && interstitialAd.b()) {
                    Logger.debug(TAG + " ad is available and ready !");
                    return true;
                }
            }
        } catch (Throwable th) {
            Logger.error(TAG + " Failed to find availability", th);
        }
        return false;
    }


    /**
     * One instance per cacheInterstitial call; adUnitId and interstitial are set before the load
     * so the ad can be stored under its unit.
     */
    public class InterstitialListener extends AdListener {

        public AdConfig adConfig;
        public InterstitialAd interstitial = null;
        public String adUnitId = "";

        public InterstitialListener(AdConfig config) {
            this.adConfig = config;
        }

        @Override
        public void f() {
            Logger.debug(TAG + " onAdClosed !");
            // Removes the shown ad by unit, reports the finished campaign with true, and releases
            // the claim so another config can cache.
            interstitials.remove(adUnitId);
            AdManager.getInstance().onCampaignFinished(adConfig, sdkConfig, true);
            currentConfig = null;
        }

        @Override
        public void k() {
            Logger.debug(TAG + " onAdLoadSucceeded !");
            // The ad is stored even when finished is already true, so an ad loading after a
            // timeout can still be shown later; only the callback is skipped.
            interstitials.put(adUnitId, interstitial);
            if (!finished) {
                finished = true;
                callback.onSuccess(0D);
            }
        }

        public void setInterstitial(InterstitialAd interstitial) {
            this.interstitial = interstitial;
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // The claim is cleared only when this failure is the first outcome; a timeout has
            // already cleared it in the other case.
            if (!finished) {
                finished = true;
                callback.onFailure("Ad Load Failed ! " + errorCode);
                currentConfig = null;
            }
        }

        @Override
        public void j() {

        }

        @Override
        public void l() {
            Logger.debug(TAG + " onAdOpened !");
            // The display event carries this listener's own config, not currentConfig.
            AdManager.getInstance().getDelegateDispatcher().onAdDisplayed(adConfig, sdkConfig);
        }

        public void setAdUnitId(String unitId) {
            this.adUnitId = unitId;
        }
    }

}
