/*
 * Keeps app-session stats in static fields and the device's SharedPreferences. start stamps
 * sessionStart in memory, launch counts launches, and end saves sessionStart as
 * "last_session_start" so the next session's report carries it. getSessionDetails reads all of
 * this into the JSON that session sends with SessionDetailsTask. config fetches the OMID script
 * until one fetch succeeds and then starts Open Measurement. Calling session before start reports
 * a session_start of 0.
 */
package sdk.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import app.ads.moat.MoatTrackerHolder;
import app.net.log.Logger;
import app.net.model.DeviceInfo;
import app.net.task.HttpResponse;
import app.net.task.SessionDetailsTask;
import app.net.util.ApiEndpoints;
import app.net.util.MacroUtils;
import sdk.core.ads.util.DeviceUtils;
import sdk.core.ads.util.HttpClient;
import app.net.util.StringUtils;
import sdk.core.common.SdkUtils;

/**
 * App-session analytics, run once the network list is loaded: start and launch record the session,
 * config loads the OMID service script (media/omsdk.js) and starts Open Measurement, session sends
 * the session details to the "session_tracker", end keeps the session start for the next report.
 */
public class AnalyticsTracker {

    /**
     * Stays empty until a fetch succeeds; once it holds a valid value, later config calls return
     * at once.
     */
    public static String omidJsServiceContent = "";

    public static long sessionStart;

    public static void start(Context context) {
        sessionStart = System.currentTimeMillis();
    }

    public static void launch(Context context) {
        SharedPreferences prefs = DeviceInfo.getInstance(context).prefs;
        // Read, add one, write back: the first launch stores 1.
        prefs.edit().putInt("launch_count", prefs.getInt("launch_count", 0) + 1).apply();
    }

    public static void config(final Context context) {
        if (StringUtils.isValid(omidJsServiceContent))
            return;
        StringUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // On a failed response, an invalid body or an exception the field stays empty,
                    // so the next config call tries again.
                    HttpResponse response = HttpClient.execute(ApiEndpoints.API_PREFIX + "media/omsdk.js", context);
                    if (response.success && StringUtils.isValid(response.body)) {
                        omidJsServiceContent = response.body;
                        // Open Measurement starts only after the script is stored.
                        MoatTrackerHolder.getInstance().initOpenMeasurement(context);
                        return;
                    }
                } catch (Exception e) {
                    Logger.debug(e.toString());
                }
                Logger.info("OMID service script not available, Open Measurement stays off");
            }
        });
    }

    public static void session(Context context) {
        // The application context is passed so the task holds no activity.
        new SessionDetailsTask(context.getApplicationContext(), getSessionDetails(context), null).execute();
    }

    public static void end(Context context) {
        // Each call overwrites the last value; if start never ran this stores 0.
        DeviceInfo.getInstance(context).prefs.edit().putLong("last_session_start", sessionStart).apply();
    }

    public static JSONObject getSessionDetails(Context context) {
        SharedPreferences prefs = DeviceInfo.getInstance(context).prefs;
        JSONObject details = new JSONObject();
        // Should a put throw, the caught exception leaves the object with only the keys added
        // before it.
        try {
            details.put("session_id", String.valueOf(SdkUtils.getSessionId()));
            details.put("session_start", sessionStart);
            // This is 0 until some session has called end.
            details.put("last_session_start", prefs.getLong("last_session_start", 0));
            details.put("launch_count", prefs.getInt("launch_count", 0));
            details.put("gratification_total", SdkUtils.getGratificationTotal(context));
            details.put("device_type", DeviceUtils.getDeviceType(context));
            details.put("os_version", DeviceUtils.getOsVersion());
            details.put("sdk_version", MacroUtils.SDK_VERSION);
            details.put("package", context.getPackageName());
        } catch (Exception e) {
            Logger.error("session details failed", e);
        }
        return details;
    }
}
