/*
 * Serves an AdMob interstitial mediation request in two steps. requestInterstitialAd validates and
 * parses the server parameter, then caches the configured Tellalin screen with this object as the
 * delegate, and showInterstitial later shows that same screen. TellalinAds reports back through
 * the delegate methods, and each one posts the matching call on the stored listener to the main
 * thread. The context, screenId and listener are saved in fields during the request, so
 * showInterstitial relies on an earlier request having set them. GDPR consent is applied through
 * AdMobWrapper before both the cache and the show.
 */
package com.tellalin.wrapper.thirdparty.AdMob;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.tellalin.TellalinAds;

import org.json.JSONObject;

/**
 * This class is responsible for loading interstitial ad.
 *
 */

@Keep
public class TellalinCustomEventInterstitial implements CustomEventInterstitial, TellalinAds.TellalinAdDelegate {

    public final String TAG = TellalinCustomEventInterstitial.class.getSimpleName();
    public CustomEventInterstitialListener interstitialListener = null;
    public String screenId = "Default";
    public boolean isDebug = true;
    /**
     * Saved by requestInterstitialAd for the setGDPR call in showInterstitial; it is null if show
     * runs before a request got this far.
     */
    public Context context;

    @Override
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener listener, String serverParameter, MediationAdRequest targetingInfo, Bundle customEventExtras) {

        try {
            // As with banners, validation only runs before the SDK reports ad networks.
            if (!AdMobWrapper.isSDKInitialized()) {
                if (!AdMobWrapper.checkParameters(context, serverParameter)) {
                    if (listener != null)
                        listener.v(1);
                    return;
                }
            }
            if (isDebug)
                Log.i(TAG, "Request Interstitial from wrapper");
            try {
                if (!TextUtils.isEmpty(serverParameter)) {
                    final JSONObject jsonObject = new JSONObject(serverParameter);

                    screenId = jsonObject.optString("SCREEN", "").trim();
                    // DBG defaults to true; GDPR is written to the shared static used by every
                    // custom event.
                    isDebug = jsonObject.optBoolean("DBG", true);
                    AdMobWrapper.isGDPRApplicable = jsonObject.optBoolean("GDPR", false);

                }
            } catch (Throwable throwable) {
                if (isDebug)
                    Log.e(TAG, " Failed to parse server parameters: " + serverParameter);
            }

            // Stored before caching so that adCachingResult, which may arrive later, can reach it.
            interstitialListener = listener;
            TellalinAds.Debugging.shouldDebug(context, isDebug);
            this.context = context;
            AdMobWrapper.setGDPR(context);
            // The outcome arrives in adCachingResult rather than as a return value.
            TellalinAds.cacheAd(screenId, this);

        } catch (Throwable throwable) {
            if (isDebug)
                Log.e(TAG, "Failed to load interstitial", throwable);
            if (listener != null)
                listener.v(1);
        }
    }

    @Override
    public void showInterstitial() {

        try {
            if (isDebug)
                Log.i(TAG, "Show Interstitial from wrapper");
            // Reapplies consent before showing, so a GDPR value set by another request since
            // caching is used here.
            AdMobWrapper.setGDPR(context);
            // Shows the screenId parsed at request time; null is passed where the banner path
            // passes its view.
            TellalinAds.showAd(screenId, this, null);
        } catch (Throwable throwable) {
            if (isDebug)
                Log.e(TAG, "Failed to load interstitial", throwable);
            // A show failure is reported through the stored listener, since no listener parameter
            // is available here.
            if (interstitialListener != null)
                interstitialListener.v(1);
        }
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void adCachingResult(String zoneId, final boolean isSuccess, double timeTaken, String errorMessage) {
        Handler mainHandler = new Handler(Looper.getMainLooper());

        // Results arriving while the SDK is still starting are treated as stale: the listener gets
        // v(3) even on success, and the method returns before the normal branch.
        if (AdMobWrapper.isSDKInitializing) {
            if (AdMobWrapper.isSDKInitialized()) {
                AdMobWrapper.isSDKInitializing = false;
            }
            if (isDebug)
                Log.d(TAG, "TELLALIN SDK was initializing.Ignoring Ad request");

            if (interstitialListener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        interstitialListener.v(3);
                    }
                });
            }
            return;
        }
        if (isDebug)
            Log.i(TAG, TextUtils.isEmpty(errorMessage) ? "Ad caching completed" : "Ad caching failed " + errorMessage);

        if (interstitialListener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Success calls interstitialListener.m(); failure calls v(3).
                    if (isSuccess) {
                        interstitialListener.m();
                    } else {
                        interstitialListener.v(3);
                    }
                }
            });
        }
    }

    @Override
    public void adDisplayedResult(String zoneId, final boolean isSuccess, final String errorMessage) {
        if (isDebug)
            Log.i(TAG, isSuccess ? "Ad displayed" : "Ad failed to show " + errorMessage);
        if( interstitialListener != null ) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Calls l() on success and p() on failure; p() is also what adClosed calls.
                    if (isSuccess)
                        interstitialListener.l();
                    else interstitialListener.p();
                }
            });
        }
    }

    @Override
    public void adClosed(String zoneId, final boolean isRewarded) {
        if (isDebug) {
            Log.i(TAG, isRewarded ? "Ad completed" : "Ad skipped");
            Log.i(TAG, "Ad closed");
        }
        if( interstitialListener != null ) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The close is forwarded the same way whether or not isRewarded is set.
                    interstitialListener.p();
                }
            });
        }
    }

    @Override
    public void adClicked(String zoneId) {
        if (isDebug)
            Log.i(TAG, "Ad clicked");
        if( interstitialListener != null ) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    interstitialListener.o();
                }
            });
        }
    }

    @Override
    public void adGratified(String zoneId, double reward) {
        // The reward amount is neither forwarded nor stored.
        if (isDebug)
            Log.i(TAG, "Ad Gratified");
    }

}
