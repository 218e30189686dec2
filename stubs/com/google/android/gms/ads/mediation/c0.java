// Stand-in for the Google Mobile Ads SDK (not served by a reachable registry): native ad mapper that a custom native event hands to AdMob.
package com.google.android.gms.ads.mediation;

import android.view.View;

import java.util.Map;

public class c0 {

    public boolean overrideClickHandling;
    public boolean overrideImpressionRecording;
    public boolean hasVideoContent;
    public View mediaView;
    /** The view being tracked, set by trackViews. */
    public View trackedView;

    public void setOverrideClickHandling(boolean overrideClickHandling) {
        this.overrideClickHandling = overrideClickHandling;
    }

    public void setOverrideImpressionRecording(boolean overrideImpressionRecording) {
        this.overrideImpressionRecording = overrideImpressionRecording;
    }

    public void setHasVideoContent(boolean hasVideoContent) {
        this.hasVideoContent = hasVideoContent;
    }

    public void setMediaView(View mediaView) {
        this.mediaView = mediaView;
    }

    public void handleClick(View view) {
    }

    public void recordImpression() {
    }

    public void trackViews(View rootView, Map<String, View> clickableAssetViews, Map<String, View> nonClickableAssetViews) {
        trackedView = rootView;
    }

    public void untrackView(View view) {
        if (trackedView == view) {
            trackedView = null;
        }
    }
}
