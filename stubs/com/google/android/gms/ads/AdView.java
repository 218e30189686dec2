// Stand-in for the Google Mobile Ads SDK (not served by a reachable registry): banner view; a load fills for a non-empty ad unit.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private boolean destroyed;
    /** The last request loaded. */
    public AdRequest request;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Size ignored; the SDK needs one before loadAd.
     */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Reports the result on the main looper to the listener set by then (error 3: no ad for an empty unit). */
    public void loadAd(AdRequest request) {
        this.request = request;
        // Unset unit: error 3 here; the SDK throws.
        final boolean filled = !TextUtils.isEmpty(adUnitId);
        handler.post(() -> {
            if (destroyed || adListener == null) {
                return;
            }
            if (filled) {
                adListener.k();
            } else {
                adListener.onAdFailedToLoad(3);
            }
        });
    }

    /** Destroys the view; a pending result is dropped. */
    public void a() {
        destroyed = true;
        removeAllViews();
    }
}
