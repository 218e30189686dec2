/*
 * Holds static state shared by the banner, interstitial and native custom events. It keeps the
 * Tellalin app credentials parsed from the AdMob server parameter string, a flag that marks ad
 * results as stale while the SDK starts, and the GDPR flag. Callers run checkParameters to
 * validate the parameters, and it also configures TellalinAds as a side effect. They call setGDPR
 * just before each cache or show, so the consent state read from the consent SDK reaches
 * TellalinAds. The fields are plain statics with no locking, so every custom event instance reads
 * and overwrites the same values.
 */
package com.tellalin.wrapper.thirdparty.AdMob;

import sdk.core.AdManager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.tellalin.TellalinAds;

import org.json.JSONObject;

@Keep
public class AdMobWrapper {

    public static final String TAG = "AdMobWrapper";
    /**
     * Set together with secKey from the APPID and SECKEY keys; a parse that throws before reaching
     * them leaves the values from an earlier call in place for the check in checkParameters.
     */
    public static String appId = "";
    public static String secKey = "";
    /**
     * Starts true; a delegate callback that sees it true discards its result and clears it only
     * once isSDKInitialized reports ad networks.
     */
    public static boolean isSDKInitializing = true;
    /**
     * Overwritten from the GDPR key (false when absent) by each banner or interstitial request, so
     * the most recent request decides what setGDPR does for all of them.
     */
    public static boolean isGDPRApplicable = false;

    /**
     * Returns true only when the consent SDK class loads, the context is an Activity, and APPID,
     * SECKEY and SCREEN are all non-empty after trimming. For example,
     * {"APPID":"a","SECKEY":"k","SCREEN":"s"} passes. Because screenId is local and starts empty,
     * a null or empty parameter string always returns false.
     */
    public static boolean checkParameters(Context context, String serverParameters) {
        String screenId = "";
        String message = " Invalid Activity context, Abort request";
        if (!isConsentSDKAvailable()) {
            message = "AdMob consent sdk not available.";
        } else if (context instanceof Activity) {
            try {

                if(!TextUtils.isEmpty(serverParameters))
                {
                    final JSONObject jsonObject = new JSONObject(serverParameters);

                    screenId = jsonObject.optString("SCREEN", "").trim();
                    appId = jsonObject.optString("APPID", "").trim();
                    secKey = jsonObject.optString("SECKEY", "").trim();
                    // A missing TPID key falls back to the literal default given here.
                    final String tpId = jsonObject.optString("TPID", "12345").trim();

                    // Configures TellalinAds with the Activity before the validity check below, so
                    // this runs even when SCREEN turns out to be empty.
                    TellalinAds.setTellalinConfig(appId, secKey, (Activity) context);
                    TellalinAds.setThirdPartyUserId(tpId);

                }
            } catch (Throwable throwable) {

                // A JSON error is only logged and leaves screenId empty, so the check below fails.
                // An exception thrown by the TellalinAds calls after SCREEN was read does not make
                // the check fail.
                Log.e(TAG, " Failed to parse server parameters: " + serverParameters);

            }

            if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(secKey) && !TextUtils.isEmpty(screenId))
                return true;

            message = " Invalid Tellalin app details. Abort request";

        }
        Log.e(TAG, message);
        return false;
    }

    /**
     * Probes for the consent SDK by loading its class by name; any Throwable from the lookup
     * counts as absent.
     */
    public synchronized static boolean isConsentSDKAvailable() {
        boolean isFound = false;
        try {
            Class.forName("com.google.ads.consent.ConsentInformation");
            isFound = true;
        } catch (Throwable throwable) {
            Log.e(TAG, "AdMob Consent SDK not found");
        }
        return isFound;
    }

    /**
     * Treats the SDK as initialized once AdManager reports a non-null, non-empty ad network
     * collection.
     */
    public static boolean isSDKInitialized() {
        return AdManager.getInstance().getAdNetworks() != null && AdManager.getInstance().getAdNetworks().size() > 0;
    }

    /**
     * Does nothing unless isGDPRApplicable is set. With the consent SDK present, NON_PERSONALIZED
     * maps to applicable without consent and PERSONALIZED to applicable with consent. Without the
     * consent SDK, it reports applicable without consent.
     */
    public static void setGDPR(Context context) {
        Log.d(TAG, "GDPR Check " + isGDPRApplicable);
        if (isGDPRApplicable) {
            TellalinAds.ConsentInfo consentInfo;
            if (isConsentSDKAvailable()) {
                ConsentStatus consentStatus = ConsentInformation.e(context).b();
                if (ConsentStatus.NON_PERSONALIZED == consentStatus) {
                    consentInfo = new TellalinAds.ConsentInfo();
                    consentInfo.setGDPRApplicable(true);
                    consentInfo.setGDPRConsentAvailable(false);
                } else if (ConsentStatus.PERSONALIZED == consentStatus) {
                    consentInfo = new TellalinAds.ConsentInfo();
                    consentInfo.setGDPRApplicable(true);
                    consentInfo.setGDPRConsentAvailable(true);
                } else {
                    // Any other consent status returns without calling TellalinAds, so whatever
                    // consent was set before stays in effect.
                    return;
                }
            } else {
                consentInfo = new TellalinAds.ConsentInfo();
                consentInfo.setGDPRApplicable(true);
                consentInfo.setGDPRConsentAvailable(false);
            }
            TellalinAds.setDataAccessConsent(consentInfo);
        }
    }
}
