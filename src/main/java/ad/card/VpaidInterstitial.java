/*
 * Plays a VPAID creative as a card inside a VpaidView whose web view gets a JavaScript bridge
 * named "Android". showContent tracks the start, injects the measurement script into the
 * campaign's payload, loads the result, and shows or hides the feedback button depending on
 * whether the card wants feedback. Closing goes through closeAd, which ends the measurement
 * session and posts the teardown to run one second later on the main thread. The released flag
 * stops a later posted close once the web view has been released. Gratification happens directly
 * in the bridge, not at close.
 */
package ad.card;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.tellalin.sdk.AdConfig;

import sdk.core.AdManager;
import app.ads.core.config.Campaign;
import sdk.core.ads.event.VideoEvent;
import app.net.log.Logger;
import sdk.core.ads.data.model.AdCampaign;
import app.ads.omid.OmManager;
import app.ads.moat.MoatTrackerHolder;
import ads.sdk.core.ui.view.vpaid.VpaidController;
import ads.sdk.core.ui.view.vpaid.VpaidView;
import app.feedback.ui.BaseWebView;
import app.net.util.StringUtils;

public class VpaidInterstitial extends BaseAdCard {

    public CardHost callback;
    /**
     * Set by stopVpaid once the web view has been released, and checked by every posted close.
     */
    public boolean released;
    public VpaidView vpaidView;

    public VpaidInterstitial(Context context, CardHost callback, Campaign networkInfo, AdCampaign campaign, AdConfig adConfig) {
        super(context, campaign, networkInfo, adConfig);
        this.callback = callback;
        trackingUrls = campaign.getTrackingUrls();
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onTimerTick(long millis) {

    }

    @Override
    public void onTimerFinished() {
    }

    /**
     * Returns no card bridge; this card's JavaScript bridge is attached to the web view in
     * createView instead.
     */
    @Override
    public AdCardController.CardBridge createBridge() {
        return null;
    }

    @Override
    public void onBackPressed() {
        closeAd(true, false);
    }

    @Override
    public View createView() {
        vpaidView = new VpaidView(context,campaign,this);
        // The page reaches VpaidJsBridge's annotated methods as window.Android.
        vpaidView.getWebViewVPAID().addJavascriptInterface(new VpaidJsBridge(context), "Android");
        return vpaidView;
    }

    @Override
    public void showContent() {
        trackEvent(VideoEvent.VIDEO_EVENT_PLAY_BUTTON_CLICK);
        // The payload is loaded with the campaign's base URL only when that URL is not blank;
        // otherwise it is loaded with a null base URL.
        String payload = OmManager.getInstance().injectOmScript(campaign.getVpaidPayload(context));
        if (StringUtils.isNotBlank(campaign.getBaseUrl())) {
            loadVpaidData(campaign.getBaseUrl(), payload);
        } else {
            loadVpaidData(payload);
        }

        if (shouldShowFeedback()) {
            setupFeedbackListener();
            vpaidView.controller.setViewVisibility("tellalin_tag_trigger_info_button", View.VISIBLE);
        } else {
            vpaidView.controller.setViewVisibility("tellalin_tag_trigger_info_button", View.GONE);
        }

        // The host is told the card is shown as soon as loading starts, not when the page
        // finishes.
        callback.notifyCardShown();
    }

    public void releaseWebView() {
        if (vpaidView.getWebViewVPAID() != null)
            stopVpaid(vpaidView.getWebViewVPAID());
    }

    /**
     * Skip closes as a user close that the SDK did not start. The info button goes to the feedback
     * controller, and any other tag is ignored.
     */
    @Override
    public void onViewClick(View view) {
        String tag = (String) view.getTag();
        switch (tag) {
            case "tellalin_tag_skip_button":
                closeAd(false, false);
                break;
            case "tellalin_tag_trigger_info_button":
                vpaidView.controller.handleClick(view);
                break;
        }
    }

    public final void closeAd(boolean exited, boolean isClosedBySdk) {
        OmManager.getInstance().destroySession();
        closeAdDelayed(exited, isClosedBySdk);
    }

    /**
     * Teardown runs after 1000 ms on the main looper whatever the calling thread, so close calls
     * from JavaScript still reach the views on the UI thread. Steps run in this order: hide the
     * feedback dialog, stop tracking, tell the host, track the close, then release the web view,
     * which marks the card released.
     */
    public final void closeAdDelayed(final boolean exited, final boolean isClosedBySdk) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // A second close (back press and the ad's own close) finds the ad released.
                if (released) return;
                vpaidView.controller.hideDialog();
                MoatTrackerHolder.getInstance().getTracker().stopWebViewAdTracking();
                callback.closeView(exited, isClosedBySdk);
                trackEvent(VideoEvent.VIDEO_EVENT_CLOSE);
                releaseWebView();
            }
        }, 1000);
    }

    public class VpaidJsBridge {

        public VpaidJsBridge(Context c) {
        }

        /**
         * The creative's own close counts as closed by the SDK, with exited false.
         */
        @JavascriptInterface
        public void closeInterstitial() {
            Logger.info(" VPAIDActivity Closed");
            closeAd(false, true);
        }

        /**
         * Gratifies at once, but only for rewarded configs whose campaign has a gratification
         * tracker, and then marks the campaign gratified. It does not close the ad.
         */
        @JavascriptInterface
        public void gratifyInterstitial() {
            Logger.info(" VPAIDActivity gratify");
            if (getAdConfig().isRewarded) {
                Logger.info("Interstitial is incentivised!");
                if (StringUtils.hasTracker(VideoEvent.VIDEO_EVENT_GRATIFICATION,campaign)){
                    Logger.info("finally, Interstitial vc is " + campaign.getVc() + "! notify user...");
                    trackEvent(VideoEvent.VIDEO_EVENT_GRATIFICATION);
                    AdManager.getInstance().getDelegateDispatcher().onAdGratified(adConfig, networkInfo,campaign.getVc());
                    campaign.setGratified(true);

                } else {
                    Logger.info("Not gratifying to user as there is no tracker. vc is " + campaign.getVc());
                }
            } else {
                Logger.info("Interstitial is not incentivised!");
            }

        }

    }

    public void setProgressVisible(boolean visible) {
        vpaidView.getProgressBar().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens the clicked URL through handleClickUrl before tracking the click and notifying the
     * delegate.
     */
    public void onVpaidClick(String url) {
        handleClickUrl(url);
        trackEvent(VideoEvent.VIDEO_EVENT_VIEW_CLICK);
        AdManager.getInstance().getDelegateDispatcher().onAdClicked(getAdConfig(), networkInfo);
    }

    /**
     * The web view is released at most once: the flag blocks a second release and, through
     * closeAdDelayed, a second close.
     */
    public void stopVpaid(BaseWebView webView) {
        if (webView != null && !released) {
            webView.release();
            this.released = true;
        }
    }


    /**
     * Load failures are only logged, and the view stays as it is.
     */
    public void loadVpaidData(String baseUrl, String data) {
        try {
            vpaidView.getWebViewVPAID().loadDataWithBaseURL(baseUrl, data,
                    "text/html", "UTF-8", "");
        } catch (Throwable e) {
            Logger.exception(e);
        }
    }

    public void loadVpaidData(String data) {
        try {
            vpaidView.getWebViewVPAID().loadDataWithBaseURL(null, data, "text/html",
                    "UTF-8", null);
        } catch (Throwable e) {
            Logger.exception(e);
        }
    }

    /**
     * A feedback-button click goes through onViewClick with the controller's own button, whose tag
     * routes it to handleClick. A true result from submitFeedback closes the ad as a user close,
     * and any throw is logged.
     */
    public void setupFeedbackListener() {
        vpaidView.controller.setupFeedbackListener(new VpaidController.FeedbackListener() {
            @Override
            public void onFeedbackVisibilityChanged(boolean visible) {

            }

            @Override
            public void onFeedbackButtonClick() {
                onViewClick(vpaidView.controller.feedbackButton);
            }

            @Override
            public void onSendFeedback(String gender, String age, String reason) {
                try {
                    if (vpaidView.controller.feedbackSender.submitFeedback(context,
                            gender, age, reason, campaign,"0")) {
                        closeAd(false,false);
                    }
                } catch (Throwable e) {
                    Logger.exception(e);
                }
            }
        });
    }
}
