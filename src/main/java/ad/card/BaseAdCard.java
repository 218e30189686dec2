package ad.card;

import android.Manifest;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.CountDownTimer;
import android.view.View;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.models.TellalinAdViewConfig;

import java.util.List;
import java.util.Map;

import sdk.core.tracking.TrackingUrl;
import sdk.core.action.click.ClickHandler;
import app.net.task.HtmlLoadTask;
import app.net.task.SendTrackerTask;
import sdk.core.AdManager;
import app.ads.core.config.Campaign;
import app.net.log.Logger;
import sdk.core.ads.event.AdType;
import sdk.core.ads.event.VideoEvent;
import sdk.core.ads.progress.ProgressListener;
import sdk.core.ads.listener.AdEventListener;
import app.net.model.DeviceInfo;
import sdk.core.ads.data.model.AdCampaign;
import sdk.core.ads.data.model.AdCard;
import sdk.core.ads.data.model.InteractiveAd;
import sdk.core.ads.emotion.EmotionHandler;
import sdk.core.ads.util.CalendarUtils;
import sdk.core.ads.util.DeviceUtils;
import sdk.core.ads.util.HttpClient;
import app.net.util.MacroUtils;
import sdk.core.ads.util.PrefetchPolicy;
import app.net.util.StringUtils;

/**
 * Base class for showing a card
 */
@SuppressWarnings("WeakerAccess")
public abstract class BaseAdCard implements AdCardController {

    /**
     * Timer tick interval in milliseconds
     */
    private static final int HUNDRED_MS = 100;
    /**
     * Number of ticks between timer log lines
     */
    private static final int TICKS_PER_LOG = 10;

    /**
     * Container Context
     */
    public Context context;

    /**
     * The ad card info to show
     */
    public AdCampaign campaign;

    /**
     * Ad network info for this campaign
     */
    public Campaign networkInfo;

    /**
     * Ad config for this campaign
     */
    public AdConfig adConfig;

    /**
     * Handle click using this
     */
    public ClickHandler mClickHandler;

    /**
     * Ad Event Listener
     */
    public AdEventListener mAdEventListener;

    /**
     * view config
     */
    public TellalinAdViewConfig viewConfig;

    /**
     * The progress listener
     */
    public ProgressListener progressListener;

    /**
     * The count down timer
     */
    public CountDownTimer timer;

    /**
     * The remaining milli seconds duration
     */
    public long remainingMillis = 0;

    /**
     * Tick counter used to throttle the timer log
     */
    public int tickCounter = TICKS_PER_LOG;

    /**
     * Flag to track if time has ticked at least once or not for the card
     */
    public boolean hasTicked = false;

    /**
     * Timer Mode
     */
    public int timerMode = 1;

    /**
     * Prefetch guard
     */
    public boolean prefetchStarted = false;

    /**
     * tracking urls
     */
    public Map<String, List<TrackingUrl>> trackingUrls;

    /**
     * emotion handler
     */
    public EmotionHandler emotionHandler;

    /**
     * Constructor
     */
    public BaseAdCard(Context context, AdCampaign campaign, Campaign networkInfo, AdConfig adConfig) {
        // Keeps the container context for views, click handling, permissions and starting the
        // replay activity.
        this.context = context;
        this.campaign = campaign;
        this.networkInfo = networkInfo;
        this.adConfig = adConfig;
        // The view config comes from the shared AdManager singleton, so each card sees the same
        // global settings.
        viewConfig = AdManager.getInstance().getAdViewConfig();
        // Tel, sms, mailto, intent, whatsapp, share and default clicks are all routed through this
        // handler.
        mClickHandler = new ClickHandler(context);
    }

    /**
     * Stop the timer when view paused or some other cases
     */
    public void stopTimer() {
        Logger.debug("stop timer");
        // The emotion handler is stopped but not released, so a later startTimer can resume it
        // rather than create a new one.
        if (emotionHandler != null) {
            emotionHandler.stop();
        }
        // Nulling the timer lets startTimer build a new one; resetting tickCounter makes the first
        // tick after a restart log again.
        if (timer != null) {
            timer.cancel();
            timer = null;
            tickCounter = TICKS_PER_LOG;
        }
    }

    /**
     * This is for normal view when Timer will be hidden. This is started after close icon is shown
     *
     * @param timeMillis Duration of the timer in milliseconds
     * @param timerMode  timer mode
     */
    public void startTimer(long timeMillis, int timerMode) {
        try {
            // The mode is stored before shouldVibrate runs, because that check reads timerMode and
            // needs the value passed here.
            this.timerMode = timerMode;
            Logger.info("Start timer at " + remainingMillis);
            // An emotion handler is only created when none exists, so repeated pause and resume
            // cycles reuse one handler.
            if (shouldVibrate() && emotionHandler == null) {
                emotionHandler = new EmotionHandler("TELLALINEmotion", context, campaign.getCreativeId());
                emotionHandler.start(context);
            }
            // A running timer is never replaced, so calling this while counting down is a no-op
            // for the timer.
            if (timer == null) {
                (timer = new CountDownTimer(timeMillis, HUNDRED_MS) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        try {
                            // Setting hasTicked lets onResume and onPause in subclasses tell a
                            // started countdown from one that never ran.
                            hasTicked = true;
                            remainingMillis = millisUntilFinished;
                            // The counter runs 10 down to 1 and then wraps back to 10, so at 100
                            // ms ticks one line is logged about every second.
                            if (tickCounter == TICKS_PER_LOG)
                                Logger.debug("Timer ticked " + millisUntilFinished);
                            tickCounter--;
                            if (tickCounter == 0) tickCounter = TICKS_PER_LOG;
                            onTimerTick(millisUntilFinished);
                            if (null != progressListener) {
                                // Progress is elapsed time, not remaining time. With a 5000 ms
                                // timer and 3200 ms left, the listener gets 1800.
                                progressListener.onProgress(timeMillis - remainingMillis);
                            }
                        } catch (Throwable th) {
                            Logger.error(th);
                        }
                    }

                    @Override
                    public void onFinish() {
                        try {
                            Logger.info("Timer Finished");
                            // The timer is cleared before onTimerFinished so a subclass that calls
                            // stopTimer or startTimer there sees no running timer.
                            timer = null;
                            onTimerFinished();
                            if (emotionHandler != null) {
                                emotionHandler.release();
                                emotionHandler = null;
                            }
                        } catch (Throwable th) {
                            Logger.error(th);
                        }
                    }
                }).start();

                // A handler kept from an earlier stopTimer is resumed only when a new timer was
                // actually started.
                if (emotionHandler != null) {
                    emotionHandler.resume();
                }
            }
        } catch (Throwable th) {
            Logger.error(th);
        }
    }

    public final boolean shouldVibrate() {
        // Vibration needs three things: a non-empty creative id, timer mode 3 and the VIBRATE
        // permission. Image and HTML cards always pass mode 1.
        return StringUtils.isNotEmpty(campaign.getCreativeId())
                && timerMode == 3
                && DeviceUtils.hasPermission(context, Manifest.permission.VIBRATE);
    }

    /**
     * Start to collect calendar data from start or End card and prepare for a event creation
     *
     * @param type The card type, START or END
     */
    public void addToCalendar(AdType type) {
        try {
            AdCard card = null;
            if (type == AdType.AD_TYPE_START_CARD) {
                card = campaign.getCard(AdCard.POSITION_START);
            } else if (type == AdType.AD_TYPE_END_CARD) {
                card = campaign.getCard(AdCard.POSITION_END);
            }
            if (card != null) {
                CalendarUtils.addEvent(context, card.getCalendarEvent());
            }
        } catch (Exception e) {
            Logger.error("Add Calendar Failed", e);
        }
    }

    /**
     * Track single events
     *
     * @param videoEvent tracking event
     */
    public void trackEvent(VideoEvent videoEvent) {
        // Suppressed campaigns fire no card trackers. The replay paths set this flag before
        // relaunching the ad.
        if (campaign.suppressed) {
            return;
        }

        if (trackingUrls == null) {
            return;
        }

        // Trackers are looked up by the event's key in the card's own map. Events with no entry
        // are silently ignored.
        List<TrackingUrl> trackingUrls = this.trackingUrls.get(videoEvent.getKey());
        if (trackingUrls == null || trackingUrls.isEmpty()) {
            return;
        }

        fireTrackingUrls(trackingUrls);
    }

    public void setAdEventListener(AdEventListener adEventListener) {
        this.mAdEventListener = adEventListener;
    }

    /**
     * Prefetch the HTML end card once the watched percentage reaches its trigger
     *
     * @param context           Any type of context
     * @param percentageWatched The percentage watched of the main video
     */
    public void prefetchHtmlCard(Context context, int percentageWatched) {
        try {
            if (PrefetchPolicy.shouldPrefetch(campaign, AdCard.POSITION_END)) {
                final AdCard card = campaign.getCard(AdCard.POSITION_END);
                // Only an HTML card with a trigger below 100 percent is prefetched, and only once
                // the watched percentage reaches that trigger.
                if (AdCard.TYPE_HTML == card.getCardType() && card.getTriggerPercent() < 100 && percentageWatched >= card.getTriggerPercent()) {
                    Logger.info("Start HTML card Pre Fetching");
                    // The guard is checked after the trigger test, so the log line may repeat but
                    // the load runs at most once per card.
                    if (prefetchStarted) {
                        return;
                    }
                    prefetchStarted = true;
                    if (StringUtils.isNotEmpty(card.getUrl())) {
                        HtmlLoadTask.HtmlResultListener listener = new HtmlLoadTask.HtmlResultListener() {
                            @Override
                            public void onSuccess(String html) {
                                // The loaded HTML is stored on the card for later display. A
                                // failed load only logs and leaves prefetchStarted set, so it is
                                // not retried.
                                card.setHtml(html);
                            }

                            @Override
                            public void onFailure(String msg) {
                                Logger.info(msg);
                            }
                        };
                        // The application context is passed so the async load holds no reference
                        // to an activity.
                        new HtmlLoadTask(context.getApplicationContext(), card.getUrl(), listener).execute();
                    }
                }
            }
        } catch (Throwable th) {
            Logger.error(th);
        }
    }

    /**
     * Fire the given tracking urls after replacing their macros
     *
     * @param trackingUrls the tracking urls to fire
     */
    public void fireTrackingUrls(List<TrackingUrl> trackingUrls) {
        if (trackingUrls == null || trackingUrls.isEmpty()) {
            return;
        }

        for (TrackingUrl url : trackingUrls) {
            if (url != null && StringUtils.isNotEmpty(url.getUrl())) {
                String inUrl = url.getUrl().trim();
                // Each macro is replaced only when present, so substitution work and encoding are
                // skipped for URLs without it.
                if (inUrl.contains("[ASSETURI]")) {
                    inUrl = inUrl.replace("[ASSETURI]", HttpClient.encode(campaign.getAssetUri()));
                }
                if (inUrl.contains("[ADPLAYHEAD]")) {
                    // The playhead is the campaign duration minus the time left. A 30 s ad with
                    // 12000 ms remaining gives 18000 ms before formatting.
                    inUrl = inUrl.replace("[ADPLAYHEAD]", HttpClient.encode(MacroUtils.formatTime((long) campaign.getDuration() * 1000L - remainingMillis)));
                }
                if (this instanceof VideoAdPresenter && inUrl.contains("[PLAYERSIZE]")) {
                    // Player size
                    VideoAdPresenter presenter = (VideoAdPresenter) this;
                    // The player size is filled in only after layout has given the view a width.
                    // Before that the macro is left in the URL.
                    if (presenter.adView.getTellalinVideoView().getWidth() > 0) {
                        inUrl = inUrl.replace("[PLAYERSIZE]", HttpClient.encode(presenter.adView.getTellalinVideoView().getWidth() + "," + presenter.adView.getTellalinVideoView().getHeight()));
                    }
                }
                if (this instanceof VideoAdPresenter && inUrl.contains("[PLAYERSTATE]")) {
                    // Player state
                    StringBuilder states = new StringBuilder();
                    VideoAdPresenter presenter = (VideoAdPresenter) this;
                    // The state is a comma list. For example, muted with no visible overlay gives
                    // "muted,fullscreen", and neither gives an empty string.
                    if (presenter.adView.getScreenLayout().getTellalinAudioStateButton().isChecked()) {
                        states.append("muted");
                    }
                    if (presenter.adView.getOverlayView() == null || presenter.adView.getOverlayView().getVisibility() == View.GONE) {
                        if (states.length() > 0) {
                            states.append(",");
                        }
                        states.append("fullscreen");
                    }
                    inUrl = inUrl.replace("[PLAYERSTATE]", HttpClient.encode(states.toString()));
                }
                if (campaign instanceof InteractiveAd) {
                    // Interactive campaigns get a second pass for their own macro values after the
                    // fixed macros above.
                    inUrl = MacroUtils.replaceMacros(inUrl, context, ((InteractiveAd) campaign).getMacroValues());
                }
                // Each URL is sent as its own task, tagged with the campaign id.
                new SendTrackerTask(context.getApplicationContext(), inUrl, campaign.getCampaignId()).execute();
            }
        }
    }

    /**
     * Attach the player to the emotion handler
     *
     * @param mp Media player to attach
     */
    public void attachPlayer(MediaPlayer mp) {
        if (emotionHandler != null) {
            emotionHandler.attach(mp);
        }
    }

    /**
     * Handle click url
     *
     * @param clickUrl Url to handle with
     */
    public void handleClickUrl(String clickUrl) {
        Logger.debug("Handle click url:" + clickUrl);

        // A null or empty URL is dropped before parsing, so it counts as no click.
        if (!StringUtils.isNotEmpty(clickUrl)) {
            return;
        }

        try {
            boolean result = true;
            clickUrl = clickUrl.trim();
            Uri uri = Uri.parse(clickUrl);
            if ("tel".equalsIgnoreCase(uri.getScheme())) {
                result = mClickHandler.handleTel(clickUrl);
            } else if (clickUrl.startsWith("sms") || clickUrl.startsWith("smsto")) {
                result = mClickHandler.handleSms(clickUrl);
            } else if ("mailto".equalsIgnoreCase(uri.getScheme())) {
                result = mClickHandler.handleMailto(clickUrl);
            } else if ("intent".equalsIgnoreCase(uri.getScheme())) {
                result = mClickHandler.handleIntent(clickUrl, "");
            } else if ("whatsapp".equalsIgnoreCase(uri.getScheme())) {
                result = mClickHandler.handleWhatsapp(clickUrl);
            } else if ("share".equalsIgnoreCase(uri.getScheme())) {
                result = mClickHandler.handleShare(clickUrl);
            } else {
                result = mClickHandler.handleDefault(clickUrl);
            }
            // The click callback and timer stop run only when the handler reports success, so a
            // failed click keeps the auto close running.
            if (result) {
                onAdClicked();
                stopTimer();
            }
        } catch (Throwable th) {
            Logger.error("Ad Click Failed", th);
        }
    }

    public abstract View createView();

    /**
     * Timer tick
     *
     * @param millisUntilFinished remaining milli seconds before timer finishes
     */
    public abstract void onTimerTick(long millisUntilFinished);

    /**
     * Timer finishes
     */
    public abstract void onTimerFinished();

    /**
     * On ad clicked
     */
    public void onAdClicked() {
    }

    public abstract void showContent();

    public abstract void onViewClick(View view);

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onBackPressed();

    /**
     * Get Campaign
     *
     * @return the campaign
     */
    public AdCampaign getCampaign() {
        return campaign;
    }

    /**
     * Get ad config
     *
     * @return the ad config
     */
    public AdConfig getAdConfig() {
        return adConfig;
    }

    /**
     * Get network info
     *
     * @return the network info
     */
    public Campaign getNetworkInfo() {
        return networkInfo;
    }

    public AdEventListener getAdEventListener() {
        return mAdEventListener;
    }

    public void fireReplayTrackers() {
        // Replay trackers come from the campaign-level map, not the card's map, and are fired
        // whether or not the campaign is suppressed.
        List<TrackingUrl> replayTrackers = campaign.getTrackingUrls().get(VideoEvent.VIDEO_EVENT_REPLAY.getKey());
        if (replayTrackers != null && !replayTrackers.isEmpty()) {
            fireTrackingUrls(replayTrackers);
        }
    }

    /**
     * Check if should show feedback view
     */
    public boolean shouldShowFeedback() {
        DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
        String gid = deviceInfo.getAdvertisingId();
        // An empty advertising id hides feedback no matter what preference or config is set.
        if (gid.length() == 0) {
            Logger.info("Unable to get advertisingId,will not show submitFeedback icon");
            return false;
        } else {
            int pref = DeviceInfo.getInstance(context.getApplicationContext()).getFeedbackPreference();
            // A stored preference of 1 forces feedback on and any other non-zero value forces it
            // off. Only 0 falls through to the global config.
            if (pref != 0) {
                return pref == 1;
            }
        }
        return AdManager.getInstance().getAdViewConfig().getShouldCollectFeedback();
    }
}
