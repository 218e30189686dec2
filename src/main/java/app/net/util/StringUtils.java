package app.net.util;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;

import sdk.core.AdManager;
import sdk.core.ads.data.model.AdCampaign;
import sdk.core.ads.event.VideoEvent;
import sdk.core.ads.util.DeviceUtils;
import sdk.core.tracking.TrackingUrl;

/**
 * String checks and the SDK's small precondition checks.
 */
public class StringUtils {

    public static boolean isNotEmpty(String value) {
        return value != null && value.trim().length() > 0;
    }

    public static boolean hasError(String error) {
        return isNotEmpty(error);
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null)
            return false;
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * INTERNET and ACCESS_NETWORK_STATE must both be granted.
     */
    public static boolean hasPermission(Context context) {
        return DeviceUtils.hasPermission(context, Manifest.permission.INTERNET)
                && DeviceUtils.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    public static boolean isAppDetailValid() {
        return isNotEmpty(AdManager.getInstance().getAppId()) && isNotEmpty(AdManager.getInstance().getAppKey());
    }

    /**
     * True when the campaign has at least one tracker URL for the event.
     */
    public static boolean hasTracker(VideoEvent event, AdCampaign campaign) {
        if (event == null || campaign == null || campaign.getTrackingUrls() == null)
            return false;
        List<TrackingUrl> urls = campaign.getTrackingUrls().get(event.getKey());
        return urls != null && !urls.isEmpty();
    }
}
