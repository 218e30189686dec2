package com.tellalin.sdk.pokktnativead;

import ad.card.CardHost;
import ad.card.VideoAdPresenter;
import app.ads.moat.MoatTrackerHolder;
import app.net.util.StringUtils;
import sdk.core.AdManager;
import sdk.core.ads.data.model.AdCampaign;
import sdk.core.ads.data.model.AdCard;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.adnetworks.AdNetwork;

/**
 * A cached campaign handed to the app as a native ad; its media view plays the cached video inline
 * in the SDK's player, or else shows the start (or end) card's cached image. It is the host the
 * inline player reports its display, close and failure to.
 */
public class TellalinNativeAd implements CardHost {

    private final AdCampaign campaign;
    private final AdNetwork network;
    private final AdConfig config;
    private View mediaView;
    private VideoAdPresenter presenter;

    public TellalinNativeAd(AdCampaign campaign, AdNetwork network, AdConfig config) {
        this.campaign = campaign;
        this.network = network;
        this.config = config;
    }

    public AdCampaign getAdCampaign() {
        return campaign;
    }

    public View getMediaView(Context context) {
        // Built once; later calls return the same view, even with another context.
        if (mediaView != null)
            return mediaView;

        String videoPath = campaign.getMediaPath(context);
        // Inline video only when the campaign has a stored media path; otherwise an image is
        // shown.
        if (StringUtils.isNotEmpty(videoPath)) {
            // The player reports to the viewability tracker, as in the ad activity.
            MoatTrackerHolder.getInstance().initTracker(campaign);
            presenter = new VideoAdPresenter(context, campaign, network.getAdNetworkInfo(), config);
            // Same order as the ad activity: the view is created first, then the callback, binding
            // and start.
            mediaView = presenter.createView();
            presenter.attachCallback(this);
            presenter.bindPresenter();
            presenter.bindPlaybackControl();
            presenter.showContent();
        } else {
            ImageView imageView = new ImageView(context);
            AdCard card = campaign.getCard(AdCard.POSITION_START);
            // The start card is preferred and the end card is the fallback. With no card or no
            // cached path the ImageView stays empty.
            if (card == null)
                card = campaign.getCard(AdCard.POSITION_END);
            String imagePath = card != null ? card.getCachedPath(network.getAdNetworkInfo()) : null;
            if (StringUtils.isNotEmpty(imagePath))
                imageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
            mediaView = imageView;
        }
        return mediaView;
    }

    /**
     * Stops the media and drops the cached ad, so the next request fetches a new one.
     */
    public void destroy() {
        if (presenter != null) {
            presenter.stopTimer();
            presenter.releaseVideo();
            presenter = null;
        }
        mediaView = null;
        // The network drops its campaign for this config, so the next request fetches a new one.
        network.releaseAd(config);
    }

    ///region CardHost

    @Override
    public void closeView(boolean isOnBackPressed, boolean showConfirmation) {
        // Reports the campaign's own gratified flag.
        AdManager.getInstance().onCampaignFinished(config, network.getAdNetworkInfo(), campaign.isGratified());
    }

    @Override
    public void notifyCardShown() {
        // Unlike the ad activity, each call reports a display.
        AdManager.getInstance().getDelegateDispatcher().onAdDisplayed(config, network.getAdNetworkInfo());
    }

    @Override
    public void onVideoStart() {
        notifyCardShown();
    }

    @Override
    public void onPlaybackFailed() {
        AdManager.getInstance().failAd(config, "error playing native ad: " + config.toStringForLog(), network.getAdNetworkInfo());
    }

    ///endregion
}
