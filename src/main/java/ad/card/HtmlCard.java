package ad.card;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.TellalinAdActivity;
import com.tellalin.sdk.userinterface.view.layout.TellalinMRAIDViewLayout;

import sdk.core.mraid.MraidViewListener;
import sdk.core.AdManager;
import app.ads.core.config.Campaign;
import app.net.log.Logger;
import sdk.core.ads.event.VideoEvent;
import sdk.core.ads.data.model.AdCampaign;
import sdk.core.ads.data.model.AdCard;
import sdk.core.ads.util.DeviceUtils;
import app.net.util.StringUtils;

/**
 * Card to show Html content
 */
public class HtmlCard extends BaseAdCard implements MraidViewListener {

    /**
     * Index of this card in the campaign, which loadCard and createView use.
     */
    public int cardIndex;

    public MraidController mraidController;

    public TellalinMRAIDViewLayout layout;

    public CardHost callback;

    /**
     * Card data
     */
    public AdCard card;

    /**
     * Create a html card
     *
     * @param context   the context
     * @param cardIndex index of the card in the campaign
     * @param callback  host callback
     * @param campaign  the campaign
     */
    public HtmlCard(Context context, int cardIndex, CardHost callback, AdCampaign campaign, Campaign network, AdConfig config) {
        super(context, campaign, network, config);
        this.callback = callback;
        // The index is set before loadCard, which reads it.
        this.cardIndex = cardIndex;
        loadCard();
    }

    /**
     * Create a html card
     *
     * @param context  the context
     * @param callback host callback
     * @param campaign the campaign
     */
    public HtmlCard(Context context, CardHost callback, AdCampaign campaign, Campaign network, AdConfig config) {
        // This constructor leaves the card unloaded. showContent loads it at index 0.
        super(context, campaign, network, config);
        this.callback = callback;
    }

    /////////////////////////////////////////////////////////////////////////////
    ///region Override

    @Override
    public void onCardTapped() {
        fireClickEvent();
    }

    @Override
    public void onAdClosed() {
        closeCard();
    }

    @Override
    public void showContent() {
        // The card is loaded lazily for cards built with the second constructor.
        if (card == null) {
            loadCard();
        }
        try {
            String html = card.getHtml();

            if (StringUtils.isNotEmpty(html)) {
                // Prefetched HTML starts MRAID directly and fires the end card fetch event. Otherwise
                // the card URL is loaded as remote content.
                mraidController.startMraid(html, campaign.getPlacement(), this);
                trackEvent(VideoEvent.VIDEO_EVENT_END_CARD_FETCH);
            } else {
                // This cast assumes the context is the ad activity. Any other context throws, and
                // the catch closes the card.
                if (((TellalinAdActivity) context).cachedMode) {
                    if (!DeviceUtils.isNetworkAvailable(context)) {
                        // In cached mode with no network, MRAID starts with an empty URL rather
                        // than fetching.
                        mraidController.startMraid("", campaign.getPlacement(), this);
                        return;
                    }

                    mraidController.loadRemoteContent(card.getUrl(), campaign.getPlacement(), this);
                } else {
                    mraidController.loadRemoteContent(card.getUrl(), campaign.getPlacement(), this);
                }
            }
        } catch (Throwable th) {
            Logger.error("Show HTML card failed", th);
            closeCard();
        }
    }

    @Override
    public void onTimerTick(long millisUntilFinished) {

    }

    @Override
    public View createView() {
        // In cached mode the creative id is the campaign id plus "_" plus the card index. For
        // example, campaign 42 with index 2 gives "42_2".
        if (context instanceof TellalinAdActivity && ((TellalinAdActivity) context).cachedMode) {
            String creativeID = campaign.getCampaignId() + "_" + String.valueOf(cardIndex);
            mraidController = new MraidController(context, true, true, creativeID, 1);
        } else {
            mraidController = new MraidController(context, true, 1);
        }
        mraidController.setListener(this);
        layout = (TellalinMRAIDViewLayout) mraidController.getView();
        return layout;
    }

    @Override
    public AdCardController.CardBridge createBridge() {
        return new HtmlCardBridge(context);
    }

    @Override
    public void onTimerFinished() {
        closeCard();
    }

    @Override
    public void onViewClick(View view) {
        String viewId = (String) view.getTag();
        switch (viewId) {
            case "tellalin_tag_replay_image_view":
                try {
                    fireReplayTrackers();
                    campaign.suppressed = true;
                    Intent intent = new Intent(context, TellalinAdActivity.class);
                    intent.putExtra("AD_CAMPAIGN", campaign);
                    intent.putExtra("AD_CONFIG", getAdConfig());
                    intent.putExtra("AD_NETWORK_INFO", networkInfo);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                } catch (Exception e) {
                    final String msg = "error showing ad: " + getAdConfig().toStringForLog() + ", message: " + e.getMessage();
                    AdManager.getInstance().failAd(getAdConfig(), msg, getNetworkInfo());
                    Logger.error(e);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        closeCard();
    }

    @Override
    public void onPause() {
        if (hasTicked) {
            stopTimer();
        }
    }

    @Override
    public void onResume() {
        if (hasTicked) {
            startTimer(remainingMillis, 1);
        }
    }

    /**
     * Inform tracker click event is fired
     */
    public final void fireClickEvent() {
        VideoEvent se = (AdCard.POSITION_START == card.getPosition()) ? VideoEvent.VIDEO_EVENT_START_CARD_CLICK : VideoEvent.VIDEO_EVENT_END_CARD_CLICK;
        trackEvent(se);
    }

    @Override
    public void onPageLoaded() {
    }

    @Override
    public void onCardReady() {
        onCardShown();
    }

    /**
     * When we are sure the html page is loaded start the counter
     */
    public final void onCardShown() {
        // The countdown starts only once the page reports ready, so load time does not count
        // against the delay.
        if (card.getDelaySeconds() > 0) {
            remainingMillis = card.getDelaySeconds() * 1000L;
            startTimer(remainingMillis, 1);
        }
        VideoEvent se;
        if (AdCard.POSITION_START == card.getPosition()) {
            se = VideoEvent.VIDEO_EVENT_START_CARD_VIEW;
        } else {
            se = VideoEvent.VIDEO_EVENT_END_CARD_VIEW;
            if (campaign.getReplayMode() == AdCampaign.ReplayMode.REPLAY_MODE_END_CARD) {
                layout.replayImageView.setVisibility(View.VISIBLE);
            }
        }
        trackEvent(se);
        callback.notifyCardShown();
    }

    /**
     * Hard close the card
     */
    public void closeCard() {
        stopTimer();
        VideoEvent se;
        if (card != null && AdCard.POSITION_START == card.getPosition()) {
            se = VideoEvent.VIDEO_EVENT_START_CARD_CLOSE;
        } else {
            trackEvent(VideoEvent.VIDEO_EVENT_END_CARD_CLOSE);
            se = VideoEvent.VIDEO_EVENT_CLOSE_LINEAR;
        }
        trackEvent(se);
        // The view is closed only after the MRAID controller has been told to play and its sensors
        // are unregistered.
        mraidController.dismissMraid();
        mraidController.unregisterSensors();
        // Every HTML card reports true as the second flag, even a start card.
        callback.closeView(false, true);
    }

    ///endregion

    /////////////////////////////////////////////////////////////////////////////
    ///region private help

    public final void loadCard() {
        card = campaign.getCard(cardIndex);
        if (card != null) {
            trackingUrls = card.getTrackingUrls();
        }
    }

    ///endregion


    /////////////////////////////////////////////////////////////////////////////
    ///region Javascript Bridge

    /**
     * Provide a custom interface to the Webview
     */
    public class HtmlCardBridge implements AdCardController.CardBridge {

        public HtmlCardBridge(Context context) {
            //Empty bridge right now
        }

        /**
         * Forward the call to activity
         */
        @SuppressWarnings("UnusedDeclaration")
        @JavascriptInterface
        public void closeVideoActivity() {
            Logger.debug("ImageCardViewer Closed");
            // Calls from page JavaScript arrive on a WebView thread, so the card is closed on the
            // main thread, through the same path as the close button.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    closeCard();
                }
            });
        }
    }
    ///endregion
}
