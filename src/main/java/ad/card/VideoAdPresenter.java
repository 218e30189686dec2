/*
 * Drives a video ad card: it picks either a cached file or a streamed URL, plays it through the
 * AdScreenView's video view, and turns player callbacks into on-screen controls, tracking URLs,
 * viewability events and reward decisions. PlaybackListener callbacks and view clicks feed shared
 * state (campaign, quartileStage, playbackLog, videoStarted, videoCached, resumeAllowed), which
 * trackEvent, resumeVideoIfAllowed and the skip logic read. attachCallback must run before
 * showContent, because it fixes the skip offset, the cache flag and the tracking URL map.
 * createView must run before any method that touches adView. Playback ends through closeVideo and
 * closeAd, which store the playback log, settle any partial reward and hand closing to the
 * CardHost.
 */
package ad.card;

import app.net.task.NielsenTagTask;
import sdk.core.util.ProgressTracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.TellalinAdActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sdk.core.tracking.TrackingUrl;
import app.ads.moat.AdEvent;
import app.ads.moat.MoatTrackerHolder;
import app.ads.omid.OmManager;
import app.feedback.ui.BaseWebView;
import sdk.core.AdManager;
import app.ads.core.config.Campaign;
import app.net.log.Logger;
import sdk.core.ads.event.AdType;
import sdk.core.types.PlayerState;
import sdk.core.ads.event.VideoEvent;
import sdk.core.listener.PlaybackListener;
import sdk.core.model.CompanionAd;
import app.net.model.DeviceInfo;
import sdk.core.ads.data.model.AdCampaign;
import sdk.core.view.player.VideoView;
import sdk.core.view.player.screen.AdScreenView;
import sdk.core.view.player.screen.FeedbackLayout;
import sdk.core.view.player.screen.PlayButton;
import sdk.core.util.ConfigStore;
import sdk.core.ads.util.DeviceUtils;
import sdk.core.util.EventSender;
import app.net.util.StringUtils;
import sdk.core.report.AdReporter;
import sdk.core.report.ReportListener;

/**
 * Extends BaseAdCard, from which it uses campaign, networkInfo, adConfig, viewConfig,
 * trackingUrls, progressListener, remainingMillis and the timer and tracking helpers. As a
 * PlaybackListener it receives the video view's callbacks once bindPresenter has registered it.
 */
public class VideoAdPresenter extends BaseAdCard implements PlaybackListener, ReportListener
{
    /**
     * This presenter's playback states, so each ad starts with an empty log.
     */
    public StringBuilder playbackLog = new StringBuilder();
    /**
     * Created by createView. Nearly every method dereferences it, so createView has to run before
     * binding or playback. getPlayState is the only reader here that tolerates null, and it
     * reports 0 in that case.
     */
    public AdScreenView adView;
    /**
     * Counts the quartile events sent so far, from 0 to 3. trackQuartiles advances it by at most
     * one per call, and resetPlaybackState puts it back to 0 for a replay.
     */
    public byte quartileStage = 0;
    /**
     * Read last by resumeVideoIfAllowed through isResumable. onAdClicked clears it so the video
     * stays paused after a click; onResumeRequested sets it again. Demo skip dialogs and feedback
     * closing also toggle it.
     */
    public boolean resumeAllowed = true;
    /**
     * Guards showOverlay, so no overlay is loaded while it is true.
     */
    public boolean overlayAdded = false;
    /**
     * Holds the skip confirmation built in onSkipClick. While that dialog is showing,
     * resumeVideoIfAllowed refuses to resume.
     */
    public Dialog skipDialog = null;
    /**
     * Set at the end of the first onVideoStarted. After that, the start and impression trackers
     * and the play-button-click event in showContent are not sent again by this presenter.
     */
    public boolean videoStarted = false;
    /**
     * Filled by configureSkip from the cache check. True makes showContent play the local file
     * with no buffering spinner. False streams the URL and shows the spinner until playback is
     * prepared.
     */
    public boolean videoCached = false;
    public CardHost callback;
    /**
     * Set to this presenter by initOrientation. onPrepared attaches it to AdReporter.callback when
     * both are present.
     */
    public ReportListener listener;
    /**
     * Created and enabled by initOrientation and disabled by releaseVideo.
     */
    public OrientationWatcher orientationWatcher;

    public VideoAdPresenter(Context context, AdCampaign campaign, Campaign networkInfo, AdConfig adConfig) {
        super(context, campaign, networkInfo, adConfig);
    }

    /**
     * Replaces every occurrence of the placeholder with String.valueOf(value). For example, "You
     * can skip video in ## seconds" with 3 gives "You can skip video in 3 seconds". Text without
     * the placeholder comes back unchanged; a null text throws on the contains call.
     */
    public static String replacePlaceholder(String text, String placeholder, Object value) {
        if (text.contains(placeholder)) {
            return text.replace(placeholder, String.valueOf(value));
        }
        return text;
    }

    /**
     * Decides whether a skip needs a Yes/No dialog, keyed on DeviceInfo's connection type. For -1
     * it returns false. For 1 it confirms only while a reward rule and a positive reward time
     * exist and the viewer is short of that time: reward time 15 at 9000 ms gives 9 < 15, so true.
     * For other values it returns false once the reward time is reached, and otherwise follows
     * isRewarded and the view config's skip-confirm flag. Any exception is logged and yields
     * false.
     */
    public final boolean shouldConfirmSkip() {
        try {
            DeviceInfo deviceInfo = DeviceInfo.from(context.getApplicationContext());
            switch (deviceInfo.getConnectionType()) {
                case -1:
                    return false;
                case 1:
                    return StringUtils.isSet(campaign.getRewardRule()) && campaign.getRewardTime() > 0 && (getCurrentPosition()) / 1000 < campaign.getRewardTime();

                default:
                    if (StringUtils.isSet(campaign.getRewardRule()) && campaign.getRewardTime() > 0) {
                        // Position is in milliseconds and reward time in seconds. Integer division
                        // drops the fraction, so 14999 ms counts as 14 seconds and 15000 ms as 15.
                        int viewedTimeInSeconds = getCurrentPosition() / 1000;
                        if (viewedTimeInSeconds >= campaign.getRewardTime()) {
                            return false;
                        }
                    }

                    return getAdConfig().isRewarded && viewConfig.getShouldSkipConfirm();
            }
        } catch (Throwable t) {
            Logger.error(t);
        }

        return false;
    }

    /**
     * onSkipClick checks this first, so a skip pressed at the very end closes the card without a
     * skip event.
     */
    public boolean isVideoAtEnd() {
        return adView.getTellalinVideoView().isAtEnd();
    }

    /**
     * Every control funnels into onViewClick, which dispatches on the view's String tag. The
     * click-through area is ignored while the feedback layout is visible, so taps behind the panel
     * do not open the URL. The method ends by wiring the feedback callbacks.
     */
    public void bindClickListeners() {
        adView.getScreenLayout().getTellalinSkipButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.info("video skip requested! confirming...");

                onViewClick(v);

            }
        });

        adView.getScreenLayout().getTellalinAudioStateButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClick(v);
            }
        });
        adView.getScreenLayout().getTellalinClickThroughView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adView.getTellalinFeedbackLayout().isVisible())
                    return;

                onViewClick(v);
            }
        });

        adView.getScreenLayout().getImgViewReplay().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClick(v);
            }
        });

        bindFeedbackListener();

    }


    /**
     * Tears down in this order: the reporter callback, the orientation watcher, the player, then
     * the OmManager session. Demo campaigns and a null campaign skip the suspend step.
     */
    public void releaseVideo() {

        if (AdReporter.callback != null)
            AdReporter.callback.release();
        if (orientationWatcher != null)
            orientationWatcher.disable();

        if (campaign != null && !campaign.isDemo()) {
            adView.getTellalinVideoView().suspend();
        }
        OmManager.getInstance().destroySession();
    }

    /**
     * Registers this presenter with the video view as both playback listener and presenter.
     * Without it, none of the prepared, timer, buffering or completion callbacks reach this class.
     */
    public void bindPresenter() {
        adView.getTellalinVideoView().setPlaybackListener(this);
        adView.getTellalinVideoView().setPresenter(this);
    }

    /**
     * Wires the inline play button. Mode 1 pauses, shows state 2 and returns without calling
     * onViewClick. Mode 2 resumes and shows state 1. Mode 3 restarts, rebuilds the controls hidden
     * at the end and resets tracking state. Unknown modes do nothing, and all taps are ignored
     * while feedback is visible. Modes 2 and 3 end by passing the play button to onViewClick.
     */
    public void bindPlaybackControl() {
        bindClickListeners();
        adView.getScreenLayout().getOSPlayButton().setPlaybackControl(new PlayButton.Callback() {
            @Override
            public void onPlaybackControl(int mode) {
                if (adView.getTellalinFeedbackLayout().isVisible())
                    return;

                switch (mode) {
                    case 1:
                        adView.getTellalinVideoView().pause();
                        adView.getScreenLayout().getOSPlayButton().setState(2);
                        return;

                    case 2:
                        adView.getTellalinVideoView().resume();
                        adView.getScreenLayout().getOSPlayButton().setState(1);
                        break;

                    case 3:
                        adView.getTellalinVideoView().restart();
                        // A restart brings back the controls that onVideoFinished hid. The
                        // click-through button returns only when the campaign has a click URL.
                        if (StringUtils.isNotEmpty(campaign.getClickThroughUrl())) {
                            setViewVisibility("tellalin_tag_clickthrough_button", View.VISIBLE);
                        }

                        // Same volume-state mapping as applyInitialVisibility, except that here
                        // the mute permission comes from AdManager's ad view config rather than
                        // this card's viewConfig.
                        int volumeState = DeviceInfo.from(context).getVolumeState();
                        switch (volumeState) {
                            case 1:
                                setViewVisibility("tellalin_tag_mute_button", View.VISIBLE);
                                break;

                            case 0:
                                boolean shouldAllowMute = AdManager.getInstance()
                                        .getAdViewConfig().getShouldAllowMute();

                                setViewVisibility("tellalin_tag_mute_button", shouldAllowMute ? View.VISIBLE : View.GONE);
                                break;

                            case -1:
                                setViewVisibility("tellalin_tag_mute_button", View.GONE);
                                break;
                        }

                        if (networkInfo.isHouseNetwork() && StringUtils.isNotEmpty(DeviceInfo.from(context).getBrandingText())) {
                            setViewVisibility("tellalin_tag_branding_button", View.VISIBLE);
                        } else {
                            setViewVisibility("tellalin_tag_branding_button", View.GONE);
                        }

                        setViewVisibility("tellalin_tag_video_progress_bar", View.VISIBLE);
                        setViewVisibility("tellalin_tag_tv_total_duration", View.VISIBLE);

                        adView.getScreenLayout().setBackgroundColor(Color.TRANSPARENT);
                        if (shouldShowFeedback()) {
                            setViewVisibility("tellalin_tag_trigger_info_button", View.VISIBLE);
                        } else {
                            setViewVisibility("tellalin_tag_trigger_info_button", View.GONE);
                        }

                        adView.getScreenLayout().getOSPlayButton().setState(1);

                        // Runs last so quartiles restart from 0. It also sets campaign.finished,
                        // which makes trackEvent and trackProgressEvents send nothing during the
                        // replay.
                        resetPlaybackState();
                        break;

                    default:
                        return;
                }

                onViewClick(adView.getScreenLayout().getOSPlayButton());
            }
        });
    }

    /**
     * Sets the visibility of the view identified by the given tag.
     */
    public void setViewVisibility(String visibilityTag, int visibility) {
        // Maps the tag to an index first, then the index to a view. Indexes 0 and 3 store a local
        // view and fall through to the shared setVisibility after the switch; every other index
        // acts and returns. Tags not listed stay at -1, reach default and change nothing.
        // Failures, such as a missing adView, are logged and swallowed.
        try {
            View view = null;
            int visibilityTagInt = -1;
            switch (visibilityTag) {
                case "tellalin_tag_clickthrough_button":
                    visibilityTagInt = 0;
                    break;
                case "tellalin_tag_branding_button":
                    visibilityTagInt = 1;
                    break;
                case "tellalin_tag_buffer_progress_bar":
                    visibilityTagInt = 2;
                    break;
                case "tellalin_tag_device_idle":
                    visibilityTagInt = 3;
                    break;
                case "tellalin_tag_extra_actions":
                    visibilityTagInt = 4;
                    break;
                case "tellalin_tag_info_pop_up":
                    visibilityTagInt = 5;
                    break;
                case "tellalin_tag_trigger_info_button":
                    visibilityTagInt = 6;
                    break;
                case "tellalin_tag_player_container_ad":
                    visibilityTagInt = 7;
                    break;
                case "tellalin_tag_video_progress_bar":
                    visibilityTagInt = 8;
                    break;
                case "tellalin_tag_skip_button":
                    visibilityTagInt = 9;
                    break;
                case "tellalin_tag_skip_text":
                    visibilityTagInt = 10;
                    break;
                case "tellalin_tag_incent_text":
                    visibilityTagInt = 11;
                    break;
                case "tellalin_tag_mute_button":
                    visibilityTagInt = 12;
                    break;
                case "tellalin_tag_os_play_image":
                    visibilityTagInt = 13;
                    break;
                case "tellalin_tag_replay_image_view":
                    visibilityTagInt = 14;
                    break;
            }

            switch (visibilityTagInt) {
                case 0:
                    view = adView.getScreenLayout().getTellalinClickThroughView();
                    break;
                case 1:
                    adView.getScreenLayout().getTellalinBrandingButton().setVisibility(visibility);
                    return;
                case 2:
                    adView.getScreenLayout().getTellalinVideoBufferProgress().setVisibility(visibility);
                    return;
                case 3:
                    view = adView.getScreenLayout().getTellalinIdleText();
                    break;
                case 4:
                    adView.getScreenLayout().getTellalinVideoAction().setVisibility(visibility);
                    return;
                case 5:
                // Both feedback tags are passed through by name, so FeedbackLayout decides which
                // of its own views the visibility applies to.
                case 6:
                    adView.getTellalinFeedbackLayout().setTagVisibility(visibilityTag, visibility);
                    return;

                case 8:
                    adView.getScreenLayout().getTellalinVideoProgressBar().setVisibility(visibility);
                    return;

                case 9:
                    // Skip button, skip text and incentive text are full-screen only; inline cards
                    // force them GONE whatever was requested. In full screen a change is applied
                    // only when the visibility differs. onProgressUpdate calls this on every tick,
                    // and an unchanged call would otherwise restart the fade-in.
                    if (!adConfig.isFullScreen) {
                        adView.getScreenLayout().getTellalinSkipButton().setVisibility(View.GONE);
                        return;
                    }

                    if (visibility != adView.getScreenLayout().getTellalinSkipButton().getVisibility()) {
                        adView.getScreenLayout().getTellalinSkipButton().setVisibility(visibility);
                        if (visibility == View.VISIBLE) {
                            adView.fadeIn(adView.getScreenLayout().getTellalinSkipButton(), 1000);
                        }
                    }
                    return;

                case 10:
                    if (!adConfig.isFullScreen) {
                        adView.getScreenLayout().getTellalinSkipText().setVisibility(View.GONE);
                        return;
                    }

                    // Same guard for the skip text. Becoming visible starts one pulse animation
                    // instead of one per tick.
                    if (visibility != adView.getScreenLayout().getTellalinSkipText().getVisibility()) {
                        adView.getScreenLayout().getTellalinSkipText().setVisibility(visibility);
                        if (visibility == View.VISIBLE) {
                            adView.pulse(adView.getScreenLayout().getTellalinSkipText());
                        }
                    }
                    return;

                case 11:
                    if (!adConfig.isFullScreen) {
                        adView.getScreenLayout().getTellalinIncentText().setVisibility(View.GONE);
                        return;
                    }

                    // The incentive text is never set directly here. Showing it cross-fades from
                    // the skip text and hiding it fades it out, so its final visibility comes from
                    // those animations.
                    if (visibility != adView.getScreenLayout().getTellalinIncentText().getVisibility()) {
                        if (visibility == View.VISIBLE) {
                            adView.crossFade(adView.getScreenLayout().getTellalinSkipText(), adView.getScreenLayout().getTellalinIncentText());
                        } else {
                            adView.fadeOut(adView.getScreenLayout().getTellalinIncentText());
                        }
                    }
                    return;

                case 12:
                    adView.getScreenLayout().getTellalinAudioStateButton().setVisibility(visibility);
                    return;

                case 13:
                    adView.getScreenLayout().getOSPlayButton().setVisibility(visibility);
                    return;

                case 14:
                    adView.getScreenLayout().getImgViewReplay().setVisibility(visibility);
                    return;

                default:
                    return;
            }

            view.setVisibility(visibility);

        } catch (Throwable t) {
            Logger.error(t);
        }
    }

    /**
     * Keeps the campaign in a local variable because the UI runnable below sets the field to null.
     * The background failure report uses that copy. context has to be an Activity for the UI step.
     * Without a campaign, only the spinner is hidden.
     */
    public void handlePlaybackError() {
        final AdCampaign adCampaign = this.campaign;
        if (!videoCached) {
            Logger.info("Error. Hide Buffering Dialog.");
            setViewVisibility("tellalin_tag_buffer_progress_bar", View.GONE);
        }
        if (adCampaign != null) {
            StringUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    StringUtils.sendFailureEvent(context.getApplicationContext(), adCampaign, adCampaign.getImpressionId(), networkInfo);
                }
            });

            ((Activity) this.context)
                    .runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Order matters: the error is tracked and a full-screen card closed
                            // while campaign is still set, then the host is told. Only after that
                            // is campaign cleared, so a later closeAd takes its null branch.
                            trackEvent(VideoEvent.VIDEO_EVENT_PLAY_ERROR);

                            if (getAdConfig().isFullScreen)
                                closeVideo(false, false);

                            callback.onPlaybackFailed();
                            campaign = null;
                        }
                    });
        }
    }

    @Override
    public void showContent() {
        // The play-button-click event fires only before the first start. A null campaign goes to
        // onError, which suspends the player, stops the timer and reports the failure.
        if (!videoStarted) {
            trackEvent(VideoEvent.VIDEO_EVENT_PLAY_BUTTON_CLICK);
        }
        final AdCampaign adCampaign = this.campaign;
        final Context context = this.context;
        try {
            if (adCampaign == null) {
                onError("adCampaign is null");
                return;
            }
            // set the initial visibility here

            applyInitialVisibility();

            applyAudioSettings();

            // An overlay needs both an image URL and a positive delay.
            if (StringUtils.isSet(adCampaign.getOverlayImageUrl()) &&
                    adCampaign.getOverlayDelay() > 0) {
                showOverlay(adCampaign.getOverlayImageUrl(), adCampaign.getOverlayTitle());
            }

            // When not cached, the remote URL is streamed and the spinner stays until onPrepared.
            // When cached, the local path derived from the network key is played. If that file is
            // missing, the card closes with a file error instead of falling back to streaming.
            if (!videoCached) {
                Uri videoUri = Uri.parse(adCampaign.getVideoUrl());
                adView.getTellalinVideoView().setVideoURI(videoUri);
                adView.getTellalinVideoView().start();
                if (!adCampaign.isDemo())
                    MoatTrackerHolder.getInstance().getTracker().dispatchAdEvent(context, AdEvent.AD_EVT_PLAYING, getCurrentPosition());

            } else {
                String videoPath = adCampaign.getLocalVideoPath(context.getApplicationContext(), networkInfo.getNetworkKey());
                Logger.info("videoUrl: " + videoPath);
                File videoFile = new File(videoPath);
                if (videoFile.exists()) {
                    Uri videoUri = Uri.parse(videoPath);
                    adView.getTellalinVideoView().setVideoURI(videoUri);
                    adView.getTellalinVideoView().start();
                    if (!adCampaign.isDemo())
                        MoatTrackerHolder.getInstance().getTracker().dispatchAdEvent(context, AdEvent.AD_EVT_PLAYING, getCurrentPosition());
                } else {
                    Logger.info("Video File does not exist");
                    trackEvent(VideoEvent.VIDEO_EVENT_FILE_ERROR);
                    closeVideo(false, false);
                }
            }

            // The background send reads the campaign field when it runs, not the local copy taken
            // above.
            if (networkInfo.isHouseNetwork()) {
                StringUtils.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        EventSender.send(context, campaign);
                    }
                });

            }
        } catch (Throwable t) {
            // Any failure while starting is treated as a file error: the spinner is hidden if the
            // video was streaming, and the card closes.
            Logger.error("getVideoURL Failed !", t);
            trackEvent(VideoEvent.VIDEO_EVENT_FILE_ERROR);
            if (!videoCached) {
                Logger.info("Error. Hide Buffering Dialog.");
                setViewVisibility("tellalin_tag_buffer_progress_bar", View.GONE);
            }
            closeVideo(false, false);
        }
    }

    /**
     * Hands the ad to TellalinAdActivity in a new task. First it disables OmManager, fires the
     * replay trackers and clears feedback. It also marks the campaign finished, so this card's
     * later trackEvent calls send nothing. Campaign, ad config and network info travel as intent
     * extras. If the start throws, the ad is failed through AdManager with the config and the
     * exception message.
     */
    public final void openFullAdActivity() {
        OmManager.getInstance().setEnabled(false);
        fireReplayTrackers();
        clearFeedback();
        campaign.finished = true;
        try {
            final Intent intent = new Intent(context, TellalinAdActivity.class);
            intent.putExtra("AD_CAMPAIGN", campaign);
            intent.putExtra("AD_CONFIG", getAdConfig());
            intent.putExtra("AD_NETWORK_INFO", networkInfo);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);

        } catch (Exception e) {
            AdManager.getInstance().failAd(getAdConfig(), "error showing ad: " + getAdConfig().toStringForLog() + ", message: " + e.getMessage(), getNetworkInfo());
            Logger.error(e);
        }

    }

    /**
     * Resumes only when no guard objects, checked in this order: feedback visible, a blocking
     * progress listener, an inline card whose play button is not in state 1, a showing skip
     * dialog, and resumeAllowed false. When streaming and the player already reports playing, the
     * spinner is hidden too.
     */
    public void resumeVideoIfAllowed() {

        if (adView.getTellalinFeedbackLayout() != null && adView.getTellalinFeedbackLayout().isVisible())
            return;

        if (progressListener != null && progressListener.isBlocking()) {
            return;
        }
        if (!getAdConfig().isFullScreen) {
            if (getPlayState() != 1) return;
        }
        if (skipDialog != null && skipDialog.isShowing()) {
            return;
        }

        if (!isResumable()) {
            return;
        }

        adView.getTellalinVideoView().setVideoPlayerState(PlayerState.VIDEO_PLAYER_PLAY);
        if (!videoCached && adView.getTellalinVideoView().isPlaying()) {
            setViewVisibility("tellalin_tag_buffer_progress_bar", View.GONE);
        }

    }

    /**
     * Branding shows only for house-network campaigns whose DeviceInfo supplies non-empty branding
     * text; every other case hides it.
     */
    public void updateBrandingVisibility() {
        int visibility;
        if (networkInfo.isHouseNetwork() && StringUtils.isNotEmpty(DeviceInfo.from(context.getApplicationContext()).getBrandingText())) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }

        setViewVisibility("tellalin_tag_branding_button", visibility);
    }

    /**
     * Falls back from DeviceInfo's message to the view config's, then to a built-in text.
     * onProgressUpdate fills the ## placeholder with the seconds left.
     */
    public final String getSkipTimerText() {
        String skipMessage = DeviceInfo.from(context.getApplicationContext()).getSkipTimerMessage();
        if (!StringUtils.isNotEmpty(skipMessage)) {
            skipMessage = viewConfig.getSkipTimerMessage();
        }

        if (!StringUtils.isNotEmpty(skipMessage))
            skipMessage = "You can skip video in ## seconds";
        return skipMessage;
    }

    /**
     * The campaign's reward rule is used only when its reward time is positive. If that gives
     * nothing, the text comes from DeviceInfo, then the view config, then a built-in default.
     */
    public final String getIncentiveText() {
        String incentMessage = "";
        if (campaign.getRewardTime() > 0)
            incentMessage = campaign.getRewardRule();
        if (!StringUtils.isNotEmpty(incentMessage)) {
            incentMessage = DeviceInfo.from(context.getApplicationContext()).getIncentiveMessage();
        }
        if (!StringUtils.isNotEmpty(incentMessage))
            incentMessage = viewConfig.getIncentiveMessage();
        if (!StringUtils.isNotEmpty(incentMessage))
            incentMessage = "## seconds for your reward !";
        return incentMessage;
    }

    /**
     * Fires at most one quartile per call, because the first two branches return after firing.
     * With a 40000 ms video the thresholds are 10000, 20000 and 30000. A jump straight to 35000
     * sends the first quartile now and the midpoint and third quartile on the next two ticks. A
     * zero duration sends nothing, and stage 3 stops all further sends until resetPlaybackState.
     */
    public final void trackQuartiles(int currentPosition, int totalDuration) {
        if (quartileStage == 0 && (totalDuration > 0)) {
            double twentyFivePercent = totalDuration * .25;
            if (currentPosition >= twentyFivePercent) {
                Logger.info("Sending first quartile current time " + currentPosition + " needed time " + (int) twentyFivePercent);
                quartileStage++;
                trackEvent(VideoEvent.VIDEO_EVENT_FIRSTQUARTILE);
                // Demo campaigns still fire tracking URLs but skip the viewability and OmManager
                // events; the same split recurs across the class.
                if (!campaign.isDemo()) {
                    MoatTrackerHolder.getInstance().getTracker().dispatchAdEvent(context, AdEvent.AD_EVT_FIRST_QUARTILE, currentPosition);
                    OmManager.getInstance().onVideoEvent("firstQuartile", null);
                }
                return;
            }
        }

        if (quartileStage == 1 && (totalDuration > 0)) {
            double fiftyPercent = totalDuration * .5;
            if (currentPosition >= fiftyPercent) {
                Logger.info("Sending mid point current time " + currentPosition + " needed time " + (int) fiftyPercent);
                quartileStage++;
                trackEvent(VideoEvent.VIDEO_EVENT_MIDPOINT);
                if (!campaign.isDemo()) {
                    MoatTrackerHolder.getInstance().getTracker().dispatchAdEvent(context, AdEvent.AD_EVT_MID_POINT, currentPosition);
                    OmManager.getInstance().onVideoEvent("midpoint", null);
                }
                return;
            }
        }

        if (quartileStage == 2 && (totalDuration > 0)) {
            double seventyFivePercent = totalDuration * .75;
            if (currentPosition >= seventyFivePercent) {
                Logger.info("Sending third quartile current time " + currentPosition + " needed time " + (int) seventyFivePercent);
                quartileStage++;
                trackEvent(VideoEvent.VIDEO_EVENT_THIRDQUARTILE);
                if (!campaign.isDemo()) {
                    MoatTrackerHolder.getInstance().getTracker().dispatchAdEvent(context, AdEvent.AD_EVT_THIRD_QUARTILE, currentPosition);
                    OmManager.getInstance().onVideoEvent("thirdQuartile", null);
                }
            }
        }
    }

    /**
     * Dispatches on the view's tag, which must be a non-null String, because a switch on a null
     * String throws. Unknown tags map to -1 and do nothing. The play image restarts the video only
     * in state 3, and the replay image opens the full ad activity.
     */
    @Override
    public void onViewClick(View view) {
        String viewTag = (String) view.getTag();
        int tagIndex = -1;
        switch (viewTag) {
            case "tellalin_tag_clickthrough_button":
                tagIndex = 0;
                break;
            case "tellalin_tag_mute_button":
                tagIndex = 2;
                break;
            case "tellalin_tag_os_play_image":
                tagIndex = 3;
                break;
            case "tellalin_tag_skip_button":
                tagIndex = 1;
                break;
            case "tellalin_tag_replay_image_view":
                tagIndex = 4;
                break;
        }
        switch (tagIndex) {
            case 0:
                // The click is reported to OmManager, and to the delegate's onAdClicked, before
                // the guards below, so both happen even when the URL is not opened.
                if (!campaign.isDemo()) {
                    HashMap<String, Object> attribute = new HashMap<>();
                    attribute.put("adUserInteraction", "interaction_type_click");
                    OmManager.getInstance().onVideoEvent("adUserInteraction", attribute);
                }
                try {
                    String clickUrl = campaign.getClickThroughUrl();
                    if (StringUtils.isSet(clickUrl)) {

                        AdManager.getInstance().getDelegateDispatcher().onAdClicked(getAdConfig(), getNetworkInfo());
                        Logger.info("url found, opening it...");
                        // For an inline card in play state 1, the URL is opened only if some
                        // activity resolves ACTION_VIEW for it. If none does, the method returns
                        // before pausing and before any click tracking. Otherwise the play image
                        // is switched to state 2.
                        if (!getAdConfig().isFullScreen && getPlayState() == 1 && StringUtils.isNotEmpty(clickUrl)) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(clickUrl));
                                if (context.getPackageManager().resolveActivity(intent, 0) == null) {
                                    Logger.debug("No Activity Found to handle URL " + clickUrl);
                                    return;
                                }
                                setPlayImageState(2);
                            } catch (Throwable t) {
                                Logger.debug("No Activity Found to handle URL " + clickUrl);
                                return;
                            }
                        }
                        // An inline card in state 3 neither pauses nor tracks the click. Every
                        // other path pauses, hands the URL to handleClickUrl and tracks a view
                        // click.
                        if (!getAdConfig().isFullScreen && getPlayState() == 3) {
                            return;
                        }
                        pauseVideo();
                        handleClickUrl(clickUrl);

                        trackEvent(VideoEvent.VIDEO_EVENT_VIEW_CLICK);
                    }
                    // The custom click is tracked whenever the branch completes without an early
                    // return, even when the campaign has no click URL.
                    trackEvent(VideoEvent.VIDEO_EVENT_CUSTOM_CLICK);
                } catch (Throwable t) {
                    Logger.error("Failed to open video click url", t);
                }
                break;


            case 1:
                onSkipClick();
                break;

            case 2:
                onMuteToggle(view);
                break;

            case 3:
                if (getPlayState() == 3) {
                    adView.getTellalinVideoView().restart();
                }
                break;

            case 4:
                openFullAdActivity();
                break;
        }
    }

    /**
     * Returns false only when there is no campaign, after still asking the host to close.
     * Otherwise it stops viewability tracking unless already finished, stops the timer, and clears
     * full-screen feedback and companion trackers. Then it settles the video file or the reward,
     * stores the playback log and fires close.
     */
    public boolean closeAd(boolean isOnBackPressed, boolean showConfirmation) {
        if (campaign == null) {
            Logger.warn("this is weird");
            callback.closeView(isOnBackPressed, showConfirmation);
            return false;
        }
        if (!campaign.finished && !campaign.isDemo()) {
            MoatTrackerHolder.getInstance().getTracker().dispatchAdEvent(context, AdEvent.AD_EVT_STOPPED, getCurrentPosition());
            MoatTrackerHolder.getInstance().getTracker().stopAdTracking();

        }
        stopTimer();
        if (adConfig.isFullScreen) {
            clearFeedback();
        }
        // Each companion that has a tracker has it stopped and its web view reference dropped.
        if (campaign != null && campaign.getCompanions().size() > 0) {
            for (CompanionAd ad : campaign.getCompanions()) {
                if (ad.getTracker() != null) {
                    ad.getTracker().stop();
                    ad.setWebView(null);
                }
            }
        }

        // Non-house networks delete the cached video unless the ad is native; a failed delete is
        // only logged.
        if (!networkInfo.isHouseNetwork()) {
            try {
                if (!StringUtils.isNativeAd(campaign, networkInfo)) {
                    ConfigStore.deleteFile(campaign.getLocalVideoPath(context, networkInfo.getNetworkKey()));
                }

            } catch (Throwable e) {
                Logger.error("Close Failed Non House Network", e);
            }

        } else if (!campaign.isGratified() && StringUtils.isSet(campaign.getRewardRule()) && campaign.getRewardTime() > 0) {
            // non-gratified video with a duration based reward rule, check if user viewed enough of it
            if ((getCurrentPosition()) / 1000 >= campaign.getRewardTime()) {
                // House networks can still reward a viewer who closes early. With a reward time of
                // 10 and a position of 12345 ms, 12 >= 10 calls gratifyUser; at 8000 ms nothing is
                // granted.
                Logger.info("Gratify user for watching only " + campaign.getRewardTime());
                gratifyUser();
            } else {
                Logger.info("Not Gratifying. User watched " + getCurrentPosition() + " seconds out of " + campaign.getRewardTime());
            }
        }
        // Drops the trailing comma that appendPlaybackLog leaves, so "1,0," is stored as "1,0".
        if (playbackLog.length() > 0) {
            String finalLog = playbackLog.toString().substring(0, playbackLog.length() - 1);
            campaign.setPlaybackStatus(finalLog);

        }

        // Close is tracked only for full-screen ads. It runs after the playback status is stored,
        // and close URLs read the log.
        if (getAdConfig().isFullScreen)
            trackEvent(VideoEvent.VIDEO_EVENT_CLOSE);

        // The host is told last, after all campaign state has been written.
        callback.closeView(isOnBackPressed, showConfirmation);

        return true;

    }

    /**
     * Resumes the reporter first, then tries playback through the same guards as any other resume.
     */
    @Override
    public void onResume() {
        if (AdReporter.callback != null)
            AdReporter.callback.resume();
        resumeVideoIfAllowed();

    }

    @Override
    public void onPause() {
        if (AdReporter.callback != null)
            AdReporter.callback.pause();
        pauseVideo();

    }

    /**
     * Acts only when the player reports playing or its state field is PLAY, and only then tracks a
     * pause, so a second call while paused does nothing. With no campaign it does nothing at all.
     */
    public void pauseVideo() {
        if (campaign == null) {
            return;
        }
        if (adView.getTellalinVideoView().isPlaying() || adView.getTellalinVideoView().state == PlayerState.VIDEO_PLAYER_PLAY) {
            adView.getTellalinVideoView().setVideoPlayerState(PlayerState.VIDEO_PLAYER_PAUSE);

            trackEvent(VideoEvent.VIDEO_EVENT_PAUSE);
        }
    }

    /**
     * Builds the AdScreenView that every other method reaches through adView.
     */
    @Override
    public View createView() {
        adView = new AdScreenView(context);
        return adView;
    }


    /**
     * Runs on every timer tick with millisecond values. Skip and incentive texts are driven only
     * for rewarded, unfinished ads with a known duration. In any other case the skip text is
     * hidden and the skip button requested, which setViewVisibility still hides on inline cards.
     * Then the progress bar, HTML card prefetch, quartiles, progress trackers and ProgressTracker
     * are updated. Errors are logged.
     */
    public void onProgressUpdate(int currentPosition, int totalDuration) {
        try {
            if (totalDuration > 0 && !campaign.finished && getAdConfig().isRewarded) {
                if (isSkippable()) {

                    // The skip offset is in seconds and the position in milliseconds. The
                    // remaining time is rounded up, so the skip button appears only once the
                    // offset is reached: with an offset of 5, 3200 gives 2 and 4500 gives 1.
                    int remainingSkipTimeSec = (int) Math.ceil(((campaign.getSkipOffset() * 1000) - currentPosition) / 1000.0);
                    boolean isSkipping = (remainingSkipTimeSec > 0);
                    setViewVisibility("tellalin_tag_skip_text", isSkipping ? View.VISIBLE : View.GONE);
                    // Before the offset only the countdown shows; from then on the incentive text
                    // and the skip button replace it.
                    setViewVisibility("tellalin_tag_incent_text", isSkipping ? View.GONE : View.VISIBLE);
                    setViewVisibility("tellalin_tag_skip_button", isSkipping ? View.GONE : View.VISIBLE);

                    if (isSkipping) {
                        // set skip timer
                        String skipTimerText = replacePlaceholder(getSkipTimerText(), "##", remainingSkipTimeSec);
                        setViewText("tellalin_tag_skip_text", skipTimerText);

                    } else {
                        // set incentive timer
                        int reward;
                        // With a reward rule, the countdown runs to the reward time: 30 seconds at
                        // 12500 ms gives 18. Without one, it runs to the end: 60000 and 12500 give
                        // 47. A negative value, past the reward time, hides the text.
                        if (StringUtils.isSet(campaign.getRewardRule()) &&
                                campaign.getRewardTime() > 0) {
                            // use reward time if rule is specified
                            reward = (campaign.getRewardTime() - ((currentPosition) / 1000));
                        } else {
                            // default to video duration
                            reward = ((totalDuration - (currentPosition)) / 1000);
                        }

                        if (reward >= 0) {
                            String incentMessage = getIncentiveText();
                            incentMessage = replacePlaceholder(incentMessage, "##", reward);
                            setViewText("tellalin_tag_incent_text", incentMessage);
                            setViewVisibility("tellalin_tag_incent_text", View.VISIBLE);
                        } else {
                            setViewVisibility("tellalin_tag_incent_text", View.GONE);
                        }
                    }
                } else {
                    setViewVisibility("tellalin_tag_skip_text", View.GONE);
                    setViewVisibility("tellalin_tag_skip_button", View.GONE);
                }
            } else {
                setViewVisibility("tellalin_tag_skip_text", View.GONE);
                setViewVisibility("tellalin_tag_skip_button", View.VISIBLE);
            }
            // onPrepared set the progress bar's maximum to the duration, so the raw millisecond
            // position serves directly as progress.
            setViewText("tellalin_tag_video_progress_bar", String.valueOf(currentPosition));

            // Passes the percentage watched: 15000 of 60000 gives 25.
            prefetchHtmlCard(context, (int) ((float) currentPosition / totalDuration * 100.0F));

            // track quartile events
            trackQuartiles(currentPosition, totalDuration);

            // track custom progress events
            trackProgressEvents(currentPosition);

            // publish progress tracker event
            ProgressTracker.trackProgress(context, currentPosition, campaign);
        } catch (Throwable t) {
            Logger.error(t);
        }

    }

    /**
     * Ignores ticks while the player is not playing, so counters freeze during buffering or
     * pauses. The progress listener receives the same position as the UI.
     */
    @Override
    public void onTimerTick(long remaining) {
        if (adView.getTellalinVideoView().isPlaying()) {
            int currentPosition = getCurrentPosition();
            int totalDuration = getDuration();
            onProgressUpdate(currentPosition, totalDuration);

            if (progressListener != null) {
                progressListener.onProgress(currentPosition);
            }
        }
    }

    @Override
    public void onTimerFinished() {

    }

    /**
     * Full-screen only. When the feedback layout is hidden and the video is not playing, recording
     * mode "1" logs a "1" state. Mode "2" also logs it, hides the idle text and tries to resume.
     * Mode "0" only writes a log message.
     */
    @Override
    public void onStartPlaybackTimer() {
        if (!getAdConfig().isFullScreen)
            return;

        setViewVisibility("tellalin_tag_device_idle", View.GONE);
        if (adView != null && adView.getTellalinFeedbackLayout() != null && !adView.getTellalinFeedbackLayout().isVisible()
                && !adView.getTellalinVideoView().isPlaying()) {
            if (campaign != null) {
                if ("0".equals(campaign.getRecordingMode())) {
                    Logger.info("Started PlayBack No Recording No Action");


                } else if ("1".equals(campaign.getRecordingMode())) {
                    Logger.info("Started PlayBack Only Recording");
                    appendPlaybackLog("1");

                } else if ("2".equals(campaign.getRecordingMode())) {
                    Logger.info("Started PlayBack Recording and Tacking Action");
                    appendPlaybackLog("1");
                    setViewVisibility("tellalin_tag_device_idle", View.GONE);
                    resumeVideoIfAllowed();
                }
            }
        }
    }

    @Override
    public void onStartPlayback() {
    }

    /**
     * Full-screen only. The idle text is always set from DeviceInfo. While playing, recording mode
     * "1" records a "0" state, and mode "2" records it, shows the idle text and pauses.
     */
    @Override
    public void onIdle() {
        if (!getAdConfig().isFullScreen)
            return;

        adView.getScreenLayout().getTellalinIdleText().setText(DeviceInfo.from(context.getApplicationContext()).getIdleText());
        if (adView.getTellalinVideoView().isPlaying()) {
            if ("0".equals(campaign.getRecordingMode())) {
                Logger.info("Stopped PlayBack No Recording No Action");

            } else if ("1".equals(campaign.getRecordingMode())) {
                Logger.info("Stopped PlayBack Only Recording");
                appendPlaybackLog("0");

            } else if ("2".equals(campaign.getRecordingMode())) {
                Logger.info("Stopped PlayBack Recording and Taking Action");
                appendPlaybackLog("0");
                setViewVisibility("tellalin_tag_device_idle", View.VISIBLE);

                pauseVideo();
            }
        }


    }

    /**
     * Inline cards in play state 3 keep their current controls. Otherwise the spinner follows
     * videoCached, and mute visibility follows DeviceInfo's volume state: 1 shows it, 0 defers to
     * the view config, -1 hides it, other values change nothing. The feedback button follows
     * shouldShowFeedback, and the click-through button follows the click URL.
     */
    public void applyInitialVisibility() {

        if (!getAdConfig().isFullScreen && getPlayState() == 3)
            return;

        if (!videoCached) {
            setViewVisibility("tellalin_tag_buffer_progress_bar", View.VISIBLE);
        } else {
            setViewVisibility("tellalin_tag_buffer_progress_bar", View.GONE);
        }

        int volumeState = DeviceInfo.from(context.getApplicationContext()).getVolumeState();

        switch (volumeState) {
            case 1:
                setViewVisibility("tellalin_tag_mute_button", View.VISIBLE);
                break;

            case 0:
                boolean shouldAllowMute = viewConfig.getShouldAllowMute();
                if (shouldAllowMute) {
                    setViewVisibility("tellalin_tag_mute_button", View.VISIBLE);
                } else {
                    setViewVisibility("tellalin_tag_mute_button", View.GONE);
                }
                break;

            case -1:
                setViewVisibility("tellalin_tag_mute_button", View.GONE);
                break;
        }
        if (shouldShowFeedback()) {
            setViewVisibility("tellalin_tag_trigger_info_button", View.VISIBLE);
        } else {
            setViewVisibility("tellalin_tag_trigger_info_button", View.GONE);
        }

        if (!getAdConfig().isFullScreen) {
            setViewVisibility("tellalin_tag_os_play_image", View.VISIBLE);
        } else {
            setViewVisibility("tellalin_tag_os_play_image", View.GONE);
        }
        // In a TellalinAdActivity whose e and f are both true, the play image is shown even in
        // full screen, overriding the GONE set just above.
        if (context instanceof TellalinAdActivity) {
            TellalinAdActivity tellalinAdActivity = (TellalinAdActivity) context;
            if (tellalinAdActivity.e && tellalinAdActivity.f) {
                setViewVisibility("tellalin_tag_os_play_image", View.VISIBLE);
            }
        }

        if (StringUtils.isNotEmpty(campaign.getClickThroughUrl())) {
            setViewVisibility("tellalin_tag_clickthrough_button", View.VISIBLE);
        } else {
            setViewVisibility("tellalin_tag_clickthrough_button", View.GONE);
        }
    }

    /**
     * Companion views are added before audio is applied. The mute checkbox and the player both
     * take viewConfig.isAudioEnabled, so the control starts in step with the sound.
     */
    public final void applyAudioSettings() {
        addActionViews();

        adView.getScreenLayout().getTellalinAudioStateButton().setChecked(viewConfig.isAudioEnabled());
        adView.getTellalinVideoView().setAudioEnabled(viewConfig.isAudioEnabled());

    }

    /**
     * Adds one wrapped BaseWebView per companion, but only while the action container has no
     * children, so a second call after companions went into it adds nothing. Companions with both
     * width and height get absolute sizing and go onto the screen layout; the others get icon
     * sizing inside the action container.
     */
    public final void addActionViews() {
        if (campaign.getCompanions() != null && campaign.getCompanions().size() >= 1) {
            if (adView.getScreenLayout().getTellalinVideoAction().getChildCount() <= 0) {
                for (final CompanionAd companion : campaign.getCompanions()) {

                    final RelativeLayout wrapper = new RelativeLayout(context);
                    BaseWebView actionWebView = new BaseWebView(context);
                    actionWebView.setWebViewClient(new WebViewClient());
                    wrapper.addView(actionWebView);

                    if (StringUtils.isNotEmpty(companion.getHeight()) && StringUtils.isNotEmpty(companion.getWidth())) {
                        try {
                            // Width, height and numeric alignments are parsed as plain integers.
                            // Example: width "120", height "60", alignX "Right" and alignY "40"
                            // give a 120 by 60 wrapper pinned right with y set to 40. "Left",
                            // "top" and an empty alignment all give 0.
                            int width = Integer.parseInt(companion.getWidth());
                            int height = Integer.parseInt(companion.getHeight());
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                            wrapper.setLayoutParams(params);

                            if ("Left".equalsIgnoreCase(companion.getAlignX())) {
                                wrapper.setX(0);
                            } else if ("Right".equalsIgnoreCase(companion.getAlignX())) {
                                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            } else {
                                if (StringUtils.isNotEmpty(companion.getAlignX())) {
                                    int xAlign = Integer.parseInt(companion.getAlignX());
                                    wrapper.setX(xAlign);
                                } else {
                                    wrapper.setX(0);
                                }
                            }

                            if ("top".equalsIgnoreCase(companion.getAlignY())) {
                                wrapper.setY(0);
                            } else if ("bottom".equalsIgnoreCase(companion.getAlignY())) {
                                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            } else {
                                if (StringUtils.isNotEmpty(companion.getAlignY())) {
                                    int yAlign = Integer.parseInt(companion.getAlignY());
                                    wrapper.setY(yAlign);
                                } else {
                                    wrapper.setY(0);
                                }
                            }
                        } catch (Throwable t) {
                            // A parse failure clears width and height, so addViewToLayout later
                            // treats the companion as an icon and puts it in the action container,
                            // matching the icon sizing applied here.
                            Logger.error("Could not parse icon width: " + companion.getWidth() + " height : " + companion.getHeight(), t);
                            companion.setWidth("");
                            companion.setHeight("");
                            applyIconLayoutParams(wrapper);

                        }
                    } else {
                        applyIconLayoutParams(wrapper);
                    }
                    setupActionView(companion, actionWebView, wrapper);
                }
            }
        }
    }

    /**
     * Icon size is toPx(30) square on devices DeviceUtils reports as "PHONE" (case ignored) and
     * toPx(48) otherwise. Margins are toPx(5) on each side, none on top and toPx(2) at the bottom.
     */
    public final void applyIconLayoutParams(RelativeLayout wrapper) {

        LinearLayout.LayoutParams imageParams;
        if (DeviceUtils.getDeviceType(context.getApplicationContext()).equalsIgnoreCase("PHONE")) {
            imageParams = new LinearLayout.LayoutParams(StringUtils.toPx(context, 30), StringUtils.toPx(context, 30));
        } else {
            imageParams = new LinearLayout.LayoutParams(StringUtils.toPx(context, 48), StringUtils.toPx(context, 48));
        }
        imageParams.setMargins(StringUtils.toPx(context, 5), 0, StringUtils.toPx(context, 5), StringUtils.toPx(context, 2));

        wrapper.setLayoutParams(imageParams);
    }

    /**
     * When the content type contains "html" and the URL field is not a valid URL, the field is
     * treated as inline markup and loaded as text/html; otherwise it is loaded as a URL. The web
     * view is stored on the companion before the wrapper is placed. A null companion or an empty
     * URL only logs a warning.
     */
    public final void setupActionView(final CompanionAd companion, final BaseWebView actionWebView, final RelativeLayout wrapper) {
        if (companion != null && StringUtils.isNotEmpty(companion.getUrl())) {

            if (StringUtils.isNotEmpty(companion.getUrl())) {

                if (companion.getContentType().contains("html") && !URLUtil.isValidUrl(companion.getUrl())) {
                    actionWebView.loadDataWithBaseURL(null, companion.getUrl(), "text/html", "UTF-8", null);
                } else {
                    actionWebView.loadUrl(companion.getUrl());
                }
                companion.setWebView(actionWebView);
                addViewToLayout(wrapper, companion);
                // On finger-up, the action opens and the companion's click URL is handled.
                // Returning false leaves the touch to the web view as well. Errors are logged.
                actionWebView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        try {
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                StringUtils.openAction(context.getApplicationContext(), companion);
                                handleClickUrl(companion.getClickUrl());
                            }
                        } catch (Exception e) {
                            Logger.error("Could not open video action", e);
                        }
                        return false;
                    }
                });


            }


        } else {
            Logger.warn("Action url is wrong");
        }
    }

    /**
     * Mirrors the rule in addActionViews: both sizes set means absolute placement on the screen
     * layout; otherwise the wrapper goes into the action container.
     */
    public final void addViewToLayout(View wrapper, CompanionAd companion) {
        if (StringUtils.isNotEmpty(companion.getHeight()) &&
                StringUtils.isNotEmpty(companion.getWidth())) {
            adView.getScreenLayout().addView(wrapper);
        } else {
            adView.getScreenLayout().getTellalinVideoAction().addView(wrapper);
        }
    }

    /**
     * Goes through setViewText, which parses the number back and sets the play button's state.
     */
    public void setPlayImageState(int state) {
        setViewText("tellalin_tag_os_play_image", Integer.toString(state));
    }

    /**
     * Returns 0 before createView. Other values come from the play button; on inline cards,
     * onVideoResumed sets 1 and onVideoPaused sets 2.
     */
    public int getPlayState() {

        return adView != null ? adView.getScreenLayout().getOSPlayButton().getState() : 0;

    }

    /**
     * Clears resumeAllowed before pausing, so onResume and onPrepared cannot restart the video
     * while the click target is open. onResumeRequested re-allows it.
     */
    @Override
    public void onAdClicked() {
        setResumeAllowed(false);
        pauseVideo();
    }

    /**
     * Back closes a finished ad, or closes with the confirmation flag when the replay image is
     * showing. Otherwise it acts as a skip only once a positive offset is reached, for example
     * offset 5 at 5200 ms. In any other case back is ignored.
     */
    @Override
    public void onBackPressed() {
        if (campaign.finished) {
            campaign.userSkipped = true;
            closeVideo(true, false);
        } else if (adView.getScreenLayout().getImgViewReplay().getVisibility() == View.VISIBLE) {
            campaign.userSkipped = true;
            closeVideo(true, true);
        } else if (isSkippable() && campaign.getSkipOffset() >= 0 && getCurrentPosition() > 0 && getDuration() > 0
                && getCurrentPosition() >= campaign.getSkipOffset() * 1000) {
            onSkipClick();
        }
    }

    /**
     * Starts the timer over the remaining milliseconds and hides the spinner. If that fails, the
     * activity moves on to the end card, which requires context to be a TellalinAdActivity.
     */
    @Override
    public void onPlaybackStarted() {
        try {
            startTimer(getDuration() - getCurrentPosition(), 3);
            setViewVisibility("tellalin_tag_buffer_progress_bar", View.GONE);
        } catch (Throwable t) {
            Logger.error(t);
            ((TellalinAdActivity) context).continueAtCard(AdType.AD_TYPE_END_CARD, false, false);
        }

    }

    /**
     * Also stores the value in the inherited remainingMillis. Buffering-end handlers use it to
     * restart the timer over what is left.
     */
    public long getRemainingTime() {
        remainingMillis = getDuration() - getCurrentPosition();
        return remainingMillis;
    }

    /**
     * The overlay view is registered with OmManager as a friendly obstruction right after loading.
     */
    public final void showOverlay(String url, String overlayTitle) {

        if (!overlayAdded) {
            adView.loadOverlay(url, overlayTitle, this);
            OmManager.getInstance().addFriendlyObstruction(adView.getOverlayView());

        }
    }

    /**
     * Anything under 100 percent is treated as a stall: the spinner shows and the timer stops, so
     * ticks and counters pause. At 100 the spinner goes, the progress bar returns and the timer
     * restarts over the remaining time. onInfo does the same for the player's buffering start and
     * end codes.
     */
    @Override
    public void onBufferingUpdate(int percent) {
        if (percent < 100) {
            Logger.info("Buffering Started");
            if (!campaign.isDemo())
                OmManager.getInstance().onVideoEvent("bufferStart", null);
            setViewVisibility("tellalin_tag_buffer_progress_bar", View.VISIBLE);
            stopTimer();
        } else if (percent == 100) {
            Logger.info("Buffering End");
            if (!campaign.isDemo())
                OmManager.getInstance().onVideoEvent("bufferFinish", null);
            setViewVisibility("tellalin_tag_buffer_progress_bar", View.GONE);
            setViewVisibility("tellalin_tag_video_progress_bar", View.VISIBLE);
            startTimer(getRemainingTime(), 3);
        }
    }

    /**
     * Stops the timer before the error path, so no tick runs progress code against a campaign that
     * handlePlaybackError is about to clear.
     */
    @Override
    public void onError(String error) {
        adView.getTellalinVideoView().suspend();

        // don't continue video ad timeout timer
        stopTimer();

        handlePlaybackError();
    }

    /**
     * Video cards supply no bridge; callers receive null.
     */
    @Override
    public AdCardController.CardBridge createBridge() {
        return null;
    }

    /**
     * Both read straight from the video view in milliseconds and need adView.
     */
    public int getCurrentPosition() {
        return adView.getTellalinVideoView().getCurrentPosition();
    }

    public int getDuration() {
        return adView.getTellalinVideoView().getDuration();
    }

    /**
     * Runs once the player is ready. It sends start events and viewability tracking for non-demo
     * ads, then sets the view's aspect ratio from the frame size (1280 by 720 gives about 1.78).
     * Next come a resume attempt, reporter attachment, the start trackers and the progress bar
     * maximum, and finally attachPlayer.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        if (!campaign.isDemo()) {
            sendStartEvents();
            MoatTrackerHolder.getInstance().getTracker().startAdTracking(context, adView, getCampaign(), mp.getDuration());
        }

        float width = mp.getVideoWidth();

        float height = mp.getVideoHeight();
        adView.setAspectRatio(width / height, false);

        resumeVideoIfAllowed();
        if (listener != null && AdReporter.callback != null) {

            AdReporter.callback.attach(listener);

        }
        onVideoStarted();

        adView.getScreenLayout().getTellalinVideoProgressBar().setMax(getDuration());
        attachPlayer(mp);
    }

    public boolean isResumable() {
        return resumeAllowed;
    }

    /**
     * Points listener at this presenter and starts watching orientation; attachCallback calls it.
     */
    public final void initOrientation() {
        listener = this;
        orientationWatcher = new OrientationWatcher(context);
        orientationWatcher.enable();
    }

    /**
     * The six start trackers fire on the first call only. The start callback, the tag task and the
     * start viewability event also need the campaign to be unfinished. On every call, a streamed
     * video has its spinner hidden and progress bar shown.
     */
    public void onVideoStarted() {
        if (!videoStarted) {
            trackEvent(VideoEvent.VIDEO_EVENT_IMPRESSION);
            trackEvent(VideoEvent.VIDEO_EVENT_START);
            trackEvent(VideoEvent.VIDEO_EVENT_LOADED);
            trackEvent(VideoEvent.VIDEO_EVENT_CREATIVE_VIEW);
            trackEvent(VideoEvent.VIDEO_EVENT_PUBLISHER_VIEWABLE_IMPRESSION);
            trackEvent(VideoEvent.VIDEO_EVENT_VENDOR_VIEWABLE_IMPRESSION);
            if (!campaign.finished) {
                // check for nielsen tagging
                if (campaign.getNielsenData() != null) {
                    new NielsenTagTask(context.getApplicationContext(), campaign.getNielsenData()).execute();
                }
                callback.onVideoStart();

                if (!campaign.isDemo())
                    MoatTrackerHolder.getInstance().getTracker().dispatchAdEvent(context, AdEvent.AD_EVT_START, getCurrentPosition());
            }
        }

        if (!videoCached) {
            Logger.info("Prepared. Hide Buffering Dialog.");
            setViewVisibility("tellalin_tag_buffer_progress_bar", View.GONE);
            setViewVisibility("tellalin_tag_video_progress_bar", View.VISIBLE);
        }

        videoStarted = true;
    }

    /**
     * If the video view flags ended, the card just closes. Otherwise completion is recorded:
     * full-screen cards gratify and suspend the player, the timer stops, and onVideoFinished
     * chooses between the replay screen and closing.
     */
    @Override
    public void onVideoComplete() {
        if (adView.getTellalinVideoView().ended) {
            closeVideo(false, false);
        } else {
            if (!campaign.isDemo())
                MoatTrackerHolder.getInstance().getTracker().dispatchAdEvent(context, AdEvent.AD_EVT_COMPLETE, getDuration());
            if (getAdConfig().isFullScreen) {
                gratifyUser();
                adView.getTellalinVideoView().suspend();

            }
            if (!campaign.isDemo())
                OmManager.getInstance().onVideoEvent("complete", null);
            stopTimer();
            onVideoFinished();
        }

    }

    /**
     * In full screen with the video replay mode, the replay image and skip button show and the
     * playback controls hide, leaving closing to the viewer. Other full-screen modes and all
     * inline cards close with the confirmation flag set.
     */
    public void onVideoFinished() {
        trackEvent(VideoEvent.VIDEO_EVENT_COMPLETE);
        if (getAdConfig().isFullScreen) {
            if (campaign.getReplayMode() == AdCampaign.ReplayMode.REPLAY_MODE_VIDEO) {
                setViewVisibility("tellalin_tag_replay_image_view", View.VISIBLE);
                setViewVisibility("tellalin_tag_skip_button", View.VISIBLE);
                if (campaign.isDemo())
                    adView.getScreenLayout().getImgIcon360().setVisibility(View.GONE);
                setViewVisibility("tellalin_tag_mute_button", View.GONE);
                setViewVisibility("tellalin_tag_trigger_info_button", View.GONE);
                setViewVisibility("tellalin_tag_skip_text", View.GONE);
                setViewVisibility("tellalin_tag_clickthrough_button", View.GONE);
                setViewVisibility("tellalin_tag_incent_text", View.GONE);
                setViewVisibility("tellalin_tag_extra_actions", View.GONE);
                setViewVisibility("tellalin_tag_video_progress_bar", View.GONE);
            } else {
                closeVideo(false, true);
            }
        }
        if (!getAdConfig().isFullScreen) {
            closeVideo(false, true);
        }
    }

    /**
     * Dispatches on the tag like setViewVisibility. The progress bar and play-image tags parse the
     * text as an integer, so non-numeric text throws NumberFormatException to the caller. Setting
     * progress also makes the bar visible. Unknown tags do nothing.
     */
    public final void setViewText(String viewTag, String text) {

        int tagIndex = -1;
        switch (viewTag) {
            case "tellalin_tag_video_progress_bar":
                tagIndex = 0;
                break;
            case "tellalin_tag_skip_text":
                tagIndex = 1;
                break;
            case "tellalin_tag_incent_text":
                tagIndex = 2;
                break;
            case "tellalin_tag_clickthrough_button":
                tagIndex = 3;
                break;
            case "tellalin_tag_os_play_image":
                tagIndex = 4;
                break;
        }
        switch (tagIndex) {
            case 0:
                adView.getScreenLayout().getTellalinVideoProgressBar().setVisibility(View.VISIBLE);
                adView.getScreenLayout().getTellalinVideoProgressBar().setProgress(Integer.valueOf(text));
                break;

            case 1:
                adView.getScreenLayout().getTellalinSkipText().setText(text);
                break;

            case 2:
                adView.getScreenLayout().getTellalinIncentText().setText(text);

                break;

            case 3:
                adView.getScreenLayout().getTellalinClickThroughView().setText(text);

                break;

            case 4:
                int state = Integer.parseInt(text);
                adView.getScreenLayout().getOSPlayButton().setState(state);
                break;

        }
    }

    /**
     * Keeps the mute checkbox in step with a change reported by the player and sends volume 0 or 1
     * to OmManager. The viewability tracker gets true when muted and false when unmuted.
     */
    @Override
    public void onAudioStateChanged(boolean audioEnabled) {
        adView.getScreenLayout().getTellalinAudioStateButton().setChecked(audioEnabled);
        HashMap<String, Object> attribute = new HashMap<>();
        if (!audioEnabled) {
            trackEvent(VideoEvent.VIDEO_EVENT_MUTE);
            if (!campaign.isDemo()) {
                attribute.put("volume", 0);
                OmManager.getInstance().onVideoEvent("volumeChange", attribute);

                MoatTrackerHolder.getInstance().getTracker().setPlayerVolume(true);
            }
        } else {
            trackEvent(VideoEvent.VIDEO_EVENT_UNMUTE);
            if (!campaign.isDemo()) {
                attribute.put("volume", 1);
                OmManager.getInstance().onVideoEvent("volumeChange", attribute);
                MoatTrackerHolder.getInstance().getTracker().setPlayerVolume(false);
            }
        }

    }

    /**
     * Branches in order. At the end, the card closes with the confirmation flag. A non-rewarded ad
     * is skipped at once, and a finished one closes without a skip event. An unskippable ad only
     * logs. One needing confirmation pauses and shows a dialog. Anything else is skipped without
     * OmManager's skipped event.
     */
    public void onSkipClick() {
        if (isVideoAtEnd()) {
            campaign.userSkipped = true;
            closeVideo(false, true);
        } else if (!getAdConfig().isRewarded) {
            campaign.userSkipped = true;
            trackEvent(VideoEvent.VIDEO_EVENT_SKIP);
            if (!campaign.isDemo()) {
                MoatTrackerHolder.getInstance().getTracker().dispatchAdEvent(context, AdEvent.AD_EVT_SKIPPED, getCurrentPosition());
                OmManager.getInstance().onVideoEvent("skipped", null);
            }
            closeVideo(false, false);
        } else if (campaign.finished) {
            campaign.userSkipped = true;
            closeVideo(false, false);
        } else if (!isSkippable()) {
            Logger.info("Ad cannot be skipped");
        } else if (shouldConfirmSkip()) {
            // ask user if they are sure for a skip?
            if (campaign.isDemo()) {
                ((DemoVideoAdPresenter) this).pausePlayback();
            } else {
                pauseVideo();
            }

            // The demo branch above casts this to DemoVideoAdPresenter, so a demo campaign must be
            // presented by that subclass. Message and button labels each fall back from DeviceInfo
            // to the view config, then to built-in text.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            String message = DeviceInfo.from(context.getApplicationContext()).getSkipConfirmMessage();
            if (!StringUtils.isSet(message))
                message = viewConfig.getSkipConfirmMessage();
            if (!StringUtils.isSet(message))
                message = "Skipping this ad will earn you NO rewards. Are you sure?";
            builder.setMessage(message);

            String yesButton = DeviceInfo.from(context.getApplicationContext()).getSkipConfirmYesLabel();
            if (!StringUtils.isSet(yesButton))
                yesButton = viewConfig.getSkipConfirmYesLabel();
            if (!StringUtils.isSet(yesButton))
                yesButton = "Yes";
            String noButton = DeviceInfo.from(context.getApplicationContext()).getSkipConfirmNoLabel();
            if (!StringUtils.isSet(noButton))
                noButton = viewConfig.getSkipConfirmNoLabel();
            if (!StringUtils.isSet(noButton))
                noButton = "No";

            // Yes tracks the skip, dismisses the dialog, marks userSkipped and closes without
            // confirmation.
            builder.setPositiveButton(yesButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Logger.info("video skip confirmed!");
                    trackEvent(VideoEvent.VIDEO_EVENT_SKIP);
                    if (!campaign.isDemo()) {
                        MoatTrackerHolder.getInstance().getTracker().dispatchAdEvent(context, AdEvent.AD_EVT_SKIPPED, getCurrentPosition());
                        OmManager.getInstance().onVideoEvent("skipped", null);
                    }

                    skipDialog.dismiss();
                    campaign.userSkipped = true;
                    closeVideo(false, false);
                }
            });

            builder.setNegativeButton(noButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onSkipDialogDismissed(dialog);

                }
            });

            // on cancel, continue with the video
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onSkipDialogDismissed(dialog);
                }
            });

            // From API 17, every dismissal, the Yes path's dismiss included, also runs
            // onSkipDialogDismissed. Below that, only No and cancel do.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        onSkipDialogDismissed(dialog);
                    }
                });
            }

            skipDialog = builder.create();  //Creates a dialog

            // Outside taps do not close the dialog; back still cancels it, and the cancel listener
            // then resumes the video.
            skipDialog.setCanceledOnTouchOutside(false);
            if (campaign.isDemo()) {
                setResumeAllowed(false);
            } else {
                pauseVideo();
            }
            // Demo cards block resumes while the dialog is up, and onSkipDialogDismissed re-allows
            // them; other cards are paused again just before showing.
            skipDialog.show();
        } else {
            trackEvent(VideoEvent.VIDEO_EVENT_SKIP);
            if (!campaign.isDemo())
                MoatTrackerHolder.getInstance().getTracker().dispatchAdEvent(context, AdEvent.AD_EVT_SKIPPED, getCurrentPosition());
            closeVideo(false, false);
        }
    }

    /**
     * Cancels and dismisses the dialog so that isShowing is false by the time resumeVideoIfAllowed
     * checks it. Demo cards regain resume permission here.
     */
    public final void onSkipDialogDismissed(DialogInterface dialogInterface) {
        dialogInterface.cancel();
        if (skipDialog != null) {
            skipDialog.dismiss();
        }
        Logger.info("video skip rejected! resuming video...");
        if (campaign.isDemo()) {
            setResumeAllowed(true);
        }
        resumeVideoIfAllowed();
    }

    /**
     * A positive offset means skippable. configureSkip turns -1 into 0, so both values disable
     * skipping.
     */
    public boolean isSkippable() {
        return campaign != null && campaign.getSkipOffset() > 0;
    }

    /**
     * The view must be the audio CheckBox. Its checked state has already been toggled by the click
     * and drives the player's audio, so checked means sound on and reports volume 1.
     */
    public void onMuteToggle(View v) {
        VideoView videoView = adView.getTellalinVideoView();
        CheckBox checkBox = (CheckBox) v;
        videoView.setAudioEnabled(checkBox.isChecked());

        HashMap<String, Object> attribute = new HashMap<>();
        int volume;
        if (checkBox.isChecked()) {
            trackEvent(VideoEvent.VIDEO_EVENT_UNMUTE);
            volume = 1;
        } else {
            trackEvent(VideoEvent.VIDEO_EVENT_MUTE);
            volume = 0;
        }
        attribute.put("volume", volume);
        OmManager.getInstance().onVideoEvent("volumeChange", attribute);
    }

    /**
     * Inline cards mirror the player on the play button: state 1 on resume, state 2 on pause.
     */
    @Override
    public void onVideoResumed() {
        if (!campaign.isDemo()) {
            OmManager.getInstance().onVideoEvent("resume", null);
            MoatTrackerHolder.getInstance().getTracker().dispatchAdEvent(context, AdEvent.AD_EVT_PLAYING, getCurrentPosition());

        }
        if (!getAdConfig().isFullScreen) {
            adView.getScreenLayout().getOSPlayButton().setState(1);
        }
    }

    /**
     * Also stops the timer, so counters freeze until startTimer is called again.
     */
    @Override
    public void onVideoPaused() {
        if (!campaign.isDemo()) {
            OmManager.getInstance().onVideoEvent("pause", null);
            MoatTrackerHolder.getInstance().getTracker().dispatchAdEvent(context, AdEvent.AD_EVT_PAUSED, getCurrentPosition());
        }
        if (!getAdConfig().isFullScreen) {
            adView.getScreenLayout().getOSPlayButton().setState(2);
        }
        stopTimer();
    }

    /**
     * Prepares a replay: quartiles restart from 0, replay trackers fire, and finished is set so
     * that regular trackers stay silent.
     */
    public final void resetPlaybackState() {
        quartileStage = 0;
        fireReplayTrackers();
        campaign.finished = true;
    }

    /**
     * Mirrors onBufferingUpdate, keyed on MediaPlayer's buffering start and end info codes; other
     * codes are ignored.
     */
    @Override
    public void onInfo(int what) {

        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            Logger.info("Buffering Started");
            if (!campaign.isDemo())
                OmManager.getInstance().onVideoEvent("bufferStart", null);
            setViewVisibility("tellalin_tag_buffer_progress_bar", View.VISIBLE);
            stopTimer();
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            Logger.info("Buffering End");
            if (!campaign.isDemo())
                OmManager.getInstance().onVideoEvent("bufferFinish", null);
            setViewVisibility("tellalin_tag_buffer_progress_bar", View.GONE);
            setViewVisibility("tellalin_tag_video_progress_bar", View.VISIBLE);
            startTimer(getRemainingTime(), 3);
        }
    }

    /**
     * Normalises the skip offset, in seconds. -1 becomes 0, which isSkippable reads as no skip. 0
     * takes the view config's default when skipping is allowed and that default is positive, so 0
     * with a default of 5 becomes 5. Other values stay. It then checks the cache for the trimmed
     * video URL and copies the campaign's tracking URL map; showContent needs both. A failed cache
     * check is logged and leaves videoCached unchanged.
     */
    public void configureSkip() {
        if (campaign.getSkipOffset() != -1) {

            if (campaign.getSkipOffset() == 0) {
                if (viewConfig.getShouldAllowSkip()
                        && viewConfig.getDefaultSkipTime() > 0) {
                    campaign.setSkipOffset(viewConfig.getDefaultSkipTime());
                    Logger.info("video skip time is set to default skip time: " + campaign.getSkipOffset());
                } else {
                    Logger.info("Skip is disabled");
                }
            } else {
                Logger.info("video skip time is set to skip time: " + campaign.getSkipOffset());
            }
        } else {
            campaign.setSkipOffset(0);

            Logger.info("Skip is disabled");
        }

        try {
            videoCached = ConfigStore.checkCached(context.getApplicationContext(), campaign.getVideoUrl().trim(), networkInfo.getNetworkKey(), ConfigStore.getCacheDir());
        } catch (Exception e) {
            Logger.error(e);
        }
        // setup tracking urls for current ad instance for firing
        trackingUrls = campaign.getTrackingUrls();
    }

    /**
     * The body runs once per campaign. It sets gratified even when the ad is not rewarded or has
     * no gratification tracker, so later calls from closeAd or completion only log. For rewarded
     * ads with that tracker, it fires the tracker and passes the campaign's vc to the delegate.
     * Failures are logged.
     */
    public void gratifyUser() {
        Logger.debug("gratifying the user...");
        try {
            if (campaign != null && !campaign.isGratified()) {
                Logger.debug("video playback completed but not yet gratified! checking if incentivised...");

                if (getAdConfig().isRewarded) {
                    Logger.debug("video is incentivised!");

                    if (StringUtils.hasTracker(VideoEvent.VIDEO_EVENT_GRATIFICATION, campaign)) {
                        trackEvent(VideoEvent.VIDEO_EVENT_GRATIFICATION);
                        Logger.debug("finally, video vc is " + campaign.getVc() + "! notify user...");

                        AdManager.getInstance().getDelegateDispatcher().onAdGratified(adConfig, networkInfo, campaign.getVc());

                    } else {
                        Logger.debug("Not gratifying to user as there no trackervc is :" + campaign.getVc());
                    }
                } else {
                    Logger.debug("video is not incentivised!");
                }
                campaign.setGratified(true);
            } else {
                Logger.warn("------------------------------");
                if (campaign != null) {
                    Logger.warn("video is gratified: " + this.campaign.isGratified());
                    Logger.warn("video is incentivised and vc is: " + this.campaign.getVc());
                }
                Logger.warn("------------------------------");
            }
        } catch (Throwable t) {
            Logger.error("Ad Gratify Failed", t);
        }

    }

    /**
     * Callbacks are wired only when the screen layout has a feedback layout.
     */
    public void bindFeedbackListener() {

        if (adView.getScreenLayout().feedbackLayout != null) {
            adView.getTellalinFeedbackLayout().setupFeedbackListener(new FeedbackLayout.FeedbackCallback() {
                @Override
                public void onClosed() {
                    // Closing feedback restores its saved state, shows the extra actions again and
                    // tries to resume. Demo cards first regain resume permission.
                    try {
                        if (campaign.isDemo()) {
                            setResumeAllowed(true);
                        }
                        if (adView != null && adView.getTellalinFeedbackLayout() != null)
                            adView.getTellalinFeedbackLayout().restoreState(adView.getTellalinFeedbackLayout().feedbackState);
                        setViewVisibility("tellalin_tag_extra_actions", View.VISIBLE);
                        resumeVideoIfAllowed();
                    } catch (Throwable t) {
                        Logger.warn("Error in feedback exit");
                    }
                }

                @Override
                public void onSubmitted(String gender, String age, String reason) {
                    submitFeedback(gender, age, reason, getCurrentPosition());
                }

                @Override
                public void onExtraActionsToggled(boolean actionsShown) {
                    // If the feedback view's load failed, or reading that flag throws, toggling
                    // changes nothing. Shown actions hide the extra actions and pause; hidden ones
                    // bring them back and resume.
                    boolean loadFailed;
                    try {
                        loadFailed = adView.getTellalinFeedbackLayout().feedbackView.loadFailed;
                    } catch (Throwable t) {
                        Logger.warn("Error in feedback");
                        return;
                    }
                    if (loadFailed)
                        return;
                    try {

                        if (actionsShown) {
                            setViewVisibility("tellalin_tag_extra_actions", View.GONE);
                            pauseVideo();
                        } else {
                            setViewVisibility("tellalin_tag_extra_actions", View.VISIBLE);
                            resumeVideoIfAllowed();
                        }
                    } catch (Throwable t) {
                        Logger.warn("Error in feedback");
                    }
                }
            });
        }
    }

    /**
     * The position reaches the feedback view in seconds as a float string, 12345 ms giving about
     * "12.345". A successful submission counts as a skip: the skip event fires, the popup hides,
     * userSkipped is set and the card closes. A false result leaves playback as it is.
     */
    public void submitFeedback(String gender, String age, String reason, int currentPosition) {

        try {
            if (adView.getTellalinFeedbackLayout().feedbackView.submitFeedback(context,
                    gender, age, reason, campaign, String.valueOf((float) (currentPosition * 0.001)))) {
                trackEvent(VideoEvent.VIDEO_EVENT_SKIP);
                if (!campaign.isDemo())
                    MoatTrackerHolder.getInstance().getTracker().dispatchAdEvent(context, AdEvent.AD_EVT_SKIPPED, currentPosition);
                setViewVisibility("tellalin_tag_info_pop_up", View.GONE);
                campaign.userSkipped = true;
                closeVideo(false, false);
            }
        } catch (Throwable t) {
            Logger.error(t);
        }


    }

    /**
     * Stores the playback log again only when closeAd returned true, meaning a campaign existed.
     * With no campaign it just logs.
     */
    public void closeVideo(boolean isOnBackPressed, boolean showConfirmation) {
        if (closeAd(isOnBackPressed, showConfirmation)) {
            if (playbackLog.length() > 0) {
                String finalLog = playbackLog.toString().substring(0, playbackLog.length() - 1);
                campaign.setPlaybackStatus(finalLog);

            }
        }

        Logger.info("Video Closed");
    }

    /**
     * Hides the feedback layout and removes its children; errors are logged, not thrown.
     */
    public void clearFeedback() {
        try {
            if (adView.getTellalinFeedbackLayout() != null) {
                adView.getTellalinFeedbackLayout().hide();
                adView.getTellalinFeedbackLayout().removeAllViews();
            }
        } catch (Throwable t) {
            Logger.error(t);
        }
    }

    /**
     * Starts the OmManager session on the video view with the campaign's verification scripts and
     * sub-views. It then sends, in order, loaded (skippable flag and offset), start (duration in
     * ms and volume 1) and a fullscreen player-state change. onPrepared calls it for non-demo ads,
     * inline cards included.
     */
    public final void sendStartEvents() {
        OmManager.getInstance().setUpNativeVideo(adView.getTellalinVideoView(), campaign.getVerificationScripts()
                , adView.getSubViews());
        HashMap<String, Object> attribute = new HashMap<>();
        attribute.put("is_skippable", isSkippable());
        attribute.put("skip_offset", campaign.getSkipOffset());
        OmManager.getInstance().onVideoEvent("loaded", attribute);
        HashMap<String, Object> startAttributes = new HashMap<>();
        startAttributes.put("duration", getDuration());
        startAttributes.put("volume", 1);
        OmManager.getInstance().onVideoEvent("start", startAttributes);
        HashMap<String, Object> stateChangeAttributes = new HashMap<>();
        stateChangeAttributes.put("playerStateChange", "player_state_fullscreen");
        OmManager.getInstance().onVideoEvent("playerStateChange", stateChangeAttributes);
    }

    /**
     * Keeps a comma-terminated list and drops an entry equal to the last one, so only changes are
     * recorded. "1" on an empty log gives "1,", a second "1" is dropped, and "0" then gives
     * "1,0,". The comparison reads the one character before the final comma, so entries must be
     * single characters.
     */
    public final void appendPlaybackLog(String appendString) {
        if (playbackLog.length() > 0 && playbackLog.charAt(playbackLog.length() - 1) == ',') {
            if (!appendString.equals(playbackLog.substring(playbackLog.length() - 2, playbackLog.length() - 1))) {
                playbackLog
                        .append(appendString)
                        .append(",");
            }
        } else {
            playbackLog
                    .append(appendString)
                    .append(",");
        }

    }

    public void setResumeAllowed(boolean allowed) {
        resumeAllowed = allowed;
    }

    /**
     * The path back after onAdClicked: it re-allows resuming and then attempts one.
     */
    public void onResumeRequested() {
        setResumeAllowed(true);
        resumeVideoIfAllowed();
    }

    /**
     * Fires progress trackers whose offset, in milliseconds, has been reached, and marks each
     * fired so it goes only once per campaign. Null entries, null offsets and offset -1000.0 are
     * skipped. Offsets 5000 and 10000 at position 7000 send only the first, batched into one
     * fireTrackingUrls call. Nothing is sent once the campaign is finished.
     */
    public final void trackProgressEvents(int currentPosition) {
        if (campaign.finished) {
            return;
        }
        if (trackingUrls == null) {
            return;
        }
        List<TrackingUrl> onlyProgressUrls = trackingUrls.get(VideoEvent.VIDEO_EVENT_PROGRESS.getKey());
        if (onlyProgressUrls == null || onlyProgressUrls.isEmpty()) {
            return;
        }
        final List<TrackingUrl> trackingList = new ArrayList<>();
        for (int i = 0; i < onlyProgressUrls.size(); i++) {
            TrackingUrl onlyProgress = onlyProgressUrls.get(i);

            if (onlyProgress == null || onlyProgress.getOffset() == null ||
                    onlyProgress.getOffset().doubleValue() == -1000.0) {
                continue;
            }
            if (!onlyProgress.isFired() && (currentPosition >= onlyProgress.getOffset().intValue())) {
                trackingUrls.get(VideoEvent.VIDEO_EVENT_PROGRESS.getKey()).get(i).setFired(true);
                onlyProgress.setFired(true);
                trackingList.add(onlyProgress);
            }
        }
        fireTrackingUrls(trackingList);
    }

    /**
     * Must run before showContent and onPrepared. It sets the host, normalises skip and cache
     * state, and creates the orientation watcher, which also sets listener.
     */
    public void attachCallback(CardHost callback) {
        this.callback = callback;
        configureSkip();
        initOrientation();
    }

    /**
     * Looks up the event's tracking list by key and fires it. A finished campaign, a missing map
     * or an empty list sends nothing. campaign must be non-null here.
     */
    @Override
    public void trackEvent(VideoEvent videoEvent) {
        if (campaign.finished) {
            return;
        }
        if (trackingUrls == null) {
            return;
        }
        List<TrackingUrl> eventList = trackingUrls.get(videoEvent.getKey());
        if (eventList == null || eventList.isEmpty()) {
            return;
        }

        if (videoEvent == VideoEvent.VIDEO_EVENT_CLOSE) {
            for (int i = 0; i < eventList.size(); i++) {
                String playbackTrackUrl;
                TrackingUrl eventParam = eventList.get(i);
                if (eventParam != null && StringUtils.isSet(eventParam.getUrl())) {
                    playbackTrackUrl = eventParam.getUrl().trim();
                    // The placeholder is filled with the raw log, trailing comma included. setUrl
                    // changes the stored TrackingUrl, so once one close has fired, later closes
                    // find no placeholder and send the first value again.
                    if (playbackTrackUrl.contains("[VIDEO_PLAYBACK_STATUS]")) {
                        eventParam.setUrl(playbackTrackUrl.replace("[VIDEO_PLAYBACK_STATUS]", playbackLog));
                        eventList.set(i, eventParam);
                    }

                }
            }
            fireTrackingUrls(eventList);
        } else {
            fireTrackingUrls(eventList);
        }


    }

    /**
     * Resumes when the flag is true and pauses when it is false.
     */
    public void onFeedbackToggle(boolean visible) {
        if (visible) {
            resumeVideoIfAllowed();
        } else {
            pauseVideo();
        }
    }

    /**
     * Reports display rotation changes to AdReporter.callback. lastRotation starts at -1, so the
     * first known rotation is always reported.
     */
    public class OrientationWatcher extends OrientationEventListener {

        public int lastRotation = -1;

        public OrientationWatcher(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            if (orientation == ORIENTATION_UNKNOWN) {
                return;
            }
            // Reads the display's rotation rather than the sensor angle, so only a change of
            // screen rotation is passed on, not every degree of tilt.
            int rotation = ((WindowManager) VideoAdPresenter.this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

            if (rotation != lastRotation) {
                lastRotation = rotation;
                if (AdReporter.callback != null)
                    AdReporter.callback.onRotation(rotation);
            }
        }
    }
}
