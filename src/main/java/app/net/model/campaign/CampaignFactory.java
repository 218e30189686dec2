package app.net.model.campaign;

import android.content.Context;

import com.tellalin.sdk.AdConfig;

import org.json.JSONException;
import org.json.JSONObject;

import app.ads.core.config.Campaign;
import app.ads.moat.MoatDataParser;
import sdk.core.ads.data.model.AdCampaign;
import sdk.core.ads.data.model.InteractiveAd;

/**
 * Builds the campaign from the ad JSON (the "ad" object of the ad response). An ad with an
 * "interactive" object is an InteractiveAd; the Moat analytics of either kind are applied here.
 */
public class CampaignFactory {

    /**
     * Throws JSONException when adJson is not a JSON object.
     */
    public static AdCampaign create(String adJson, Context context, Campaign networkInfo, AdConfig config) throws JSONException {
        JSONObject ad = new JSONObject(adJson);
        // Only the presence of "interactive" decides the type. InteractiveAd gets the VAST
        // analytics, while a plain campaign gets the analytics read from the ad JSON.
        JSONObject interactive = ad.optJSONObject("interactive");
        if (interactive != null) {
            InteractiveAd interactiveAd = new InteractiveAd(ad, interactive, networkInfo.getNetworkKey());
            MoatDataParser.applyVastAnalyticsData(interactiveAd);
            return interactiveAd;
        }
        AdCampaign campaign = new AdCampaign(ad, networkInfo.getNetworkKey());
        MoatDataParser.applyAnalyticsData(campaign, ad);
        return campaign;
    }
}
