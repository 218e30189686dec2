package ad.card;

import android.content.Context;

import com.tellalin.sdk.AdConfig;

import app.ads.core.config.Campaign;
import sdk.core.ads.data.model.AdCampaign;

/**
 * Presenter for demo campaigns: it plays like a video ad but holds playback without pause tracking
 */
public class DemoVideoAdPresenter extends VideoAdPresenter {

    /**
     * Built exactly like VideoAdPresenter; pausePlayback is the only added behaviour.
     */
    public DemoVideoAdPresenter(Context context, AdCampaign campaign, Campaign networkInfo, AdConfig adConfig) {
        super(context, campaign, networkInfo, adConfig);
    }

    /**
     * Pause the player without the pause event pauseVideo sends
     */
    public void pausePlayback() {
        adView.getTellalinVideoView().pause();
    }
}
