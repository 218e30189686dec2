/*
 * Serves the SDK's own ads: cacheAd requests a campaign from the ad server, downloads its video
 * and start and end card files on a background thread, and only then stores the campaign in a map
 * keyed by AdConfig. showAd, isAdAvailable, getCampaign, releaseAd and clear all read or change
 * that one map, so a campaign can be shown from a successful cacheAd until releaseAd or clear
 * drops it. showAd hands the stored campaign, the config and the network entry to
 * TellalinAdActivity as Intent extras. Banners and IGA HTML are fetched anew on each call and are
 * never stored.
 */
package com.tellalin.sdk.adnetworks;

import app.ads.core.banner.BannerContainer;
import app.ads.core.callback.ErrorCallback;
import app.ads.core.config.Campaign;
import app.net.log.Logger;
import app.net.task.AdRequestTask;
import app.net.task.HttpResponse;
import app.net.task.ResultCallback;
import app.net.util.ApiEndpoints;
import app.net.util.MacroUtils;
import app.net.util.StringUtils;
import sdk.core.ads.data.model.AdCampaign;
import sdk.core.ads.data.model.AdCard;
import sdk.core.ads.util.HttpClient;
import sdk.core.util.ConfigStore;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.TellalinAdActivity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's own ads ("network":"SDK"): requested from the ad server with AdRequestTask, media
 * cached on the device, shown in TellalinAdActivity.
 */
public class SdkNetwork extends AdNetwork {

    /**
     * Lookups depend on AdConfig's equals and hashCode; as a ConcurrentHashMap it takes no null
     * key or value.
     */
    private final Map<AdConfig, AdCampaign> campaigns = new ConcurrentHashMap<>();

    public SdkNetwork(Campaign networkInfo) {
        super(networkInfo);
    }

    @Override
    public void cacheAd(final Context context, final AdConfig config, final ResultCallback<Double, String> callback) {
        // A config that already has a campaign succeeds at once with 0, and no request is made.
        if (campaigns.containsKey(config)) {
            callback.onSuccess(0D);
            return;
        }
        new AdRequestTask(context, this, config, new AdRequestTask.AdResultListener() {
            @Override
            public void onSuccess(final AdCampaign campaign) {
                // Media downloads block, so they run through runInBackground rather than on the
                // thread that delivered the campaign.
                StringUtils.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        // An empty error string means success; any Throwable from cacheMedia
                        // becomes a message starting "media caching failed: ".
                        String error = "";
                        try {
                            cacheMedia(context, campaign);
                        } catch (Throwable t) {
                            Logger.error("media caching failed", t);
                            error = "media caching failed: " + t.getMessage();
                        }
                        final String result = error;
                        // Posting to the main looper makes both the callback and the map write
                        // happen on the main thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (StringUtils.hasError(result)) {
                                    callback.onFailure(result);
                                } else {
                                    // This is the only place a campaign is stored, and it runs
                                    // only after all its media was cached, so isAdAvailable
                                    // reports no campaign whose files are still downloading.
                                    campaigns.put(config, campaign);
                                    callback.onSuccess(0D);
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                // Request errors go to the caller unchanged, and nothing is stored.
                callback.onFailure(error);
            }
        }).execute();
    }

    /**
     * Downloads the video and the start and end cards' files; blocking, so it runs off the main
     * thread.
     */
    private void cacheMedia(Context context, AdCampaign campaign) throws Exception {
        // The video URL is trimmed before caching, matching the trimmed URL and network key
        // TellalinAdActivity passes to checkCached to find the stored file.
        String networkKey = networkInfo.getNetworkKey();
        if (StringUtils.isNotEmpty(campaign.getVideoUrl()))
            ConfigStore.cacheMedia(context, campaign.getVideoUrl().trim(), networkKey);
        // Only the start and end cards are cached; a card with no URL is skipped, and its cached
        // path stays as it was.
        for (int position : new int[]{AdCard.POSITION_START, AdCard.POSITION_END}) {
            AdCard card = campaign.getCard(position);
            if (card != null && StringUtils.isNotEmpty(card.getUrl()))
                card.setCachedPath(ConfigStore.cacheMedia(context, card.getUrl().trim(), networkKey));
        }
    }

    @Override
    public void showAd(Context context, AdConfig config, ErrorCallback<String> callback) {
        AdCampaign campaign = campaigns.get(config);
        if (campaign == null) {
            // This fails when cacheAd never succeeded for the config, or after releaseAd or clear
            // removed it.
            callback.onFailure("Ad Not Available !");
            return;
        }
        Intent intent = new Intent(context, TellalinAdActivity.class);
        intent.putExtra("AD_CAMPAIGN", campaign);
        intent.putExtra("AD_CONFIG", config);
        intent.putExtra("AD_NETWORK_INFO", networkInfo);
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // activity, such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public boolean isAdAvailable(AdConfig config) {
        return campaigns.containsKey(config);
    }

    @Override
    public void releaseAd(AdConfig config) {
        // The next cacheAd for this config requests a new campaign from the server.
        campaigns.remove(config);
    }

    @Override
    public void clear() {
        campaigns.clear();
    }

    @Override
    public AdCampaign getCampaign(AdConfig config) {
        return campaigns.get(config);
    }

    /**
     * Hands the banner campaign back; BannerManager shows its HTML.
     */
    @Override
    public void loadBanner(Context context, AdConfig config, BannerContainer container, final ResultCallback<AdCampaign, String> callback) {
        // Each call makes a new request; the campaign goes to the caller and is not stored in the
        // map.
        new AdRequestTask(context, this, config, new AdRequestTask.AdResultListener() {
            @Override
            public void onSuccess(AdCampaign campaign) {
                callback.onSuccess(campaign);
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        }).execute();
    }

    @Override
    public void destroyBanner(AdConfig config) {
    }

    /**
     * Fetches the in-game ad HTML of the screen from the server path "iga".
     */
    @Override
    public void loadIgaContents(final Context context, AdConfig config, final ResultCallback<String, String> callback) {
        // The screen id is encoded with MacroUtils.encode before it is put into the query string.
        final String url = ApiEndpoints.API_PREFIX + "iga?screen=" + MacroUtils.encode(config.screenId);
        StringUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // A failed response or an exception leaves this empty, and an empty body counts
                // the same, so each of these ends in onFailure.
                String html = "";
                try {
                    HttpResponse response = HttpClient.execute(url, context);
                    if (response.success)
                        html = response.body;
                } catch (Throwable t) {
                    Logger.error("IGA request failed", t);
                }
                final String result = html;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (StringUtils.isNotEmpty(result))
                            callback.onSuccess(result);
                        else
                            callback.onFailure("failed to fetch IGA contents!");
                    }
                });
            }
        });
    }
}
