package com.tellalin.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import ad.card.BaseAdCard;
import ad.card.CardHost;
import ad.card.DemoVideoAdPresenter;
import ad.card.HtmlCard;
import ad.card.ImageCard;
import ad.card.MraidInterstitial;
import ad.card.VideoAdPresenter;
import ad.card.VpaidInterstitial;
import app.ads.core.config.Campaign;
import app.ads.moat.MoatTrackerHolder;
import app.net.log.Logger;
import app.net.util.StringUtils;
import sdk.core.AdManager;
import sdk.core.ads.data.model.AdCampaign;
import sdk.core.ads.data.model.AdCard;
import sdk.core.ads.event.AdType;
import sdk.core.ads.event.VideoEvent;
import sdk.core.util.ConfigStore;

/**
 * The activity that shows a full-screen ad. It reads the campaign from its Intent ("AD_CAMPAIGN",
 * "AD_CONFIG", "AD_NETWORK_INFO"), shows the start card, the ad itself (MRAID, VPAID, video, or the
 * end card for an ad with cards only) and the end card in turn, and is the cards' host. When the
 * last card closes it reports the end of the campaign to the AdManager and finishes.
 */
public class TellalinAdActivity extends Activity implements CardHost {

    public AdCampaign campaign;
    public AdConfig config;
    public Campaign networkInfo;

    /**
     * The card on screen
     */
    public BaseAdCard card;

    /**
     * AD_TYPE_START_CARD or AD_TYPE_END_CARD while a start or end card is on screen, null for the ad itself
     */
    public AdType cardType;

    public FrameLayout container;

    /**
     * True when the campaign's video is stored on the device
     */
    public boolean cachedMode = false;

    /**
     * Rewarded ads show the reward UI in their MRAID creative
     */
    public boolean showRewardVideoUi = false;

    /**
     * When e and f are both set, the full-screen player shows its play button
     */
    public boolean e = false;
    public boolean f = false;

    public boolean displayed = false;
    public boolean closed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        container.setBackgroundColor(Color.BLACK);
        setContentView(container);
        showAd(getIntent());
    }

    /**
     * A replay starts the activity again while it is on top: the ad is shown again
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        releaseCard();
        showAd(intent);
    }

    public void showAd(Intent intent) {
        try {
            campaign = (AdCampaign) intent.getSerializableExtra("AD_CAMPAIGN");
            config = (AdConfig) intent.getSerializableExtra("AD_CONFIG");
            networkInfo = (Campaign) intent.getSerializableExtra("AD_NETWORK_INFO");
            // closed is reset first so a replay can end the ad again after an earlier finishAd or
            // failure set it.
            closed = false;
            showRewardVideoUi = config.isRewarded;
            // False when the campaign has no video URL; otherwise it depends on a stored copy for
            // this network key.
            cachedMode = StringUtils.isNotEmpty(campaign.getVideoUrl())
                    && ConfigStore.checkCached(this, campaign.getVideoUrl().trim(), networkInfo.getNetworkKey(), ConfigStore.getCacheDir());

            // MRAID wins over VPAID, and VPAID over video. Only a video ad goes through the start
            // card.
            if (StringUtils.isNotEmpty(campaign.getMraidPayload(this))) {
                showCard(new MraidInterstitial(this, this, networkInfo, campaign, config), null);
            } else if (StringUtils.isNotEmpty(campaign.getVpaidPayload(this))) {
                showCard(new VpaidInterstitial(this, this, networkInfo, campaign, config), null);
            } else if (StringUtils.isNotEmpty(campaign.getVideoUrl())) {
                continueAtCard(AdType.AD_TYPE_START_CARD, false, false);
            } else {
                // An ad without a video shows its end card.
                continueAtCard(AdType.AD_TYPE_END_CARD, false, false);
            }
        } catch (Throwable t) {
            Logger.error("Show ad failed", t);
            // config is null when the extra was missing. Then nothing is reported and the activity
            // only closes.
            if (config != null) {
                AdManager.getInstance().failAd(config, "error showing ad: " + config.toStringForLog() + ", message: " + t.getMessage(), networkInfo);
            }
            // Set before finish so later closeView or finishAd calls do nothing and no
            // campaign-finished report follows the failure.
            closed = true;
            finish();
        }
    }

    /**
     * Go on at a card: show the start or end card of that type, or, when the campaign has none (or
     * the user pressed back), go on without it: after the start card comes the video, after the end
     * card the ad ends.
     */
    public void continueAtCard(AdType type, boolean isOnBackPressed, boolean showConfirmation) {
        int position = type == AdType.AD_TYPE_START_CARD ? AdCard.POSITION_START : AdCard.POSITION_END;
        // Back skips the campaign's card. From the video this ends the ad without the end card.
        AdCard next = isOnBackPressed ? null : campaign.getCard(position);
        if (next != null) {
            if (next.getCardType() == AdCard.TYPE_HTML) {
                showCard(new HtmlCard(this, position, this, campaign, networkInfo, config), type);
            } else {
                showCard(new ImageCard(this, type == AdType.AD_TYPE_START_CARD, this, campaign, networkInfo, config), type);
            }
        } else if (type == AdType.AD_TYPE_START_CARD) {
            showVideo();
        } else {
            finishAd();
        }
    }

    public void showVideo() {
        // The video presenter reports to the viewability tracker from its first frame on.
        MoatTrackerHolder.getInstance().initTracker(campaign);
        MoatTrackerHolder.getInstance().getTracker().onAdPrepared(campaign);
        VideoAdPresenter presenter = campaign.isDemo()
                ? new DemoVideoAdPresenter(this, campaign, networkInfo, config)
                : new VideoAdPresenter(this, campaign, networkInfo, config);
        showCard(presenter, null);
    }

    /**
     * Put the card's view on screen and start it
     */
    public void showCard(BaseAdCard next, AdType type) {
        // The old card's timer and video stop before it is replaced.
        releaseCard();
        card = next;
        cardType = type;
        // The view is created and added before the presenter is bound and showContent starts it.
        View view = next.createView();
        container.removeAllViews();
        container.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Only video presenters get the activity as callback here; the other cards get the host in
        // their constructor.
        if (next instanceof VideoAdPresenter) {
            VideoAdPresenter presenter = (VideoAdPresenter) next;
            presenter.attachCallback(this);
            presenter.bindPresenter();
            presenter.bindPlaybackControl();
        }
        next.showContent();
    }

    /**
     * Stop the card on screen before another takes its place
     */
    public void releaseCard() {
        if (card != null) {
            card.stopTimer();
            if (card instanceof VideoAdPresenter) {
                ((VideoAdPresenter) card).releaseVideo();
            }
        }
    }

    /**
     * End the ad: report it to the AdManager and close the activity
     */
    public void finishAd() {
        // Runs once: closeView, onPlaybackFailed and the back path can all reach it.
        if (closed) {
            return;
        }
        closed = true;
        // The card field keeps its reference after release, so the MraidInterstitial check below
        // still sees it.
        releaseCard();
        // The campaign is marked gratified once its reward was checked, also when it had no
        // gratification tracker and so was not rewarded.
        boolean gratified = config.isRewarded && StringUtils.hasTracker(VideoEvent.VIDEO_EVENT_GRATIFICATION, campaign)
                && (campaign.isGratified() || (card instanceof MraidInterstitial && ((MraidInterstitial) card).rewardGranted));
        // gratified is true only for a rewarded config whose campaign has a gratification tracker
        // and was gratified, by itself or by the MRAID creative.
        AdManager.getInstance().onCampaignFinished(config, networkInfo, gratified);
        finish();
    }

    public void reportDisplayed() {
        // displayed is never reset, so onAdDisplayed fires once per activity, even across a
        // replay.
        if (!displayed) {
            displayed = true;
            AdManager.getInstance().getDelegateDispatcher().onAdDisplayed(config, networkInfo);
        }
    }

    ///region CardHost

    @Override
    public void closeView(final boolean isOnBackPressed, final boolean showConfirmation) {
        // Cards may close from their page's JavaScript thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A close after the ad ended or failed is dropped.
                if (closed) {
                    return;
                }
                // Start card goes to the video, the video to the end card, and any other card (end
                // card, MRAID, VPAID) ends the ad.
                if (cardType == AdType.AD_TYPE_START_CARD) {
                    showVideo();
                } else if (card instanceof VideoAdPresenter) {
                    continueAtCard(AdType.AD_TYPE_END_CARD, isOnBackPressed, showConfirmation);
                } else {
                    finishAd();
                }
            }
        });
    }

    @Override
    public void notifyCardShown() {
        // Posted to the UI thread like closeView; onVideoStart reports directly.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reportDisplayed();
            }
        });
    }

    @Override
    public void onVideoStart() {
        reportDisplayed();
    }

    @Override
    public void onPlaybackFailed() {
        Logger.warn("Video playback failed");
        // A failure after the close, or while a non-video card is shown, is ignored.
        if (!closed && card instanceof VideoAdPresenter) {
            finishAd();
        }
    }

    ///endregion

    @Override
    protected void onResume() {
        super.onResume();
        // Once closed, lifecycle calls no longer reach the card.
        if (card != null && !closed) {
            card.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (card != null && !closed) {
            card.onPause();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to the card, not to super, so the activity closes only through the card's own
        // close path.
        if (card != null && !closed) {
            card.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (card != null && card.getAdEventListener() != null) {
            card.getAdEventListener().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        // After finishAd the card was already released. Closing here without finishAd reports no
        // campaign end.
        if (!closed) {
            releaseCard();
        }
        super.onDestroy();
    }
}
