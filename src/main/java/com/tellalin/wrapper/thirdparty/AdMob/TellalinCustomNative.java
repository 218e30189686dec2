/*
 * Serves an AdMob native mediation request by asking TellalinAds for a native ad from a
 * comma-separated list of Tellalin screens, trying them in order. requestNativeAd validates and
 * parses the server parameter, resets screenIndex and requests the first screen. adFailed moves to
 * the next screen until the list runs out, and adReady wraps the returned ad in a
 * TellalinCustomNativeMapper handed to the stored listener. The listener, context and index stay
 * in fields between these calls, and onDestroy destroys the ad held by the mapper. Unlike the
 * other custom events, listener calls here run on whatever thread TellalinAds calls back on.
 */
package com.tellalin.wrapper.thirdparty.AdMob;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import com.google.android.gms.ads.mediation.NativeMediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventNative;
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener;
import com.tellalin.TellalinAds;
import com.tellalin.sdk.models.TellalinAdViewConfig;
import com.tellalin.sdk.pokktnativead.TellalinNativeAd;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * This Class is used to communicate with Tellalin Native.
 */

@Keep
public class TellalinCustomNative implements CustomEventNative, TellalinAds.NativeAdsDelegate {

    public static final String TAG = "TellalinCustomNative";

    /**
     * Filled by requestNativeAd and never cleared in this class, so names from every request on
     * the same instance accumulate in order.
     */
    public List<String> screenNames = new ArrayList<>();
    public boolean isDebug = true;
    public TellalinCustomNativeMapper tellalinCustomNativeMapper;
    public CustomEventNativeListener customEventNativeListener;
    public Context context;
    /**
     * Index into screenNames of the screen currently requested; adFailed advances it.
     */
    public int screenIndex = 0;

    @Override
    public void requestNativeAd(Context context, final CustomEventNativeListener customEventNativeListener, String serverParameter, NativeMediationAdRequest mediationAdRequest, Bundle customEventExtras) {

        try {


            // Unlike the banner and interstitial paths, checkParameters runs on every request,
            // whatever the SDK state.
            if (!AdMobWrapper.checkParameters(context, serverParameter)) {
                if (customEventNativeListener != null)
                    customEventNativeListener.v(1);
                return;
            }

            if (isDebug)
                Log.i(TAG, "Request Native Ad from wrapper");
            try {
                if (!TextUtils.isEmpty(serverParameter)) {
                    final JSONObject jsonObject = new JSONObject(serverParameter);

                    String screenIds = jsonObject.optString("SCREEN", "");
                    if (!TextUtils.isEmpty(screenIds)) {
                        // For example, "a, b,,c" splits into "a", " b", "", "c"; the empty piece
                        // is skipped and the rest are trimmed, giving [a, b, c]. A piece of only
                        // spaces passes the empty check and is added as an empty name.
                        String[] ids = screenIds.split(",");
                        if (ids.length > 0) {
                            for (String screenId : ids) {
                                if (!TextUtils.isEmpty(screenId))
                                    screenNames.add(screenId.trim());
                            }
                        }
                    }
                    // DBG is read after the screens, so a parse error before this line keeps debug
                    // logging on.
                    isDebug = jsonObject.optBoolean("DBG", true);
                }
            } catch (Throwable throwable) {
                if (isDebug)
                    Log.e(TAG, " Failed to parse server parameters: " + serverParameter);

            }
            // If no screen names were collected, the listener gets v(1) and nothing is requested.
            if (screenNames.isEmpty()) {

                if (isDebug)
                    Log.e(TAG, " Invalid screenIds. Abort request");

                if (customEventNativeListener != null)
                    customEventNativeListener.v(1);

            } else {

                screenIndex = 0;
                this.customEventNativeListener = customEventNativeListener;

                TellalinAdViewConfig config = new TellalinAdViewConfig();
                // The audio setting taken from mediationAdRequest.k() is applied through the
                // global setAdPlayerViewConfig before the request.
                config.setAudioEnabled(mediationAdRequest.k());
                TellalinAds.setAdPlayerViewConfig(config);
                TellalinAds.Debugging.shouldDebug(context, isDebug);
                this.context = context;
                AdMobWrapper.setGDPR(context);
                // The first screen is requested here; the outcome arrives in adReady or adFailed.
                TellalinAds.requestNativeAd(screenNames.get(screenIndex), this);
            }

        } catch (Throwable throwable) {
            if (isDebug)
                Log.e(TAG, "Failed to load Native Ad", throwable);
            if (customEventNativeListener != null)
                customEventNativeListener.v(1);
        }
    }

    @Override
    public void adReady(String zoneID, TellalinNativeAd tellalinNativeAd) {

        try {
            // While the SDK is still starting, a delivered ad is destroyed rather than mapped, and
            // the listener gets v(3).
            if (AdMobWrapper.isSDKInitializing) {
                if (AdMobWrapper.isSDKInitialized()) {
                    AdMobWrapper.isSDKInitializing = false;
                }
                if (isDebug)
                    Log.d(TAG, "Destroy stale native ad");
                if (tellalinNativeAd != null)
                    tellalinNativeAd.destroy();
                customEventNativeListener.v(3);
                return;
            }
            if (isDebug)
                Log.d(TAG, "ad loaded");
            // Uses the context saved at request time; any exception while building the mapper is
            // caught below and reported as v(0).
            tellalinCustomNativeMapper = new TellalinCustomNativeMapper(context, tellalinNativeAd);
            customEventNativeListener.a(tellalinCustomNativeMapper);
        } catch (Throwable throwable) {
            customEventNativeListener.v(0);
        }

    }

    @Override
    public void adFailed(String zoneID, String errorMessage) {
        if (isDebug)
            Log.d(TAG, errorMessage);
        // Fall back to the next configured screen, if any
        if (screenIndex + 1 < screenNames.size()) {
            screenIndex++;
            TellalinAds.requestNativeAd(screenNames.get(screenIndex), this);
        } else {
            // With screens [a, b], failing a at index 0 moves to b; failing b at index 1 gives 2,
            // which is not below size 2, so the listener gets v(3).
            customEventNativeListener.v(3);
        }
    }

    @Override
    public void adClosed(String zoneID, boolean isRewarded) {

        if (isDebug)
            Log.d(TAG, "ad closed ");
    }

    @Override
    public void onResume() {
        if (isDebug)
            Log.d(TAG, "resume");
    }

    @Override
    public void onPause() {
        if (isDebug)
            Log.d(TAG, "pause");
    }

    @Override
    public void onDestroy() {
        if (isDebug)
            Log.d(TAG, "destroy");


        // Destroys the ad only if a mapper was built; nulling it makes later calls do nothing.
        if (tellalinCustomNativeMapper != null && tellalinCustomNativeMapper.tellalinNativeAd != null) {
            tellalinCustomNativeMapper.tellalinNativeAd.destroy();
            tellalinCustomNativeMapper = null;
        }

    }
}
