/*
 * Routes AdMob caching, showing and availability checks by ad format to one of three loader caches
 * built per network entry, and loads banners through the banner cache. The constructor reads
 * "test_devices" from the entry's extras and gives the same string to all three caches.
 * Full-screen calls are split on config.adFormat: INTERSTITIAL goes to InterstitialCache and any
 * other format to VideoCache, so cacheAd, showAd and isAdAvailable pick the same cache for one
 * config. Each load prefers the app's current activity over the context it was given.
 */
package com.tellalin.sdk.adnetworks;

import app.ads.core.banner.BannerContainer;
import app.ads.core.callback.ErrorCallback;
import app.ads.core.config.Campaign;
import app.ads.loader.BannerCache;
import app.ads.loader.InterstitialCache;
import app.ads.loader.VideoCache;
import app.net.task.ResultCallback;
import sdk.core.ads.data.model.AdCampaign;

import android.app.Activity;
import android.content.Context;

import com.tellalin.TellalinAds;
import com.tellalin.sdk.AdConfig;

/**
 * AdMob as a network of the SDK ("network":"AdMob"): interstitial configs go to InterstitialCache,
 * other full-screen configs to VideoCache, banners to BannerCache.
 */
public class AdMobNetwork extends AdNetwork {

    private final VideoCache videoCache;
    private final InterstitialCache interstitialCache;
    private final BannerCache bannerCache;

    public AdMobNetwork(Campaign networkInfo) {
        super(networkInfo);
        // A missing "test_devices" entry becomes an empty string, so the caches never get null
        // here; any other object is passed on as its toString().
        Object devices = networkInfo.getExtras().get("test_devices");
        String testDevices = devices != null ? devices.toString() : "";
        videoCache = new VideoCache(networkInfo, testDevices);
        interstitialCache = new InterstitialCache(networkInfo, testDevices);
        bannerCache = new BannerCache(networkInfo, testDevices);
    }

    /**
     * AdMob loads need the app's activity; the given context is used when it is gone.
     */
    private static Context activityOr(Context context) {
        Activity activity = TellalinAds.getActivity();
        return activity != null ? activity : context;
    }

    @Override
    public boolean supports(AdConfig config) {
        // Both checks must pass: the config must be full screen, and the entry's own ad unit check
        // must accept it.
        return config.isFullScreen && super.supports(config);
    }

    @Override
    public void cacheAd(Context context, AdConfig config, ResultCallback<Double, String> callback) {
        // The same format test appears in showAd and isAdAvailable; changing it in one place only
        // would make them ask a cache that never loaded the ad.
        if (config.adFormat == AdFormat.INTERSTITIAL)
            interstitialCache.cacheInterstitial(config, callback, activityOr(context));
        else
            videoCache.cacheVideoAd(config, callback, activityOr(context));
    }

    @Override
    public void showAd(Context context, AdConfig config, ErrorCallback<String> callback) {
        // No context is passed on here; each cache shows what it loaded in cacheAd.
        if (config.adFormat == AdFormat.INTERSTITIAL)
            interstitialCache.showInterstitial(config, callback);
        else
            videoCache.showVideoAd(config, callback);
    }

    @Override
    public boolean isAdAvailable(AdConfig config) {
        if (config.adFormat == AdFormat.INTERSTITIAL)
            return interstitialCache.isAdAvailable(config);
        return videoCache.isVideoAvailable(config);
    }

    /**
     * AdMob ads are consumed when they close; nothing is kept per config.
     */
    @Override
    public void releaseAd(AdConfig config) {
    }

    @Override
    public void loadBanner(Context context, AdConfig config, BannerContainer container, ResultCallback<AdCampaign, String> callback) {
        // Banner loads also prefer the current activity, and the cache gets the config, container
        // and callback as given.
        bannerCache.cacheAd(config, container, callback, activityOr(context));
    }

    @Override
    public void destroyBanner(AdConfig config) {
        // Banners are removed by their config, the same key used when they were loaded.
        bannerCache.removeBanner(config);
    }
}
