/*
 * Keeps one lazily created MoatTracker shared across the process. initTracker builds it on first
 * use and builds a fresh one whenever the current tracker did not finish initializing. getTracker
 * returns null until initTracker has run. initOpenMeasurement separately hands the application
 * context to OmManager.
 */
package app.ads.moat;

import sdk.core.ads.data.model.AdCampaign;
import app.ads.omid.OmManager;

import android.content.Context;

public class MoatTrackerHolder {

    public static MoatTrackerHolder instance;
    public MoatTracker tracker;

    /**
     * Synchronized so that threads racing on the first call still end up with a single holder.
     */
    public static synchronized MoatTrackerHolder getInstance() {
        if (instance == null) {
            instance = new MoatTrackerHolder();
        }
        return instance;
    }

    public MoatTracker getTracker() {
        return tracker;
    }

    /**
     * An initialized tracker is kept as is, and the new campaign is ignored. An uninitialized one
     * is discarded and rebuilt, so a later campaign with a partner ID can still bring tracking up.
     */
    public void initTracker(AdCampaign campaign) {
        if (tracker == null) {
            tracker = new MoatTracker(campaign);
        } else if (!tracker.initialized) {
            tracker = new MoatTracker(campaign);
        }

    }

    public void initOpenMeasurement(Context context) {
        OmManager.getInstance().initializeOM(context.getApplicationContext(), "SamplePartner", "8.0.0");
    }
}
