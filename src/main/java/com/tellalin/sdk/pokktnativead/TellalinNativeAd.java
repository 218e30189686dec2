package com.tellalin.sdk.pokktnativead;

import app.net.util.StringUtils;
import sdk.core.ads.data.model.AdCampaign;
import sdk.core.ads.data.model.AdCard;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.adnetworks.AdNetwork;

/**
 * A cached campaign handed to the app as a native ad; its media view shows the cached video, or
 * else the start (or end) card's cached image.
 */
public class TellalinNativeAd {

    private final AdCampaign campaign;
    private final AdNetwork network;
    private final AdConfig config;
    private View mediaView;

    public TellalinNativeAd(AdCampaign campaign, AdNetwork network, AdConfig config) {
        this.campaign = campaign;
        this.network = network;
        this.config = config;
    }

    public AdCampaign getAdCampaign() {
        return campaign;
    }

    public View getMediaView(Context context) {
        if (mediaView != null)
            return mediaView;

        String videoPath = campaign.getMediaPath(context);
        if (StringUtils.isNotEmpty(videoPath)) {
            VideoView videoView = new VideoView(context);
            videoView.setVideoPath(videoPath);
            mediaView = videoView;
        } else {
            ImageView imageView = new ImageView(context);
            AdCard card = campaign.getCard(AdCard.POSITION_START);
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
        if (mediaView instanceof VideoView)
            ((VideoView) mediaView).stopPlayback();
        mediaView = null;
        network.releaseAd(config);
    }
}
