package app.net.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.List;

import app.ads.core.config.Campaign;
import app.net.log.Logger;
import app.net.model.DeviceInfo;
import app.net.task.SendTrackerTask;
import app.net.task.TaskThreadPool;
import sdk.core.AdManager;
import sdk.core.ads.data.model.AdCampaign;
import sdk.core.ads.event.VideoEvent;
import sdk.core.ads.util.DeviceUtils;
import sdk.core.ads.util.HttpClient;
import sdk.core.model.CompanionAd;
import sdk.core.tracking.TrackingUrl;

/**
 * String checks, the SDK's small precondition checks, and small helpers of the ad views:
 * permissions, background work, dp sizes, failure reports and the advertising-id lookup done
 * before the first network request.
 */
public class StringUtils {

    public static boolean isNotEmpty(String value) {
        // Whitespace-only counts as empty, so "  " is not a usable value.
        return value != null && value.trim().length() > 0;
    }

    public static boolean hasError(String error) {
        return isNotEmpty(error);
    }

    public static boolean isConnected(Context context) {
        // A missing ConnectivityManager counts as offline.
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
        // Trackers are keyed by event.getKey(), and an empty list counts as none.
        List<TrackingUrl> urls = campaign.getTrackingUrls().get(event.getKey());
        return urls != null && !urls.isEmpty();
    }

    /**
     * Same test as isNotEmpty; isSet, isValid and isValidResponse all use it.
     */
    public static boolean isNotBlank(String value) {
        return value != null && value.trim().length() > 0;
    }

    public static boolean isSet(String value) {
        return isNotBlank(value);
    }

    public static boolean isValid(String value) {
        return isNotBlank(value);
    }

    public static boolean isValidResponse(String response) {
        return isNotBlank(response);
    }

    /**
     * Whether the permission is granted; if not and request is true, an activity asks for it.
     */
    public static boolean hasPermission(Context context, String permission, boolean request) {
        boolean granted = DeviceUtils.hasPermission(context, permission);
        // A request needs API 23 and an Activity. The returned value is the state before asking,
        // so a grant arrives later through the activity's permission callback.
        if (!granted && request && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context instanceof Activity)
            ((Activity) context).requestPermissions(new String[]{permission}, 0);
        return granted;
    }

    public static void runInBackground(Runnable runnable) {
        TaskThreadPool.getInstance().execute(runnable);
    }

    /**
     * Reports a video that failed to play to the "failed_tracker" provider, with the impression id
     * as the tracking params. Blocking: call it off the main thread.
     */
    public static void sendFailureEvent(Context context, AdCampaign campaign, String impressionId, Campaign networkInfo) {
        // The campaign must not be null, while networkInfo may be.
        Logger.info("reporting failed video of " + (networkInfo != null ? networkInfo.getName() : "") + ": " + campaign.getVideoUrl());
        new SendTrackerTask(context, campaign.getVideoUrl(), impressionId).sendFailedTracker(campaign.getVideoUrl());
    }

    /**
     * Native ads (the app shows their cached media) come only from the house network, so its
     * cached files are kept when a player closes.
     */
    public static boolean isNativeAd(AdCampaign campaign, Campaign networkInfo) {
        // A null networkInfo counts as not native.
        return networkInfo != null && networkInfo.isHouseNetwork();
    }

    public static int toPx(Context context, int dp) {
        // Rounded to the nearest pixel, e.g. 10 dp at density 2.75 gives 28 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * A companion without a click URL opens its own page; one with a click URL is opened by the
     * card's click handling.
     */
    public static void openAction(Context context, CompanionAd companion) {
        // Only URLs that HttpClient.isHttpUrl accepts are opened, and they are trimmed first.
        if (!StringUtils.isNotEmpty(companion.getClickUrl()) && HttpClient.isHttpUrl(companion.getUrl())) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(companion.getUrl().trim()));
            // Needed so a non-Activity context can start the viewer.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Reads the advertising id (Google Play services, when the app has it) in background, then
     * calls onReady on the main thread.
     */
    public static void prepare(final Context context, final AdManager.ReadyCallback callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reflection lets the SDK run without Play services on the classpath;
                    // ClassNotFoundException then means they are absent.
                    Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
                    Object info = client.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
                    Method getId = info.getClass().getMethod("getId");
                    Method isLimited = info.getClass().getMethod("isLimitAdTrackingEnabled");
                    // This call blocks, which is why it runs on the background pool.
                    DeviceInfo.getInstance(context).setAdvertisingId((String) getId.invoke(info), (Boolean) isLimited.invoke(info));
                } catch (ClassNotFoundException e) {
                    Logger.debug("Google Play services not available, no advertising id");
                } catch (Throwable t) {
                    Logger.error("could not read the advertising id", t);
                }
                // Posted whether or not the id was read, so onReady is always called, on the main
                // thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onReady();
                    }
                });
            }
        });
    }
}
