/*
 * Loads one AdMob banner per AdConfig and places it in the first banner view of a host container.
 * Loaded views are kept in the views map, so a repeat request for the same config succeeds at
 * once. cacheAd builds the AdView and request, and a BannerListener created for each load reports
 * the result through the shared callback. The finished flag, shared by cacheAd, onFetchTimeout and
 * the listener, lets only the first of success, failure or timeout be reported. removeBanner and
 * the listener's leave-app handler release a stored view and drop it from the map.
 */
package app.ads.loader;

import app.ads.core.banner.BannerContainer;
import app.net.task.ResultCallback;
import app.ads.core.config.Campaign;
import app.net.log.Logger;
import sdk.core.ads.data.model.AdCampaign;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.banners.TellalinBannerView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Banner ad network cache
 */
public class BannerCache extends AdCacheBase {

    /**
     * Keyed by AdConfig, so lookups rely on its equals and hashCode. A view is stored only by a
     * load handler that runs while finished is false.
     */
    public Map<AdConfig, AdView> views = new HashMap<>();

    public static final String TAG = "a.a.a.a";

    /**
     * Set false once a load is issued and true on timeout, failure, success or a thrown error.
     * Listener handlers check it, so a result arriving after a timeout is not reported.
     */
    public boolean finished;
    /**
     * Holds only the latest caller's callback; a second cacheAd before the first load ends
     * replaces it.
     */
    public ResultCallback<AdCampaign, String> callback;


    public BannerCache(Campaign sdkConfig, String testDeviceIds) {
        this.sdkConfig = sdkConfig;
        this.testDeviceIds = testDeviceIds;
    }

    /**
     * Only marks the fetch as done; a load already in flight may still complete, and the listener
     * then skips reporting it.
     */
    public void onFetchTimeout() {
        this.finished = true;
        Logger.warn(TAG + " Time Out In Fetching Ad");
    }


    public void cacheAd(final AdConfig config, BannerContainer container, ResultCallback<AdCampaign, String> callback, Context activity) {
        Logger.debug(TAG + " cache Ad called !");
        BannerListener adListener = new BannerListener(config);
        try {
            String admobIDs = this.resolveScreenId(config);
            if (TextUtils.isEmpty(admobIDs)) {
                callback.onFailure("Invalid Ad Unit");
                return;
            } else {
                this.callback = callback;
                // A view already stored for this config counts as success with a null payload, and
                // no new load starts.
                if (this.views.get(config) != null) {
                    callback.onSuccess(null);
                    return;
                }
                final AdView adView = new AdView(activity);
                adView.setAdUnitId(admobIDs);
                final AdSize size = this.getAdSize(config);
                adView.setAdSize(size);

                adListener.setAdView(adView);
                adListener.setContainer(container);

                AdRequest.Builder builder = new AdRequest.Builder();
                this.addTestDevices(builder);
                this.applyPrivacyExtras(builder);

                // finished is reset only after the load is issued. If building or loading throws,
                // the catch block sets it to true and reports failure instead.
                adView.loadAd(builder.build());
                this.finished = false;
                adView.setAdListener(adListener);
            }

        } catch (Throwable th) {
            this.finished = true;
            Logger.error(TAG + " Load Banner failed", th);
            callback.onFailure(" Ad Caching Failed");
        }
    }

    /**
     * The unit is resolved only as a guard: if no usable unit resolves, the method returns without
     * touching the map, even when a view is stored.
     */
    public void removeBanner(final AdConfig config) {
        String admobIDs = resolveScreenId(config);
        if (TextUtils.isEmpty(admobIDs)) {
            return;
        }
        AdView adView = this.views.get(config);
        if (adView != null) {
            adView.a();
            this.views.remove(config);
        }
    }

    /**
     * Picks the first ad size that fits into the configured screen size.
     */
    public final AdSize getAdSize(AdConfig config) {
        // Candidates are tried in a fixed order, and the first whose a() value is at most sHeight
        // and whose c() value is at most sWidth is chosen. When none fits, for example with zero
        // sizes, AdSize.m is returned.
        int h = config.sHeight;
        int w = config.sWidth;
        if (h >= AdSize.j.a() && w >= AdSize.j.c()) {
            return AdSize.j;
        } else if (h >= AdSize.i.a() && w >= AdSize.i.c()) {
            return AdSize.i;
        } else if (h >= AdSize.h.a() && w >= AdSize.h.c()) {
            return AdSize.h;
        } else if (h >= AdSize.g.a() && w >= AdSize.g.c()) {
            return AdSize.g;
        } else if (h >= AdSize.k.a() && w >= AdSize.k.c()) {
            return AdSize.k;
        } else if (h >= AdSize.l.a() && w >= AdSize.l.c()) {
            return AdSize.l;
        } else {
            return AdSize.m;
        }
    }


    /**
     * One instance per cacheAd call, bound to that call's config, view and container. It reads and
     * writes the outer cache's finished flag, views map and callback.
     */
    public class BannerListener extends AdListener {

        public final AdConfig adConfig;
        public AdView adView = null;
        public BannerContainer container;

        public BannerListener(AdConfig config) {
            this.adConfig = config;
        }

        @Override
        public void f() {
            Logger.debug(TAG + " onAdClosed !");
        }

        @Override
        public void j() {
            // The null check matters because adView is set only after the unit resolves. The
            // stored entry is removed so a later cacheAd builds a fresh view.
            if (adView != null) {
                Logger.debug(TAG + " banner leave app ");
                adView.a();
                BannerCache.this.views.remove(adConfig);
            }
        }

        @Override
        public void k() {
            Logger.debug(TAG + " onAdLoadSucceeded !");
            // A load that arrives after a timeout or failure is not reported, and its view, unless
            // it is the stored one, is released.
            if (!finished) {
                if (!BannerCache.this.views.containsKey(adConfig)) {
                    BannerCache.this.views.put(adConfig, adView);
                }

                finished = true;
                // Only the container's first banner view is used; its existing first child is
                // removed before the new view is added.
                List<TellalinBannerView> containerHolders = container.getBannerViews();
                if (containerHolders.size() > 0) {
                    TellalinBannerView adBanner = containerHolders.get(0);
                    if (adBanner.getChildAt(0) != null) {
                        adBanner.removeView(adBanner.getChildAt(0));
                    }

                    adBanner.addView(adView);
                    callback.onSuccess(null);
                } else {
                    // With no banner view to host it, the view just stored is released and removed
                    // from the map through removeBanner.
                    removeBanner(adConfig);
                }
            } else if (BannerCache.this.views.get(adConfig) != adView) {
                adView.a();
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // Only the first outcome is reported; a failure after a timeout or success changes
            // nothing, not even the view.
            if (!finished) {
                Logger.debug(TAG + " banner load failed " + errorCode);
                finished = true;
                callback.onFailure("Ad Load Failed " + errorCode);
                if (adView != null) {
                    adView.a();
                }
            }
        }

        @Override
        public void l() {
            Logger.debug(TAG + " onAdOpened !");
        }

        public void setContainer(BannerContainer container) {
            this.container = container;
        }

        public void setAdView(AdView adView) {
            this.adView = adView;
        }
    }
}
