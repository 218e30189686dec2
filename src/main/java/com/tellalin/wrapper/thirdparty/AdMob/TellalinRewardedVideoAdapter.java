/*
 * Connects the Tellalin SDK to a mediation framework as a rewarded video adapter. loadRewardedAd
 * stores the load listener and calls getAd, which reads a JSON parameter string from the request
 * bundle, configures Tellalin (debug flag, skip time, GDPR) and starts caching for the parsed
 * screen id. Tellalin then answers through the delegate methods: a successful adCachingResult
 * obtains rewardedAdCallback from the listener, and the display, close, click and reward events
 * post their calls on it to the main looper. showAd reuses the screenId from the last getAd, so it
 * depends on an earlier load. Static AdMobWrapper state (isSDKInitializing, isGDPRApplicable) is
 * shared with other code.
 */
package com.tellalin.wrapper.thirdparty.AdMob;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Keep;

import com.google.android.gms.ads.mediation.a_2;
import com.google.android.gms.ads.mediation.b_2;
import com.google.android.gms.ads.mediation.d0;
import com.google.android.gms.ads.mediation.e_2;
import com.google.android.gms.ads.mediation.l;
import com.google.android.gms.ads.mediation.t;
import com.google.android.gms.ads.mediation.u;
import com.google.android.gms.ads.mediation.v;
import com.tellalin.TellalinAds;
import com.tellalin.sdk.models.TellalinAdViewConfig;

import java.util.List;

import org.json.JSONObject;

@Keep
public class TellalinRewardedVideoAdapter extends a_2 implements t, TellalinAds.TellalinAdDelegate {

    public final String TAG = TellalinRewardedVideoAdapter.class.getSimpleName();
    /**
     * Assigned by loadRewardedAd and replaced by each later load; getAd and adCachingResult report
     * failures to it, and while it is null those failures are only logged.
     */
    public e_2 videoAdListener;
    public String screenId = "Default";
    public String rewardCurrency = "";
    public boolean isDebug = true;
    /**
     * Only getAd assigns this, from its callback argument; adCachingResult reports the
     * initialization outcome through it when it is non-null.
     */
    public b_2 initializationCompleteCallback;
    /**
     * Stays null until a cache succeeds, and until then display, close, click and reward events
     * are only logged. A later failed cache does not clear it.
     */
    public u rewardedAdCallback;

    /**
     * Reports the caching result: on success the rewarded ad callback is obtained from the
     * listener, otherwise the listener is told that loading failed.
     */
    @Override
    public void adCachingResult(String placementId, boolean success, double timeTaken, String error) {

        // Any throwable from the listener calls below is caught and at most logged; nothing is
        // reported for it.
        try {
            //If Tellalin SDK is initializing then its initializationCompleteCallback should be used
            if (AdMobWrapper.isSDKInitializing) {
                if (AdMobWrapper.isSDKInitialized()) {
                    AdMobWrapper.isSDKInitializing = false;
                    if (initializationCompleteCallback != null) {
                        initializationCompleteCallback.T();
                    }
                } else {
                    if (initializationCompleteCallback != null) {
                        initializationCompleteCallback.t0(error);
                    }
                }
                if (videoAdListener != null) {
                    videoAdListener.O(error);
                }
                if (isDebug) {
                    Log.d(TAG, "TELLALIN SDK was initializing.Ignoring Ad request");
                }

                return;
            }

            if (success) {
                if (isDebug) {
                    Log.i(TAG, "Ad caching completed");
                }
                if (videoAdListener != null) {
                    // The return value of a is cast to u; a ClassCastException lands in the catch
                    // below and leaves rewardedAdCallback unchanged.
                    rewardedAdCallback = (u) videoAdListener.a(TellalinRewardedVideoAdapter.this);
                }
            } else {
                if (isDebug) {
                    Log.i(TAG, "Ad caching failed " + error);
                }
                if (videoAdListener != null) {
                    videoAdListener.O(error);
                }
            }
        } catch (Throwable t) {
            if (isDebug) {
                Log.e(TAG, "Failed to load ad", t);
            }
        }
    }

    /**
     * Reports whether the cached ad could be shown. A failure is reported to the callback as a close.
     */
    @Override
    public void adDisplayedResult(String placementId, boolean success, String error) {

        if (isDebug) {
            Log.i(TAG, success ? "Ad displayed" : "Ad failed to show " + error);
        }

        if (rewardedAdCallback != null) {
            // Posting runs these calls on the main thread whatever thread Tellalin uses; the
            // Runnable reads the success parameter captured at call time.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // On success three calls are made in this fixed order: l, P0, then q.
                    if (success) {
                        rewardedAdCallback.l();
                        rewardedAdCallback.P0();
                        rewardedAdCallback.q();
                    } else {
                        rewardedAdCallback.p();
                    }
                }
            });
        }

    }

    /**
     * Ad is closed onto the publisher. If the video was completed, that is reported
     * to the callback before the close.
     */
    @Override
    public void adClosed(String placementId, final boolean completed) {

        if (isDebug) {
            Log.i(TAG, completed ? "Ad completed" : "Ad skipped");
            Log.i(TAG, "Ad closed");
        }

        if (rewardedAdCallback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // A completed video gets Q0 before p; a skipped one gets only p.
                    if (completed) {
                        rewardedAdCallback.Q0();
                    }
                    rewardedAdCallback.p();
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
            Log.i(TAG, " video clicked");
        }

        if (rewardedAdCallback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    rewardedAdCallback.r();
                }
            });
        }
    }

    /**
     * Fires onto the publisher when a rewarded ad earns a reward.
     * The amount is passed to the callback in the configured currency.
     */
    @Override
    public void adGratified(String placementId, final double amount) {
        if (isDebug) {
            Log.i(TAG, "Ad gratified");
        }

        if (rewardedAdCallback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The amount is not checked, so zero or negative values are passed on; the int
                    // cast truncates, so 2.9 becomes 2, and values beyond int range saturate to
                    // Integer.MAX_VALUE.
                    rewardedAdCallback.R0(new com.google.android.gms.ads.a0.a_2() {
                        @Override
                        public String getType() {
                            // rewardCurrency is read when getType is called, so it reflects the
                            // value parsed by the most recent getAd.
                            return rewardCurrency;
                        }

                        @Override
                        public int s() {
                            return (int) amount;
                        }
                    });
                }
            });
        }

    }

    /**
     * callback may be null; each failure is sent to callback and videoAdListener, whichever are
     * non-null.
     */
    private void getAd(Context context, b_2 callback, v requestConfig) {
        try {
            // A missing bundle or parameter string makes the JSON parse throw, which is reported
            // through callback, or on the load path to the load listener.
            Bundle bundle = requestConfig.b();

            String bundleData = bundle.getString("parameter");

            //Get parameters received from wrapper if Tellalin SDK has not been initialized and get instance
            if (!AdMobWrapper.isSDKInitialized() && !AdMobWrapper.checkParameters(context, bundleData)) {
                if (callback != null) {
                    callback.t0("Invalid request");
                }
                if (videoAdListener != null) {
                    videoAdListener.O("Invalid request");
                }
                return;
            }

            JSONObject jsonObject = new JSONObject(bundleData);

            // Values are trimmed, so " main " becomes "main"; a missing SCREEN yields an empty
            // screen id rather than the field's initial "Default".
            screenId = jsonObject.optString("SCREEN", "").trim();
            rewardCurrency = jsonObject.optString("RWD", "").trim();
            // The parsed DBG flag governs all later logging, including the catch block below; it
            // defaults to true.
            isDebug = jsonObject.optBoolean("DBG", true);
            int skipTime = jsonObject.optInt("SKIP", 10);
            // Written to a static field, so the last parsed GDPR value replaces any earlier one;
            // it defaults to false.
            AdMobWrapper.isGDPRApplicable = jsonObject.optBoolean("GDPR", false);

            //Initialize the callback
            initializationCompleteCallback = callback;

            //Debugging
            TellalinAds.Debugging.shouldDebug(context, isDebug);

            //Set skip time
            TellalinAdViewConfig adViewConfig = new TellalinAdViewConfig();
            // The skip time, default 10, goes to the SDK through a static TellalinAds call and is
            // not kept in this adapter.
            adViewConfig.setDefaultSkipTime(skipTime);
            TellalinAds.setAdPlayerViewConfig(adViewConfig);

            // Called after isGDPRApplicable has been assigned above.
            AdMobWrapper.setGDPR(context);

            //Cache a video
            TellalinAds.cacheAd(screenId, this);
        } catch (Throwable t) {
            if (isDebug) {
                Log.e(TAG, "Failed to load Video", t);
            }
            // Both receivers get the same fixed message; the throwable itself is only logged.
            if (callback != null) {
                callback.t0("Failed to load Video");
            }
            if (videoAdListener != null) {
                videoAdListener.O("Failed to load Video");
            }
        }

    }

    @Override
    public void loadRewardedAd(v adConfiguration, e_2<t, u> callback) {

        try {
            if (isDebug) {
                Log.i(TAG, "Load video ad from wrapper");
            }

            // Stored before getAd runs so that both getAd failures and the later adCachingResult
            // reach this listener.
            videoAdListener = callback;

            // No initialization callback exists on the load path, so getAd reports its failures
            // to videoAdListener.
            getAd(adConfiguration.a(), null, adConfiguration);

        } catch (Throwable t) {
            if (isDebug) {
                Log.e(TAG, "Failed to load ad", t);
            }
            if (videoAdListener != null) {
                videoAdListener.O("Failed to load ad");
            }
        }

    }

    @Override
    public void showAd(Context context) {
        if (isDebug) {
            Log.i(TAG, "Show video from wrapper");
        }

        AdMobWrapper.setGDPR(context);

        //Show Ad
        TellalinAds.showAd(screenId, this, null);
    }

    @Override
    public void initialize(Context context, b_2 initializationCompleteCallback, List<l> mediationConfigurations) {
        if (isDebug) {
            Log.e(TAG, "Handle Google Bug");
        }
    }

    @Override
    public d0 getSDKVersionInfo() {
        // Splits the SDK version on literal dots: "8.3.1" gives (8,3,1), "8.3" gives (8,3,0), and
        // any part beyond the third is ignored. A null version, a single part or a non-numeric
        // part throws and falls back to (8,0,0).
        String versionString = "";
        try {
            versionString = TellalinAds.getSDKVersion();
            String[] versionStringArray = versionString.split("\\.");
            int major = Integer.parseInt(versionStringArray[0]);
            int minor = Integer.parseInt(versionStringArray[1]);
            int micro = 0;
            if (versionStringArray.length > 2) {
                micro = Integer.parseInt(versionStringArray[2]);
            }
            return new d0(major, minor, micro);
        } catch (Throwable t) {
            if (isDebug) {
                Log.e(TAG, "SDKVersionInfo failed", t);
            }
            return new d0(8, 0, 0);
        }
    }

    @Override
    public d0 getVersionInfo() {
        String versionString = "";
        try {
            versionString = TellalinAds.getSDKVersion();
            String[] versionStringArray = versionString.split("\\.");
            int major = Integer.parseInt(versionStringArray[0]);
            int minor = Integer.parseInt(versionStringArray[1]);
            int micro = 0;
            if (versionStringArray.length > 3) {
                micro = Integer.parseInt(versionStringArray[2]) * 100 + Integer.parseInt(versionStringArray[3]);
            }
            return new d0(major, minor, micro);
        } catch (Throwable t) {
            if (isDebug) {
                Log.e(TAG, "VersionInfo failed", t);
            }
            return new d0(8, 0, 0);
        }
    }
}
