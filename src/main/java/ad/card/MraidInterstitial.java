/*
 * Shows an MRAID creative as an interstitial card through a MraidController of type 2, and acts as
 * that controller's listener. createView builds the controller and layout, using the reward-video
 * constructor when the hosting activity asks for reward UI; showContent then feeds the campaign's
 * payload into it. When the controller reports the card ready, the display is announced, an
 * optional skip countdown hides the close button, and measurement is set up. closeCard reports
 * gratification if the reward was earned, either when the countdown finished or through the
 * creative's gratify call, and then closeAd tears down measurement, tells the host and releases
 * the sensors.
 */
package ad.card;

import android.content.Context;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.TellalinAdActivity;
import com.tellalin.sdk.userinterface.view.layout.TellalinMRAIDViewLayout;

import sdk.core.AdManager;
import app.net.model.DeviceInfo;
import app.ads.core.config.Campaign;
import sdk.core.ads.event.VideoEvent;
import app.net.log.Logger;
import sdk.core.ads.data.model.AdCampaign;
import app.ads.omid.OmManager;
import app.net.util.StringUtils;

public class MraidInterstitial extends HtmlCard {

    public TellalinMRAIDViewLayout mraidLayout;
    /**
     * Set when the skip timer finishes, or when the creative calls gratifyInterstitial on a
     * rewarded config; closeCard reads it.
     */
    public boolean rewardGranted = false;

    public MraidInterstitial(Context context, CardHost callback, Campaign networkInfo, AdCampaign campaign, AdConfig adConfig) {
        super(context, callback, campaign, networkInfo, adConfig);

        // trackEvent looks up its URLs in this field.
        trackingUrls =  campaign.getTrackingUrls();
    }

    @Override
    public AdCardController.CardBridge createBridge() {
        return new MraidJsBridge(context);
    }

    @Override
    public View createView() {

        // The full-screen reward constructor, with the ad id suffixed "_1", is used only when the
        // host is the ad activity and that activity asks for reward-video UI. Otherwise
        // full-screen mode follows adConfig.
        if (context instanceof TellalinAdActivity) {
            TellalinAdActivity activity = (TellalinAdActivity)context;
            if(activity.showRewardVideoUi) {
                String adId = campaign.getAdId() + "_1";
                mraidController = new MraidController(context, true,true,adId,2);
            }else {
                mraidController = new MraidController(context, adConfig.isFullScreen, 2);
            }
        } else {
            mraidController = new MraidController(context, adConfig.isFullScreen, 2);
        }


        // This card receives onCardReady, onCardTapped and onAdClosed from the controller.
        mraidController.setListener(this);

        mraidLayout = (TellalinMRAIDViewLayout)mraidController.getView();

        return mraidLayout;
    }

    @Override
    public void showContent() {
        String rawPayload = campaign.getMraidPayload(context);
        mraidController.startMraid(rawPayload, campaign.getBaseUrl(), this);
    }

    /**
     * Replaces ## with the whole seconds left; integer division truncates, so 4999 ms shows 4. A
     * message without ## is shown unchanged.
     */
    @Override
    public void onTimerTick(long timeRemaining) {

        String display;
        String skipText = getSkipText();
        if (skipText.contains("##")) {
            display = skipText.replace("##", Long.toString(timeRemaining / 1000));
        } else {
            display = skipText;
        }
        mraidLayout.skipTextView.setText(display);
        mraidLayout.skipTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Finishing the countdown earns the reward and replaces the countdown text with the close
     * button.
     */
    @Override
    public void onTimerFinished() {

        rewardGranted = true;
        mraidLayout.skipTextView.setVisibility(View.GONE);
        mraidLayout.closeButton.setVisibility(View.VISIBLE);
    }

    /**
     * The countdown runs only for rewarded configs with a positive skip delay. The first text uses
     * the delay as seconds, while startTimer receives the delay times 1000: a delay of 5 shows 5
     * and starts a 5000 ms timer that then updates through onTimerTick.
     */
    @Override
    public void onCardReady() {
        AdManager.getInstance().getDelegateDispatcher().onAdDisplayed(getAdConfig(), networkInfo);

        //starting timer
        if (adConfig.isRewarded && campaign.getSkipDelay() > 0) {
                mraidLayout.closeButton.setVisibility(View.GONE);

                //show timer
                String display;
                String skipText = getSkipText();
                if (skipText.contains("##")) {
                    display = skipText.replace("##", Long.toString(campaign.getSkipDelay()));
                } else {
                    display = skipText;
                }

                mraidLayout.skipTextView.setText(display);
                mraidLayout.skipTextView.setVisibility(View.VISIBLE);

                startTimer(getCampaign().getSkipDelay() * 1000, 2);

        }

        // When verification scripts are present, the session is set up as native with those
        // scripts; otherwise it is set up as a plain web view session.
        if (campaign.getVerificationScripts() != null && campaign.getVerificationScripts().size()>0) {
            OmManager.getInstance().setUpNative(mraidLayout.webView, campaign.getVerificationScripts(), mraidLayout.getSubViews());
        } else {
            OmManager.getInstance().setUpWebView(mraidLayout.webView,mraidLayout.getSubViews());
        }
        trackEvent(VideoEvent.VIDEO_EVENT_CREATIVE_VIEW);
    }

    @Override
    public void onBackPressed() {
        closeAd(true);
    }

    @Override
    public void onPageLoaded() {

    }

    @Override
    public void onCardTapped() {

        //track click
        trackEvent(VideoEvent.VIDEO_EVENT_VIEW_CLICK);
        AdManager.getInstance().getDelegateDispatcher().onAdClicked(getAdConfig(), networkInfo);
    }

    /**
     * Gratification is reported only if the reward was granted and the campaign has a
     * gratification tracker. The ad closes in every case.
     */
    @Override
    public void closeCard() {
            if (rewardGranted) {

                if (StringUtils.hasTracker(VideoEvent.VIDEO_EVENT_GRATIFICATION,campaign)){
                    Logger.info("finally, Interstitial vc is " + campaign.getVc() + "! notify user...");
                    trackEvent(VideoEvent.VIDEO_EVENT_GRATIFICATION);
                    AdManager.getInstance().getDelegateDispatcher().onAdGratified(adConfig, networkInfo, campaign.getVc());
                } else {
                    Logger.info("Not gratifying to user as there is no tracker. vc is " + campaign.getVc());
                }
            }

        closeAd(false);
    }

    /**
     * Falls back to the built-in message when the device info has no skip message.
     */
    public String getSkipText() {
        String text = DeviceInfo.getInstance(context.getApplicationContext()).getSkipMessage();
        if (StringUtils.isNotEmpty(text)) {
            return text;
        } else {
            return "You can skip ad in ## seconds";
        }
    }

    /**
     * The measurement session is destroyed first. For full-screen configs the context is cast to
     * the ad activity, and the close steps are posted to its UI thread. Sensors are unregistered
     * straight away, so this can happen before the posted close runs.
     */
    public void closeAd(final boolean isOnBackPressed) {
        OmManager.getInstance().destroySession();

        if(!adConfig.isFullScreen){
            trackEvent(VideoEvent.VIDEO_EVENT_CLOSE);
            callback.closeView(isOnBackPressed,true);
            mraidController.dismissMraid();
        }else {
            ((TellalinAdActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    trackEvent(VideoEvent.VIDEO_EVENT_CLOSE);
                    callback.closeView(isOnBackPressed,true);
                    mraidController.dismissMraid();
                }
            });
        }

        mraidController.unregisterSensors();
    }

    /**
     * Called from the page's JavaScript. Both methods only dismiss the layout, and the reward flag
     * set here is read later by closeCard.
     */
    public class MraidJsBridge implements AdCardController.CardBridge {

        public MraidJsBridge(Context c) {
        }

        @JavascriptInterface
        public void closeInterstitial() {
            Logger.info(" TellalinInterstitialActivity Closed");
            mraidController.dismissMraid();
        }

        @JavascriptInterface
        public void gratifyInterstitial() {
            Logger.info(" TellalinInterstitialActivity gratify");
            if (getAdConfig().isRewarded) {
                Logger.info("Interstitial is incentivised!");
                rewardGranted = true;
            } else {
                Logger.info("Interstitial is not incentivised!");
            }
            mraidController.dismissMraid();

        }
    }

}
