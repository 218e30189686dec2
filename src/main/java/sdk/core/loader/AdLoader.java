/*
 * Caches and shows full-screen and native ads by trying the given networks in list order, one at a
 * time. cache and show both use cacheFrom, which moves to the next supporting network on each
 * failure. cacheFrom records the winner in cachedBy. show, getNativeAd and releaseAd look up that
 * record to reach the network holding the ad. Results go to the DelegateDispatcher, and show
 * failures go to AdManager.failAd. clear empties every network, the map and the cache directory on
 * disk.
 */
package sdk.core.loader;

import sdk.core.AdManager;
import app.ads.core.callback.ErrorCallback;
import app.net.log.Logger;
import app.net.task.ResultCallback;
import sdk.core.ads.data.model.AdCampaign;
import sdk.core.util.ConfigStore;

import android.content.Context;
import android.os.SystemClock;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.adnetworks.AdNetwork;
import com.tellalin.sdk.pokktnativead.TellalinNativeAd;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Caches and shows ads over the fetched networks, in their order, and remembers which network
 * cached each config.
 */
public class AdLoader {

    /**
     * Config mapped to the network whose cacheAd last succeeded for it. It is concurrent because
     * network callbacks may arrive on other threads. Entries are removed only by releaseCache and
     * clear.
     */
    private final Map<AdConfig, AdNetwork> cachedBy = new ConcurrentHashMap<>();

    /**
     * Tries each network that supports the config until one caches; the result reaches the
     * delegate through DelegateDispatcher.onAdCached.
     */
    public void cache(final AdConfig config, List<AdNetwork> networks) {
        final long start = SystemClock.elapsedRealtime();
        cacheFrom(config, networks, 0, "no ad network supports " + config.toStringForLog(), new ResultCallback<AdNetwork, String>() {
            @Override
            public void onSuccess(AdNetwork network) {
                // Time is measured from the first try, across every network tried: 1500 ms gives
                // 1.5, passed as a number and as the text "1.5".
                double seconds = (SystemClock.elapsedRealtime() - start) / 1000.0;
                AdManager.getInstance().getDelegateDispatcher().onAdCached(config, seconds, String.valueOf(seconds), network.getAdNetworkInfo(), "");
            }

            @Override
            public void onFailure(String error) {
                // A failure reports zero time, the text "0" and no network, with the last
                // network's error.
                AdManager.getInstance().getDelegateDispatcher().onAdCached(config, 0.0d, "0", null, "failed to cache ad: " + error);
            }
        });
    }

    private void cacheFrom(final AdConfig config, final List<AdNetwork> networks, final int index, String lastError, final ResultCallback<AdNetwork, String> callback) {
        // A null list goes straight to the failure callback with the default message.
        for (int i = index; networks != null && i < networks.size(); i++) {
            final AdNetwork network = networks.get(i);
            if (!network.supports(config))
                continue;

            final int next = i + 1;
            Logger.debug("caching " + config.toStringForLog() + " with " + network.getAdNetworkInfo().getName());
            network.cacheAd(getContext(), config, new ResultCallback<Double, String>() {
                @Override
                public void onSuccess(Double result) {
                    // Records the winner before reporting success, so a show started from the
                    // callback finds it.
                    cachedBy.put(config, network);
                    callback.onSuccess(network);
                }

                @Override
                public void onFailure(String error) {
                    Logger.debug(network.getAdNetworkInfo().getName() + " failed to cache: " + error);
                    // Continues with the next index and passes this network's error along as the
                    // latest reason.
                    cacheFrom(config, networks, next, error, callback);
                }
            });
            return;
        }
        callback.onFailure(lastError);
    }

    /**
     * Shows with the network that cached the config; caches first when none has it.
     */
    public void show(final AdConfig config, List<AdNetwork> networks) {
        AdNetwork network = cachedBy.get(config);
        // The recorded network is reused only while it still reports an ad; otherwise the whole
        // list is tried from the start.
        if (network != null && network.isAdAvailable(config)) {
            showWith(network, config);
            return;
        }
        cacheFrom(config, networks, 0, "no ad network supports " + config.toStringForLog(), new ResultCallback<AdNetwork, String>() {
            @Override
            public void onSuccess(AdNetwork network) {
                showWith(network, config);
            }

            @Override
            public void onFailure(String error) {
                AdManager.getInstance().failAd(config, "Ad Not Available ! " + error, null);
            }
        });
    }

    private void showWith(final AdNetwork network, final AdConfig config) {
        Logger.debug("showing " + config.toStringForLog() + " with " + network.getAdNetworkInfo().getName());
        // Only a show failure comes back here; success events are left to the network.
        network.showAd(getContext(), config, new ErrorCallback<String>() {
            @Override
            public void onFailure(String error) {
                AdManager.getInstance().failAd(config, error, network.getAdNetworkInfo());
            }
        });
    }

    public boolean isAvailable(AdConfig config, List<AdNetwork> networks) {
        if (networks == null)
            return false;
        for (AdNetwork network : networks) {
            // Asks every supporting network, not only the one recorded in cachedBy, so any cached
            // ad makes this true.
            if (network.supports(config) && network.isAdAvailable(config))
                return true;
        }
        return false;
    }

    public TellalinNativeAd getNativeAd(AdConfig config, List<AdNetwork> networks) {
        AdNetwork network = cachedBy.get(config);
        // Only the network recorded for this config is asked, and only its campaign is used.
        AdCampaign campaign = network != null ? network.getCampaign(config) : null;
        if (campaign == null) {
            Logger.debug("no native ad cached for " + config.toStringForLog());
            return null;
        }
        return new TellalinNativeAd(campaign, network, config);
    }

    /**
     * The network that cached the config drops its ad.
     */
    public void releaseAd(AdConfig config) {
        AdNetwork network = cachedBy.get(config);
        if (network != null)
            network.releaseAd(config);
    }

    public void releaseCache(AdConfig config) {
        cachedBy.remove(config);
    }

    /**
     * Drops every cached ad and deletes the cached media files.
     */
    public void clear() {
        List<AdNetwork> networks = AdManager.getInstance().getAdNetworks();
        if (networks != null) {
            for (AdNetwork network : networks)
                network.clear();
        }
        cachedBy.clear();

        // Lists the SDK cache directory under the app's files dir; listFiles returns null when it
        // does not exist.
        File[] files = new File(getContext().getFilesDir(), ConfigStore.getCacheDir()).listFiles();
        if (files != null) {
            for (File file : files)
                ConfigStore.deleteFile(file.getAbsolutePath());
        }
        Logger.debug("ad cache cleared");
    }

    private Context getContext() {
        return AdManager.getInstance().getContext();
    }
}
