// Stand-in for the Google Mobile Ads SDK (not served by a reachable registry): rewarded video ad; a shown video is watched to its end, rewarded and closed by the user.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded;
    /** The last request loaded. */
    public AdRequest request;
    /** The reward amount a video watched to its end earns. */
    public int rewardAmount = 5;

    public RewardedVideoAd(Context context) {
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /** Reports the result on the main looper to the listener set by then (error 3: no ad for an empty unit). */
    public void loadAd(String adUnitId, AdRequest request) {
        this.request = request;
        final boolean filled = !TextUtils.isEmpty(adUnitId);
        handler.post(() -> {
            loaded = filled;
            if (listener == null) {
                return;
            }
            if (filled) {
                listener.a1();
            } else {
                listener.onRewardedVideoAdFailedToLoad(3);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Opens and starts the video; the user then watches it to its end and closes it, reported on the main looper. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        final RewardedVideoAdListener shown = listener;
        if (shown == null) {
            return;
        }
        shown.U0();
        shown.u0();
        handler.post(() -> {
            shown.onRewardedVideoCompleted();
            shown.onRewarded(() -> rewardAmount);
            shown.T0();
        });
    }
}
