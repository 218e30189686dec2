package com.tellalin.wrapper.thirdparty.AdMob;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Keep;

import com.google.android.gms.ads.mediation.f_2;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.z.b_2;
import com.tellalin.TellalinAds;
import com.tellalin.sdk.models.TellalinAdViewConfig;

import org.json.JSONObject;

@Keep
public class TellalinCustomRewardedVideoLegacy implements MediationRewardedVideoAdAdapter, TellalinAds.TellalinAdDelegate {


    public final String TAG = TellalinCustomRewardedVideoLegacy.class.getSimpleName();

    public Context context;
    /**
     * Stays null until initialize() passes its checks, so every callback guards against null and
     * is silently dropped before then.
     */
    public com.google.android.gms.ads.reward.mediation.a_2 videoAdListener;
    /**
     * Replaced by the SCREEN value from the server parameters; the same id is used for both
     * caching and showing, so the two always target one placement.
     */
    public String screenId = "Default";
    public String rewardCurrency = "";
    /**
     * Starts true so the start of initialize() logs before DBG is read; afterwards it follows the
     * DBG flag.
     */
    public boolean isDebug = true;
    public boolean isInitialized;

    /**
     * Reports the caching result to the listener: loaded on success, failed to load otherwise.
     */
    @Override
    public void adCachingResult(String placementId, boolean success, double timeTaken, String error) {
        if (isDebug) {
            Log.i(TAG, success ? "Ad caching completed" : "Ad caching failed " + error);
        }
        if (videoAdListener != null) {
            // Tellalin events may arrive off the main thread, so listener calls are posted to the
            // main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (success) {
                        videoAdListener.a0(TellalinCustomRewardedVideoLegacy.this);
                    } else {
                        // The integer passed here is 3, while the load-time exception path passes
                        // 1, so the listener can tell a caching failure from an exception.
                        videoAdListener.X(TellalinCustomRewardedVideoLegacy.this, 3);
                    }
                }
            });
        }
    }

    /**
     * Reports whether the cached ad could be shown. A failure is reported to the listener as a close.
     */
    @Override
    public void adDisplayedResult(String placementId, boolean success, String error) {
        if (isDebug) {
            Log.i(TAG, success ? "Ad displayed" : "Ad failed to show " + error);
        }
        if (videoAdListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (success) {
                        // On success both of these listener methods are called, in this order,
                        // inside one posted runnable.
                        videoAdListener.Y(TellalinCustomRewardedVideoLegacy.this);
                        videoAdListener.Z(TellalinCustomRewardedVideoLegacy.this);
                    } else {
                        // A failed show goes to the same listener method as adClosed, so the
                        // publisher sees it as a close.
                        videoAdListener.g0(TellalinCustomRewardedVideoLegacy.this);
                    }
                }
            });
        }
    }

    /**
     * Ad is closed onto the publisher; the listener is notified of the close.
     */
    @Override
    public void adClosed(String placementId, boolean completed) {
        if (isDebug) {
            Log.i(TAG, completed ? "Ad completed" : "Ad skipped");
            Log.i(TAG, "Ad closed");
        }

        if (videoAdListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    videoAdListener.g0(TellalinCustomRewardedVideoLegacy.this);
                }
            });
        }
    }

    /**
     * Fires onto the publisher when the user clicks the ad.
     */
    @Override
    public void adClicked(String placementId) {
        if (isDebug) {
            Log.i(TAG, "Ad clicked");
        }
        if (videoAdListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    videoAdListener.d0(TellalinCustomRewardedVideoLegacy.this);
                }
            });
        }
    }

    /**
     * Fires onto the publisher when a rewarded ad earns a reward.
     * A positive amount is passed to the listener in the configured currency.
     */
    @Override
    public void adGratified(String placementId, double amount) {
        if (isDebug) {
            Log.i(TAG, "Ad gratified");
        }
        if (videoAdListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // A zero or negative amount produces no reward callback at all.
                    if (amount > 0) {
                        videoAdListener.c0(TellalinCustomRewardedVideoLegacy.this, new b_2() {
                            @Override
                            public String getType() {
                                return rewardCurrency;
                            }

                            @Override
                            public int s() {
                                // The cast drops the fraction: 2.9 becomes 2.
                                return (int) amount;
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Request Tellalin ad.
     */
    @Override
    public void loadAd(f_2 mediationAdRequest, Bundle serverParameters, Bundle networkExtras) {
        try {
            if (isDebug) {
                Log.i(TAG, "Load ad from wrapper");
            }

            // GDPR state is pushed again before each cache, because isGDPRApplicable can change on
            // any later initialize.
            AdMobWrapper.setGDPR(context);

            //Cache a video
            TellalinAds.cacheAd(screenId, this);
        } catch (Throwable t) {
            Log.e(TAG, "Failed to load ad", t);
            // Unlike the Tellalin callbacks, this is called directly on the calling thread, not
            // posted.
            if (videoAdListener != null) {
                videoAdListener.X(TellalinCustomRewardedVideoLegacy.this, 1);
            }
        }
    }

    @Override
    public void showVideo() {
        if (isDebug) {
            Log.i(TAG, "Show video from wrapper");
        }

        AdMobWrapper.setGDPR(context);

        //Show Ad
        TellalinAds.showAd(screenId, this, null);
    }

    /**
     * Reads the parameters from the bundle, configures the Tellalin SDK and caches an ad.
     */
    @Override
    public void initialize(Context context, f_2 mediationAdRequest, String userId,
                           com.google.android.gms.ads.reward.mediation.a_2 listener, Bundle serverParameters, Bundle networkExtras) {

        try {
            if (isDebug) {
                Log.d(TAG, "Initialize wrapper");
            }

            if (serverParameters == null) {
                if (isDebug) {
                    Log.i(TAG, "bundle is null");
                }
                // A missing bundle reports failure with code 1 and leaves the adapter
                // uninitialized.
                if (listener != null)
                    listener.b0(this, 1);
                isInitialized = false;
                return;
            }

            String bundleData = serverParameters.getString("parameter");

            //Get parameters received from wrapper if Tellalin SDK has not been initialized and get instance
            if (!AdMobWrapper.isSDKInitialized() && !AdMobWrapper.checkParameters(context, bundleData)) {
                if (listener != null) {
                    listener.b0(this, 1);
                }
                return;
            }

            // A null or malformed string throws here, which the catch reports as an initialization
            // failure.
            JSONObject jsonObject = new JSONObject(bundleData);


            // An absent SCREEN gives an empty id, not "Default"; the default only lasts until this
            // line runs.
            screenId = jsonObject.optString("SCREEN", "").trim();
            rewardCurrency = jsonObject.optString("RWD", "").trim();
            isDebug = jsonObject.optBoolean("DBG", true);
            // Defaults to 10 when SKIP is absent or is not a number.
            int skipTime = jsonObject.optInt("SKIP", 10);
            AdMobWrapper.isGDPRApplicable = jsonObject.optBoolean("GDPR", false);

            //Initialize the callback
            videoAdListener = listener;

            //Debugging
            TellalinAds.Debugging.shouldDebug(context, isDebug);

            //Set skip time
            TellalinAdViewConfig adViewConfig = new TellalinAdViewConfig();
            adViewConfig.setDefaultSkipTime(skipTime);
            TellalinAds.setAdPlayerViewConfig(adViewConfig);

            // The context is kept only after configuration succeeds; loadAd and showVideo pass it
            // to setGDPR and would pass null before this.
            this.context = context;

            //Set that Tellalin adapter has been initialized
            isInitialized = true;
            if (listener != null)
                listener.e0(this);

            AdMobWrapper.setGDPR(context);

            //Cache a video
            TellalinAds.cacheAd(screenId, this);
        } catch (Throwable t) {
            Log.e(TAG, "Failed to load ad", t);
            if (listener != null)
                listener.b0(this, 1);
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public boolean isInitialized() {
        return isInitialized;
    }
}
