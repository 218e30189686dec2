// Stand-in for the Google Mobile Ads SDK (not served by a reachable registry): interstitial ad; a load fills for a non-empty ad unit, close() is the user closing it.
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
    private boolean showing;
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

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        showing = true;
        if (adListener != null) {
            adListener.l();
        }
    }

    /** Stand-in only: the user closes the shown ad. */
    public void close() {
        if (!showing) {
            return;
        }
        showing = false;
        if (adListener != null) {
            adListener.f();
        }
    }
}
