/*
 * Serves an AdMob banner mediation request by building a TellalinBannerView sized from the
 * requested AdSize and asking TellalinAds to show the configured screen into it, with this object
 * as the delegate. requestBannerAd validates and parses the server parameter, stores the listener,
 * applies GDPR through AdMobWrapper and resets isBannerLoaded before the show call.
 * adDisplayedResult and adClicked then forward results to the stored listener on the main thread.
 * isBannerLoaded makes a load reach the listener once per request and keeps a later failure from
 * destroying a banner already handed over. onDestroy and the failure paths release the view
 * through destroyBanner.
 */
package com.tellalin.wrapper.thirdparty.AdMob;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.tellalin.TellalinAds;
import com.tellalin.sdk.banners.TellalinBannerView;

import org.json.JSONObject;

/**
 * AdMob banner custom event that shows a Tellalin banner view. One instance serves one request, and
 * its fields carry state between the request and the delegate callbacks.
 */
@Keep
public class TellalinCustomEventBanner implements CustomEventBanner, TellalinAds.BannerAdDelegate {

    public final String TAG = TellalinCustomEventBanner.class.getSimpleName();

    /**
     * Created in requestBannerAd and nulled by destroyBanner; on success this same view is handed
     * to the listener.
     */
    public TellalinBannerView tellalinBannerView;
    public CustomEventBannerListener bannerListener = null;
    /**
     * Replaced by the trimmed SCREEN value when the parameter string parses, which becomes empty
     * if the key is absent; it stays Default only when no parameter string is given.
     */
    public String screenId = "Default";
    /**
     * Stays true until a parsed DBG value replaces it, so messages logged before parsing always
     * appear; it is also passed on to TellalinAds.Debugging.
     */
    public boolean isDebug = true;
    public boolean isBannerLoaded = false;

    /**
     * Destroys Tellalin banner.
     */
    private void destroyBanner() {

        // The null check makes calls after the first do nothing, so failure, stale and onDestroy
        // paths can all call this.
        if (tellalinBannerView != null) {
            if (isDebug)
                Log.i(TAG, " Destroy banner ad");
            TellalinAds.destroyBanner(tellalinBannerView);
            tellalinBannerView = null;
        }

    }

    /**
     * Converts dp value to pixels; returns -1 if no window manager is available
     * and the dp value itself if the conversion fails.
     */
    private int dpToPx(Context context, int dp) {
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();

            final WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (manager == null)
                return -1;

            manager.getDefaultDisplay().getMetrics(displayMetrics);

            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
            if (px < 1)
                px = 1f;

            // The cast truncates, e.g. 33 dp at density 1.5 gives 49.5 and returns 49; at density
            // 2.0, 50 dp gives 100, and 0 dp is raised to 1.
            return (int) px;
        } catch (Throwable throwable) {
            if (isDebug)
                Log.e(TAG, "Failed to get dptopx", throwable);
        }

        return dp;
    }

    @Override
    public void adDisplayedResult(String zoneID, final boolean isSuccess, final String errorMessage) {

        // While the shared initializing flag is set, the result is discarded even on success: the
        // view is destroyed and bannerListener.v(3) is called directly on the calling thread
        // rather than posted. The flag clears once AdManager reports networks, so later results
        // take the normal path.
        if (AdMobWrapper.isSDKInitializing) {
            if (AdMobWrapper.isSDKInitialized()) {
                AdMobWrapper.isSDKInitializing = false;
            }
            if (isDebug) {
                Log.d(TAG, "TELLALIN SDK was initializing.Ignoring Ad request");
            }
            destroyBanner();
            bannerListener.v(3);
        } else {


            if (bannerListener != null) {
                // Listener calls are posted to the main looper, so they run after this method
                // returns and read isBannerLoaded and tellalinBannerView as they are at that time.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isSuccess) {
                            // Only the first success per request reaches the listener;
                            // isBannerLoaded is reset to false in requestBannerAd.
                            if (!isBannerLoaded) {
                                isBannerLoaded = true;
                                if (isDebug)
                                    Log.i(TAG, " Banner loaded");
                                bannerListener.b(tellalinBannerView);
                            }
                        } else if (!isBannerLoaded) {
                            // A failure after this request's banner loaded leaves that banner
                            // in place.
                            if (isDebug)
                                Log.i(TAG, " Banner load failed " + errorMessage);
                            bannerListener.v(3);
                            // The view is destroyed only after the listener call, and nulled, so
                            // later callbacks find no view.
                            destroyBanner();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void bannerExpanded(String zoneId) {

    }

    @Override
    public void bannerResized(String zoneId) {

    }

    @Override
    public void bannerCollapsed(String zoneId) {

    }

    @Override
    public void adClicked(String zoneId) {
        if (isDebug)
            Log.i(TAG, " Banner clicked" + zoneId);

        if (bannerListener != null) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Clicks are forwarded only when a listener was stored by a request that got
                    // past validation and parsing.
                    bannerListener.o();
                }
            });
        }
    }

    @Override
    public void adClosed(String zoneId, boolean isRewarded) {

    }

    @Override
    public void adCachingResult(String zoneId, boolean isSuccess, double timeTaken, String errorMessage) {

    }

    @Override
    public void adGratified(String zoneID, double reward) {

    }

    @Override
    public void requestBannerAd(Context context, CustomEventBannerListener listener, String serverParameter, AdSize adSize, MediationAdRequest mediationAdRequest, Bundle customEventExtras) {


        try {
            // Parameters are validated only before the SDK has ad networks; afterwards a bad or
            // empty parameter string is not rejected here.
            if (!AdMobWrapper.isSDKInitialized()) {
                if (!AdMobWrapper.checkParameters(context, serverParameter)) {
                    if (listener != null)
                        listener.v(1);
                    return;
                }
            }
            if (isDebug)
                Log.i(TAG, "Request Banner from wrapper :" + this.toString());


            try {
                if (!TextUtils.isEmpty(serverParameter)) {
                    final JSONObject jsonObject = new JSONObject(serverParameter);

                    screenId = jsonObject.optString("SCREEN", "").trim();
                    // DBG defaults to true, and GDPR is written to the shared static, which also
                    // changes what setGDPR does for other instances.
                    isDebug = jsonObject.optBoolean("DBG", true);
                    AdMobWrapper.isGDPRApplicable = jsonObject.optBoolean("GDPR", false);
                }
            } catch (Throwable throwable) {
                if (isDebug)
                    Log.e(TAG, " Failed to parse server parameters: " + serverParameter);
            }

            // Stored only after parsing, so earlier failures report through the listener parameter
            // rather than this field.
            bannerListener = listener;

            TellalinAds.Debugging.shouldDebug(context, isDebug);
            tellalinBannerView = new TellalinBannerView(context);

            int width = RelativeLayout.LayoutParams.MATCH_PARENT;
            // When adSize.c() returns -1 the width stays MATCH_PARENT; any other value is
            // converted from dp, e.g. 320 at density 2.0 gives 640 px.
            if (adSize.c() != -1)
                width = dpToPx(context, adSize.c());

            // The height starts as 50 dp converted to pixels and is replaced by the converted
            // adSize.a() value unless that value is -2.
            int height = dpToPx(context, 50);
            if (adSize.a() != -2)
                height = dpToPx(context, adSize.a());

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            tellalinBannerView.setLayoutParams(layoutParams);


            AdMobWrapper.setGDPR(context);
            // Resetting here, before showAd, means delegate callbacks for this request start from
            // not loaded.
            isBannerLoaded = false;
            TellalinAds.showAd(screenId, this, tellalinBannerView);
        } catch (Throwable throwable) {
            // Any failure during setup reports through the listener parameter and destroys a view
            // that may already have been created.
            if (isDebug)
                Log.e(TAG, "Failed to load banner", throwable);

            if (listener != null)
                listener.v(1);

            destroyBanner();
        }
    }

    @Override
    public void onDestroy() {

        if (isDebug)
            Log.i(TAG, " Destroy called");
        // Releases the banner even if it was already handed to the listener.
        destroyBanner();

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }
}
