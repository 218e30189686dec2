package sdk.core.permission;

import sdk.core.AdManager;
import app.net.log.Logger;
import app.net.task.IgaAnalyticsTask;
import app.net.task.ResultCallback;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.tellalin.TellalinAds;
import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.adnetworks.AdFormat;
import com.tellalin.sdk.adnetworks.AdNetwork;

import java.util.List;

/**
 * Runtime permission requests for the app, and in-game ad contents.
 */
public class PermissionHandler {

    /**
     * Asks through the context when it is an Activity, else through the activity given to
     * setTellalinConfig; the result comes back to the app's activity.
     */
    public void request(Context context, int requestCode, String permission) {
        // A context that is not an Activity cannot show the permission dialog, so the SDK's stored
        // activity stands in, and the grant result reaches that activity's
        // onRequestPermissionsResult rather than the caller.
        Activity activity = context instanceof Activity ? (Activity) context : TellalinAds.getActivity();
        // With neither activity, the request is dropped with a warning and no result ever arrives.
        if (activity == null) {
            Logger.warn("no activity to request " + permission);
            return;
        }
        // Activity.requestPermissions exists from API 23.
        activity.requestPermissions(new String[]{permission}, requestCode);
    }

    /**
     * Fetches the screen's in-game ad HTML from the first network that serves IGA, then reports
     * it through AdManager and sends the IGA analytics.
     */
    public void loadIgaContents(final Context context, List<AdNetwork> networks, final String screenId) {
        // Networks filter on this config in supports(): IGA format, neither rewarded nor full
        // screen.
        final AdConfig config = new AdConfig(screenId);
        config.adFormat = AdFormat.IGA;
        config.isRewarded = false;
        config.isFullScreen = false;

        // Only the first supporting network is asked; if it fails, that failure is reported and
        // the next network is not tried.
        for (AdNetwork network : networks) {
            if (!network.supports(config))
                continue;

            // elapsedRealtime is monotonic, so the measured load time is unaffected by wall-clock
            // changes.
            final long start = SystemClock.elapsedRealtime();
            network.loadIgaContents(context, config, new ResultCallback<String, String>() {
                @Override
                public void onSuccess(String html) {
                    AdManager.getInstance().notifyIgaAssetsReady(config, html);
                    // Analytics go out only on success, with the load time in milliseconds.
                    new IgaAnalyticsTask(context, screenId, SystemClock.elapsedRealtime() - start, null).execute();
                }

                @Override
                public void onFailure(String error) {
                    AdManager.getInstance().notifyIgaAssetsFailed(config, error);
                }
            });
            // Returning here makes exactly one network load and keeps the failure below from also
            // being reported.
            return;
        }
        // Reached with an empty list, or when no network supports the IGA config.
        AdManager.getInstance().notifyIgaAssetsFailed(config, "no ad network serves in-game ads");
    }
}
