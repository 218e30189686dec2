/*
 * Wraps a TellalinNativeAd in a c0 subclass that TellalinCustomNative hands to its listener once
 * the ad is ready. The constructor sets the click, impression, video and media view settings from
 * the Tellalin ad. The overridden click and impression methods only log, while the two view
 * tracking methods call the superclass first and then log.
 */
package com.tellalin.wrapper.thirdparty.AdMob;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.Keep;

import com.google.android.gms.ads.mediation.c0;
import com.tellalin.sdk.pokktnativead.TellalinNativeAd;

import java.util.Map;

/**
 * This class maps the Tellalin Native Ad attributes to AdMob Native Ad.
 */

@Keep
public class TellalinCustomNativeMapper extends c0 {

    /**
     * Public and final so TellalinCustomNative.onDestroy can reach the ad and destroy it.
     */
    public final TellalinNativeAd tellalinNativeAd;
    public TellalinCustomNativeMapper(Context context, TellalinNativeAd tellalinNativeAd) {
        this.tellalinNativeAd = tellalinNativeAd;
        // The ad must be non-null: the calls below dereference it, and in adReady the resulting
        // exception is caught and reported as v(0).
        setOverrideClickHandling(true);
        // The flag is set true when the campaign has a media path (a video).
        setHasVideoContent(!TextUtils.isEmpty(this.tellalinNativeAd.getAdCampaign().getMediaPath(context)));
        setMediaView(tellalinNativeAd.getMediaView(context));
        setOverrideImpressionRecording(false);
    }
    @Override
    public void handleClick(View view) {
        // Only logs; the click is not forwarded to the Tellalin ad here.
        Log.d(TellalinCustomNative.TAG,"handleClick");
    }

    @Override
    public void recordImpression() {
        // Only logs; nothing is recorded with the Tellalin ad here.
        Log.d(TellalinCustomNative.TAG,"recordImpression");
    }

    @Override
    public void trackViews(View rootView, Map<String, View> clickableAssetViewMap, Map<String, View> nonClickableAssetViewMap) {
        super.trackViews(rootView, clickableAssetViewMap, nonClickableAssetViewMap);
        Log.d(TellalinCustomNative.TAG,"trackViews");
    }

    @Override
    public void untrackView(View view) {
        super.untrackView(view);
        Log.d(TellalinCustomNative.TAG,"untrackView");
    }
}
