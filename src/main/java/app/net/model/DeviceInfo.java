package app.net.model;

import android.content.Context;
import android.content.SharedPreferences;

import app.net.util.ApiEndpoints;

/**
 * Device details and SDK settings, persisted in the SharedPreferences "tellalin_device".
 * ConfigLoader stores the device details, ConfigStore the default settings.
 */
public class DeviceInfo {

    public static final String PREFS = "tellalin_device";

    public static final int DEFAULT_TIMEOUT_MS = 10000;

    public static DeviceInfo instance;

    public final SharedPreferences prefs;

    public DeviceInfo(Context context) {
        // The application context is used, so the instance never holds on to an Activity.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * This creates one shared instance on first use. Contexts passed later are ignored, and new
     * DeviceInfo reads the same preferences file.
     */
    public static synchronized DeviceInfo getInstance(Context context) {
        if (instance == null)
            instance = new DeviceInfo(context);
        return instance;
    }

    public static DeviceInfo from(Context context) {
        return getInstance(context);
    }

    public String getDeviceId() {
        return prefs.getString("device_id", "");
    }

    /**
     * The advertising id, or the device id where there is none (no Google Play services).
     */
    public String getAdvertisingId() {
        // The device id is read on every call as the fallback. This is "" when neither id is
        // stored.
        return prefs.getString("advertising_id", getDeviceId());
    }

    public boolean isLimitAdTrackingEnabled() {
        return prefs.getBoolean("limit_ad_tracking", false);
    }

    public void setAdvertisingId(String advertisingId, boolean limitAdTracking) {
        // apply writes to disk in the background, but reads in this process see both values at
        // once.
        prefs.edit().putString("advertising_id", advertisingId).putBoolean("limit_ad_tracking", limitAdTracking).apply();
    }

    /**
     * -1 no connection, 1 wifi, 0 any other network.
     */
    public int getConnectionType() {
        // Unset reads as 0, the same as "any other network".
        return prefs.getInt("connection_type", 0);
    }

    public int getTimeoutMs() {
        // Unset gives 10000 ms, which is 10 seconds.
        return prefs.getInt("timeout_ms", DEFAULT_TIMEOUT_MS);
    }

    /**
     * 1 shows the mute button, 0 leaves it to the view config, -1 hides it.
     */
    public int getVolumeState() {
        return prefs.getInt("volume_state", 0);
    }

    public String getFeedbackUrl() {
        return ApiEndpoints.resolve(prefs.getString("feedback_url", ""));
    }

    /**
     * 1 shows the feedback button, 0 leaves it to the view config, other values hide it.
     */
    public int getFeedbackPreference() {
        // Unset reads as 0, leaving the choice to the view config.
        return prefs.getInt("feedback_preference", 0);
    }

    public boolean isAppInstallNotified() {
        return prefs.getBoolean("app_install_notified", false);
    }

    public void setAppInstallNotified(boolean notified) {
        prefs.edit().putBoolean("app_install_notified", notified).apply();
    }

    /**
     * Whether the device-activity reporter runs.
     */
    public boolean isEnabled() {
        // This defaults to true, so the reporter runs until the setting turns it off.
        return prefs.getBoolean("reporting_enabled", true);
    }

    // The texts below are empty unless the settings hold one; the views then fall back to the
    // view config and their own defaults ("##" stands for the seconds).

    public String getSkipMessage() {
        return prefs.getString("skip_message", "");
    }

    public String getSkipTimerMessage() {
        return prefs.getString("skip_timer_message", "");
    }

    public String getIncentiveMessage() {
        return prefs.getString("incentive_message", "");
    }

    public String getIdleText() {
        return prefs.getString("idle_text", "");
    }

    public String getBrandingText() {
        return prefs.getString("branding_text", "");
    }

    public String getSkipConfirmMessage() {
        return prefs.getString("skip_confirm_message", "");
    }

    public String getSkipConfirmYesLabel() {
        return prefs.getString("skip_confirm_yes", "");
    }

    public String getSkipConfirmNoLabel() {
        return prefs.getString("skip_confirm_no", "");
    }
}
