// Stand-in for the Google Mobile Ads SDK (not served by a reachable registry): rewarded video ad; reward(...) and close() are the user finishing and closing it.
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
    private boolean showing;
    /** The last request loaded. */
    public AdRequest request;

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

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        showing = true;
        if (listener != null) {
            listener.U0();
            listener.u0();
        }
    }

    /** Stand-in only: the video plays to its end and earns the reward. */
    public void reward(final String type, final int amount) {
        if (!showing || listener == null) {
            return;
        }
        listener.onRewardedVideoCompleted();
        listener.onRewarded(new RewardItem() {
            @Override
            public String getType() {
                return type;
            }

            @Override
            public int s() {
                return amount;
            }
        });
    }

    /** Stand-in only: the user closes the shown ad. */
    public void close() {
        if (!showing) {
            return;
        }
        showing = false;
        if (listener != null) {
            listener.T0();
        }
    }
}
