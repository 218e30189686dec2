/*
 * Shared request helpers for the format-specific AdMob caches: a subclass sets sdkConfig and
 * testDeviceIds, calls resolveScreenId to choose the ad unit string, and calls addTestDevices and
 * applyPrivacyExtras on an AdRequest.Builder before loading. resolveScreenId reads a JSON mapping
 * from the campaign extras and falls back to the config's own screen id, so a missing or malformed
 * mapping does not block a request.
 */
package app.ads.loader;

import app.ads.core.config.Campaign;
import app.net.log.Logger;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.tellalin.TellalinAds;
import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.adnetworks.AdFormat;

import org.json.JSONObject;

public class AdCacheBase {

    /**
     * Must be set before resolveScreenId runs, because it is dereferenced without a null check.
     */
    public Campaign sdkConfig;
    /**
     * Comma-separated list; a null or empty value skips test-device setup entirely.
     */
    public String testDeviceIds = "";
    public static final String TAG = "a.a.a.c";

    /**
     * Returns the AdMob ad unit mapped to the config's ad format, or the config's screen id if none is mapped.
     */
    public String resolveScreenId(AdConfig config) {
        String admobIDs = "";
        if (sdkConfig.getExtras().containsKey("screens_mapping_data")) {
            try {
                JSONObject jsonObject = new JSONObject((String) sdkConfig.getExtras().get("screens_mapping_data"));

                String mappingString = "";
                // Formats other than the three checked here leave mappingString empty, so they
                // always fall back to config.screenId.
                if (AdFormat.VIDEO == config.adFormat) {
                    mappingString = jsonObject.optString(config.isRewarded ? "AdMob_Rewarded_Video" : "AdMob_Non_Rewarded_Video");
                }

                if (AdFormat.INTERSTITIAL == config.adFormat) {
                    mappingString = jsonObject.optString("AdMob_Interstitial");
                }

                if (AdFormat.BANNER == config.adFormat) {
                    mappingString = jsonObject.optString("AdMob_Banner");
                }

                // The mapped value is itself a JSON string that is parsed a second time. Its
                // network_screen is trimmed, so " X " becomes "X", and a whitespace-only value
                // falls back to config.screenId.
                if (!TextUtils.isEmpty(mappingString)) {
                    JSONObject screenContent = new JSONObject(mappingString);
                    admobIDs = screenContent.optString("network_screen", "").trim();
                }
            } catch (Throwable e) {
                Logger.error(TAG + " Invalid Mapping Json", e);
            }
        }

        if (admobIDs.length() == 0) {
            return config.screenId;
        }

        return admobIDs;
    }

    /**
     * Requests non-personalized ads when data access is GDPR restricted.
     */
    public void applyPrivacyExtras(AdRequest.Builder builder) {
        Bundle extra = new Bundle();
        if (TellalinAds.getDataAccessConsent().isGDPRRestricted()) {
            extra.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extra);
        }
    }


    public void addTestDevices(AdRequest.Builder builder) {
        if (testDeviceIds != null && testDeviceIds.length() > 0) {
            // Ids are split on commas without trimming, so "a, b" passes " b" with its leading
            // space.
            String[] deviceIds = testDeviceIds.split(",");
            for (String deviceId : deviceIds) {
                Logger.debug(TAG + " Test Device Id for AdMob: " + deviceId);
                builder.c(deviceId);
            }
        }
    }

}
