package com.tellalin.sdk.adnetworks;

import app.ads.core.banner.BannerContainer;
import app.ads.core.callback.ErrorCallback;
import app.ads.core.config.Campaign;
import app.net.log.Logger;
import app.net.task.ResultCallback;
import sdk.core.ads.data.model.AdCampaign;

import android.content.Context;

import com.tellalin.TellalinAds;
import com.tellalin.sdk.AdConfig;

/**
 * One entry of the network list. create() picks the implementation from the entry's "network":
 * "SDK" serves the SDK's own ads, "AdMob" serves AdMob ads.
 */
public abstract class AdNetwork {

    protected final Campaign networkInfo;

    protected AdNetwork(Campaign networkInfo) {
        this.networkInfo = networkInfo;
    }

    /**
     * Returns null for a network kind the SDK does not know.
     */
    public static AdNetwork create(Campaign networkInfo) {
        // Case-insensitive, so "sdk" or "ADMOB" also match.
        if ("SDK".equalsIgnoreCase(networkInfo.getNetwork()))
            return new SdkNetwork(networkInfo);
        if ("AdMob".equalsIgnoreCase(networkInfo.getNetwork()))
            return new AdMobNetwork(networkInfo);
        Logger.warn("unknown ad network: " + networkInfo.getNetwork());
        // Callers must handle a null network.
        return null;
    }

    public Campaign getAdNetworkInfo() {
        return networkInfo;
    }

    public boolean supports(AdConfig config) {
        return networkInfo.isAdUnitSupported(config);
    }

    public void notifyDataConsentChanged(TellalinAds.ConsentInfo consentInfo) {
        Logger.debug(networkInfo.getName() + " consent changed, GDPR restricted: " + consentInfo.isGDPRRestricted());
    }

    /**
     * Caches an ad for config; the callback gets 0 on success or the error.
     */
    public abstract void cacheAd(Context context, AdConfig config, ResultCallback<Double, String> callback);

    public abstract void showAd(Context context, AdConfig config, ErrorCallback<String> callback);

    public abstract boolean isAdAvailable(AdConfig config);

    public abstract void releaseAd(AdConfig config);

    public void clear() {
    }

    /**
     * The cached campaign for config, if this network keeps one.
     */
    public AdCampaign getCampaign(AdConfig config) {
        // Networks that keep no campaign return null; SdkNetwork overrides this.
        return null;
    }

    /**
     * Loads a banner into the container's first view, or returns the campaign for the caller to
     * show.
     */
    public abstract void loadBanner(Context context, AdConfig config, BannerContainer container, ResultCallback<AdCampaign, String> callback);

    public abstract void destroyBanner(AdConfig config);

    public void loadIgaContents(Context context, AdConfig config, ResultCallback<String, String> callback) {
        // Fails at once, on the caller's thread, unless a network overrides it.
        callback.onFailure("IGA not supported by " + networkInfo.getName());
    }
}
