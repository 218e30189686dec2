/*
 * Fills TellalinBannerViews by asking the given networks in order for a banner and showing the
 * first one that works. loadBanner measures the view, tears down any earlier banner on it,
 * registers the delegate and starts loadFrom. loadFrom moves to the next supporting network after
 * each failure. show puts the campaign into a fresh BaseWebView and starts Moat tracking. The two
 * weak maps keyed by view hold the container and tracker that destroy later tears down.
 * BannerClient turns the web view's navigations into dispatcher events or an external view intent.
 */
package sdk.core.banner;

import sdk.core.AdManager;
import sdk.core.DelegateDispatcher;
import app.ads.core.banner.BannerContainer;
import app.ads.moat.MoatTrackerHolder;
import app.ads.core.config.Campaign;
import app.feedback.ui.BaseWebView;
import app.net.log.Logger;
import app.net.task.ResultCallback;
import app.net.util.StringUtils;
import sdk.core.ads.data.model.AdCampaign;
import sdk.core.ads.data.model.AdCard;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tellalin.TellalinAds;
import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.adnetworks.AdFormat;
import com.tellalin.sdk.adnetworks.AdNetwork;
import com.tellalin.sdk.banners.TellalinBannerView;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import d.g.a.a.a.k;

/**
 * Fills TellalinBannerViews: the first network that supports the banner config loads it. The
 * SDK network's banner HTML is shown in a BaseWebView; its "mraid://expand|resize|close" links
 * reach the BannerAdDelegate.
 */
public class BannerManager {

    /**
     * Weak keys let an entry disappear once its banner view is garbage-collected, even if destroy
     * is never called.
     */
    private final Map<TellalinBannerView, BannerContainer> containers = new WeakHashMap<>();
    /**
     * Holds the Moat tracker started for each view so destroy can stop it.
     */
    private final Map<TellalinBannerView, k> moatTrackers = new WeakHashMap<>();

    public void loadBanner(String screenId, TellalinBannerView bannerView, List<AdNetwork> networks, TellalinAds.TellalinAdDelegate delegate) {
        final AdConfig config = new AdConfig(screenId);
        config.adFormat = AdFormat.BANNER;
        config.isRewarded = false;
        // Size is measured before the container is built, so networks see sWidth and sHeight in dp
        // when deciding support.
        setSize(config, bannerView);

        // Clears any banner already loaded into this view, stopping its tracker and its network's
        // banner, before the new one is registered.
        destroy(bannerView);
        BannerContainer container = new BannerContainer(config, bannerView);
        containers.put(bannerView, container);
        getDispatcher().registerDelegate(config, delegate);

        // The default message is only reported if no network in the list supports the config.
        loadFrom(container, networks, 0, "no ad network supports banners");
    }

    private void loadFrom(final BannerContainer container, final List<AdNetwork> networks, final int index, String lastError) {
        final AdConfig config = container.getConfig();
        // Scans from index so a retry skips every network already tried; unsupported networks are
        // passed over without a callback.
        for (int i = index; i < networks.size(); i++) {
            final AdNetwork network = networks.get(i);
            if (!network.supports(config))
                continue;

            final int next = i + 1;
            network.loadBanner(getContext(), config, container, new ResultCallback<AdCampaign, String>() {
                @Override
                public void onSuccess(AdCampaign campaign) {
                    // A null campaign skips show and is still reported as displayed. A campaign
                    // with neither HTML nor a card URL is routed to onFailure, which moves on to
                    // the next network.
                    if (campaign != null && !show(container, campaign, network.getAdNetworkInfo())) {
                        onFailure("banner has no content");
                        return;
                    }
                    container.setNetwork(network);
                    getDispatcher().onAdDisplayed(config, network.getAdNetworkInfo());
                }

                @Override
                public void onFailure(String error) {
                    Logger.debug(network.getAdNetworkInfo().getName() + " failed to load banner: " + error);
                    // Resumes the scan after the failed network and carries its error, so the
                    // final failure names the last network's reason.
                    loadFrom(container, networks, next, error);
                }
            });
            // Only one network is asked at a time; the callback continues the chain.
            return;
        }
        // Reached only when no network from index on supports the config, either on the first call
        // or after the last network fails.
        getDispatcher().onAdFailed(config, "Banner Load Failed ! " + lastError, null);
    }

    /**
     * Puts the campaign's HTML, or its card's page, into the container's first view.
     */
    private boolean show(BannerContainer container, AdCampaign campaign, Campaign networkInfo) {
        // Only the first view of the container is filled.
        TellalinBannerView bannerView = container.getBannerViews().get(0);
        Context context = bannerView.getContext();
        BaseWebView webView = new BaseWebView(context);
        webView.configure(context, campaign);
        webView.setWebViewClient(new BannerClient(container.getConfig(), networkInfo));

        // The MRAID HTML payload is preferred. The end-position card's URL is used only when the
        // payload is empty.
        String html = campaign.getMraidPayload(context);
        AdCard card = campaign.getCard(AdCard.POSITION_END);
        if (StringUtils.isNotEmpty(html)) {
            webView.loadDataWithBaseURL(campaign.getBaseUrl(), html, "text/html", "UTF-8", null);
        } else if (card != null && StringUtils.isNotEmpty(card.getUrl())) {
            webView.loadUrl(card.getUrl());
        } else {
            // The unused web view is released before reporting that there was nothing to show.
            webView.release();
            return false;
        }

        // Old web views are released and removed before the new one is added, so the view holds a
        // single banner.
        releaseViews(bannerView);
        bannerView.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        MoatTrackerHolder.getInstance().initTracker(campaign);
        k moatTracker = MoatTrackerHolder.getInstance().getTracker().createBannerWebViewTracker(webView, campaign);
        MoatTrackerHolder.getInstance().getTracker().startBannerTracking(moatTracker);
        // Stored so destroy can stop this tracker; a later show on the same view replaces the
        // entry.
        moatTrackers.put(bannerView, moatTracker);
        return true;
    }

    /**
     * Banner size in dp for AdConfig.sWidth/sHeight: the view's size, else its layout size,
     * else the screen's.
     */
    private static void setSize(AdConfig config, TellalinBannerView bannerView) {
        DisplayMetrics metrics = bannerView.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams params = bannerView.getLayoutParams();
        int width = bannerView.getWidth();
        int height = bannerView.getHeight();
        if (width <= 0)
            width = params != null && params.width > 0 ? params.width : metrics.widthPixels;
        if (height <= 0)
            height = params != null && params.height > 0 ? params.height : metrics.heightPixels;
        // Pixels to dp, truncated: 1080 px at density 2.625 gives 411 dp.
        config.sWidth = (int) (width / metrics.density);
        config.sHeight = (int) (height / metrics.density);
    }

    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults, TellalinBannerView bannerView) {
        // Only logs each result, stopping at the shorter of the two arrays; nothing else is done
        // with the outcome.
        for (int i = 0; permissions != null && i < permissions.length && i < grantResults.length; i++)
            Logger.debug("permission " + permissions[i] + " (request " + requestCode + ") granted: " + (grantResults[i] == PackageManager.PERMISSION_GRANTED));
    }

    public void destroy(TellalinBannerView bannerView) {
        // A null view is a no-op.
        if (bannerView == null)
            return;
        BannerContainer container = containers.remove(bannerView);
        k moatTracker = moatTrackers.remove(bannerView);
        if (moatTracker != null)
            MoatTrackerHolder.getInstance().getTracker().stopBannerTracking(moatTracker);
        // The network's banner is destroyed only if a load got as far as onSuccess and set the
        // network on the container.
        if (container != null && container.getNetwork() != null)
            container.getNetwork().destroyBanner(container.getConfig());
        releaseViews(bannerView);
    }

    private static void releaseViews(TellalinBannerView bannerView) {
        for (int i = 0; i < bannerView.getChildCount(); i++) {
            View child = bannerView.getChildAt(i);
            // Each BaseWebView child is released before the views are removed, since
            // removeAllViews alone only detaches them.
            if (child instanceof BaseWebView)
                ((BaseWebView) child).release();
        }
        bannerView.removeAllViews();
    }

    private static DelegateDispatcher getDispatcher() {
        return AdManager.getInstance().getDelegateDispatcher();
    }

    private static Context getContext() {
        return AdManager.getInstance().getContext();
    }

    private static class BannerClient extends WebViewClient {
        private final AdConfig config;
        private final Campaign networkInfo;

        BannerClient(AdConfig config, Campaign networkInfo) {
            this.config = config;
            this.networkInfo = networkInfo;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("mraid://expand")) {
                getDispatcher().onBannerExpanded(config, networkInfo);
            } else if (url.startsWith("mraid://resize")) {
                getDispatcher().onBannerResized(config, networkInfo);
            } else if (url.startsWith("mraid://close")) {
                getDispatcher().onBannerCollapsed(config, networkInfo);
            } else {
                getDispatcher().onAdClicked(config, networkInfo);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // NEW_TASK lets startActivity work when the web view's context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(intent);
            }
            // Always true, so the web view never navigates away from the banner itself.
            return true;
        }
    }
}
