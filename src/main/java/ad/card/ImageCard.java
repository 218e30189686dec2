/*
 * Shows a campaign's start or end card as a single image and closes it through the host. The
 * constructor picks the card by position and hands its tracking URLs to the base class.
 * showContent draws a cached file or downloads the image, and onCardReady then starts the optional
 * auto-close timer, fires the view tracker and notifies the host. Every tap goes through onClick
 * to onViewClick, which dispatches on the view's string tag, and closeCard stops the timer, fires
 * close trackers and calls the host's closeView.
 */
package ad.card;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.TellalinAdActivity;

import java.io.File;

import app.net.task.ImageLoadTask;
import sdk.core.AdManager;
import app.ads.core.config.Campaign;
import app.net.log.Logger;
import sdk.core.ads.event.AdType;
import sdk.core.ads.event.VideoEvent;
import sdk.core.ads.data.model.AdCampaign;
import sdk.core.ads.data.model.AdCard;
import sdk.core.ads.ui.view.card.ImageCardLayout;
import sdk.core.ads.util.HttpClient;
import app.net.util.StringUtils;

/**
 * Controller based ImagePresenter
 */
///region implements
public class ImageCard extends BaseAdCard implements View.OnClickListener {

    /**
     * The card is here
     */
    public AdCard card;

    /**
     * Image card specific layout
     */
    public ImageCardLayout cardView;

    /**
     * Callback for general operations
     */
    public CardHost callback;

    /**
     * Constructor
     */
    public ImageCard(Context context, boolean isStartCard, CardHost callback, AdCampaign adCampaign, Campaign clientNetwork, AdConfig config) {
        // The base constructor must run first, because loadCard reads campaign.
        super(context, adCampaign, clientNetwork, config);
        this.callback = callback;
        // If the campaign has no card at the requested position, card stays null and trackingUrls
        // stays null, so trackEvent returns early; showContent then throws on card.getUrl(),
        // catches it and calls closeCard.
        loadCard(isStartCard);
    }

    /**
     * Create Card View
     *
     * @return Return a card view
     */
    @Override
    public View createView() {
        // showContent, setLoading, showBitmap and onCardReady all dereference cardView, so
        // createView must run before any of them.
        cardView = new ImageCardLayout(context);
        return cardView;
    }

    /**
     * Create card bridge if any, null is fine
     *
     * @return card bridge if any
     */
    @Override
    public AdCardController.CardBridge createBridge() {
        return null;
    }

    /**
     * Set up the card with views and click and player
     */
    @Override
    public void showContent() {
        try {
            String url = card.getUrl();
            // A blank URL or one that fails isHttpUrl closes the card right away, and no image is
            // loaded.
            if (StringUtils.isNotBlank(url) && HttpClient.isHttpUrl(url)) {
                // getCachedImagePath returns an empty string when the file is missing or the
                // lookup throws, which sends control to the download branch.
                String path = getCachedImagePath();
                if (StringUtils.isNotBlank(path)) {
                    showBitmap(BitmapFactory.decodeFile(path));
                    onCardReady();
                } else {
                    loadImage(url);
                    // The spinner replaces the close button until the load listener reports
                    // success or failure.
                    setLoading(true);
                }
            } else {
                Logger.warn("no image card is available!");
                closeCard();
            }
            // The listeners are attached on every path, including after closeCard, and all three
            // views route their taps through onClick.
            cardView.getTellalinImgViewAd().setOnClickListener(this);
            cardView.getTellalinImgBtnClose().setOnClickListener(this);
            cardView.getImgViewReplay().setOnClickListener(this);
        } catch (Throwable th) {
            Logger.error("Image Card Show Failed", th);
            closeCard();
        }
    }

    /**
     * Handle click on button
     *
     * @param view The view that clicked
     */
    @Override
    public void onViewClick(View view) {
        final String viewId = (String) view.getTag();

        switch (viewId) {
            case "tellalin_tag_img_view_ad":
                try {
                    // A card with a calendar event adds the event and closes instead of opening
                    // the click URL. The click tracker below fires in both cases.
                    if (card.getCalendarEvent() != null) {
                        addToCalendarAndClose();
                    } else {
                        handleClickUrl(card.getClickUrl());
                    }
                    VideoEvent se = (AdCard.POSITION_START == card.getPosition()) ? VideoEvent.VIDEO_EVENT_START_CARD_CLICK : VideoEvent.VIDEO_EVENT_END_CARD_CLICK;
                    trackEvent(se);
                } catch (Throwable th) {
                    Logger.error("Image Card Click Failed", th);
                }
                break;
            case "tellalin_tag_img_btn_close":
                closeCard();
                break;
            case "tellalin_tag_replay_image_view":
                try {
                    fireReplayTrackers();
                    // fireReplayTrackers sends its URLs directly through fireTrackingUrls. Setting
                    // suppressed afterwards makes later trackEvent calls for this campaign return
                    // without firing, so close and click trackers are skipped from here on.
                    campaign.suppressed = true;
                    // The ad activity is started again with the same campaign, config and network
                    // info under the keys it is given here.
                    Intent intent = new Intent(context, TellalinAdActivity.class);
                    intent.putExtra("AD_CAMPAIGN", campaign);
                    intent.putExtra("AD_CONFIG", getAdConfig());
                    intent.putExtra("AD_NETWORK_INFO", networkInfo);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);

                    // Clearing the listeners and hiding the replay button stops this card from
                    // reacting to further taps once the replay has launched.
                    cardView.getTellalinImgViewAd().setOnClickListener(null);
                    cardView.getTellalinImgBtnClose().setOnClickListener(null);
                    cardView.getImgViewReplay().setOnClickListener(null);
                    cardView.getImgViewReplay().setVisibility(View.GONE);
                } catch (Exception e) {
                    // If the launch throws, the ad is reported as failed through AdManager with
                    // the config's log string and the exception message.
                    final String msg = "error showing ad: " + getAdConfig().toStringForLog() + ", message: " + e.getMessage();
                    AdManager.getInstance().failAd(getAdConfig(), msg, getNetworkInfo());
                    Logger.error(e);
                }
                break;

            // Taps on the progress bar and on unknown tags are ignored.
            case "tellalin_tag_progress_bar":
            default:
                break;
        }
    }

    /**
     * Hook up onClickListener of views to card
     */
    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    /**
     * Needed only for video player. No use so override to do nothing
     */
    @Override
    public void onTimerTick(long millisUntilFinished) {
        //do nothing
    }

    /**
     * Auto close
     */
    @Override
    public void onTimerFinished() {
        // The timer only runs when the card has a positive delay, so only those cards close
        // themselves.
        closeCard();
    }

    /**
     * Close the card on back press
     */
    @Override
    public void onBackPressed() {
        closeCard();
    }

    /**
     * Resume the timer if it has started
     */
    @Override
    public void onResume() {
        // hasTicked becomes true only after a tick, so the timer restarts from the last remaining
        // time. For example, a 5 s delay paused with 3200 ms left resumes as a new 3200 ms timer.
        if (hasTicked) {
            startTimer(remainingMillis, 1);
        }
    }

    /**
     * Stop the timer if it has started
     */
    @Override
    public void onPause() {
        if (hasTicked) {
            stopTimer();
        }
    }

    ///endregion

    ///region internal help

    /**
     * Add calendar and inform the tracker
     */
    public final void addToCalendarAndClose() {
        try {
            // addToCalendar catches its own errors, so the calendar tracker and the close still
            // run when the event cannot be added.
            addToCalendar(getAdType());
            VideoEvent se = (AdCard.POSITION_START == card.getPosition()) ? VideoEvent.VIDEO_EVENT_START_CARD_CALENDAR_ADDED : VideoEvent.VIDEO_EVENT_END_CARD_CALENDAR_ADDED;
            trackEvent(se);
            closeCard();
        } catch (Exception e) {
            Logger.error("Image Card Add Event Calendar Failed", e);
        }
    }

    /**
     * Get cached image path, or an empty string if it is not cached
     *
     * @return The path for the card image
     */
    public final String getCachedImagePath() {
        try {
            // The cache location depends on the network info as well as the card.
            String imgPath = card.getCachedPath(getNetworkInfo());
            File img = new File(imgPath);
            if (img.exists()) {
                return imgPath;
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return "";
    }

    public void closeCard() {
        stopTimer();
        VideoEvent se;
        // A null card takes the end-card branch, which fires END_CARD_CLOSE and then CLOSE_LINEAR.
        if (card != null && AdCard.POSITION_START == card.getPosition()) {
            se = VideoEvent.VIDEO_EVENT_START_CARD_CLOSE;
        } else {
            trackEvent(VideoEvent.VIDEO_EVENT_END_CARD_CLOSE);
            se = VideoEvent.VIDEO_EVENT_CLOSE_LINEAR;
        }
        trackEvent(se);
        // The start card passes false as the second closeView argument, and every other case
        // passes true.
        if (card != null && AdCard.POSITION_START == card.getPosition()) {
            callback.closeView(false, false);
        } else {
            callback.closeView(false, true);
        }
    }

    /**
     * Init the controller with card info
     *
     * @param isStartCard True if card is start card
     */
    public final void loadCard(boolean isStartCard) {
        // Returns null when the campaign lacks that card, and trackingUrls then keeps its previous
        // value.
        card = isStartCard ? campaign.getCard(AdCard.POSITION_START) : campaign.getCard(AdCard.POSITION_END);
        if (card != null) {
            trackingUrls = card.getTrackingUrls();
        }
    }

    /**
     * Download an image card if not available
     */
    public final void loadImage(final String url) {
        ImageLoadTask.ImageResultListener listener = new ImageLoadTask.ImageResultListener() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                // On success the spinner is hidden before the bitmap is shown, and onCardReady
                // hides it again without harm. A failed download closes the card.
                setLoading(false);
                showBitmap(bitmap);
                onCardReady();
            }

            @Override
            public void onFailure(String reason) {
                Logger.warn(reason);
                closeCard();
            }
        };
        ImageLoadTask loadImgTask = new ImageLoadTask(context.getApplicationContext(), url, listener);
        loadImgTask.execute();
    }

    /**
     * Let the view and activity to know the picture is here
     */
    public void onCardReady() {
        setLoading(false);
        // The delay is given in seconds. For example, 5 becomes 5000 ms, which the base timer
        // counts down in 100 ms ticks before onTimerFinished closes the card. Timer mode 1 never
        // enables vibration, since that needs mode 3.
        if (card.getDelaySeconds() > 0) {
            remainingMillis = card.getDelaySeconds() * 1000L;
            startTimer(remainingMillis, 1);
        }
        VideoEvent se;
        if (AdCard.POSITION_START == card.getPosition()) {
            se = VideoEvent.VIDEO_EVENT_START_CARD_VIEW;
        } else {
            se = VideoEvent.VIDEO_EVENT_END_CARD_VIEW;
            // The replay button is shown only on an end card whose campaign replays from the end
            // card.
            if (campaign.getReplayMode() == AdCampaign.ReplayMode.REPLAY_MODE_END_CARD) {
                cardView.getImgViewReplay().setVisibility(View.VISIBLE);
            }
        }
        trackEvent(se);
        // The host is notified only after the view tracker has been fired.
        callback.notifyCardShown();
    }

    public AdType getAdType() {
        // Any position other than the start position is treated as an end card.
        if (card.getPosition() == AdCard.POSITION_START) {
            return AdType.AD_TYPE_START_CARD;
        }
        return AdType.AD_TYPE_END_CARD;
    }

    public void showBitmap(Bitmap bitmap) {
        cardView.getTellalinImgViewAd().setImageBitmap(bitmap);
    }

    public void setLoading(boolean isLoading) {
        if (isLoading) {
            // The close button is hidden while the progress bar is visible. Both the close button
            // and the ad image are shown again when loading ends.
            cardView.getTellalinImgBtnClose().setVisibility(View.GONE);
            cardView.getTellalinProgressBar().setVisibility(View.VISIBLE);
        } else {
            cardView.getTellalinProgressBar().setVisibility(View.GONE);
            cardView.getTellalinImgViewAd().setVisibility(View.VISIBLE);
            cardView.getTellalinImgBtnClose().setVisibility(View.VISIBLE);
        }
    }
}
///endregion
