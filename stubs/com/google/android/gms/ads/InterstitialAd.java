// Stand-in for the Google Mobile Ads SDK (not served by a reachable registry): interstitial ad; a load fills for a non-empty ad unit; a shown ad is closed by the user.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class InterstitialAd {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;
    /** The last request loaded. */
    public AdRequest request;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Reports the result on the main looper to the listener set by then (error 3: no ad for an empty unit). */
    public void loadAd(AdRequest request) {
        this.request = request;
        // An unset unit gives error 3 here; the SDK throws on loadAd instead.
        final boolean filled = !TextUtils.isEmpty(adUnitId);
        handler.post(() -> {
            loaded = filled;
            if (adListener == null) {
                return;
            }
            if (filled) {
                adListener.k();
            } else {
                adListener.onAdFailedToLoad(3);
            }
        });
    }

    /** Whether an ad is loaded and not yet shown. */
    public boolean b() {
        return loaded;
    }

    /** Opens the ad; the user then closes it, reported on the main looper. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (adListener != null) {
            adListener.l();
            handler.post(adListener::f);
        }
    }
}
