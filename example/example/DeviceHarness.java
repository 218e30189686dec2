package example;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.tellalin.sdk.TellalinAdActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import adserver.AdServer;
import app.net.model.DeviceInfo;
import app.net.util.ApiEndpoints;
import sdk.core.AdManager;
import sdk.core.ProviderRegistry;
import sdk.core.common.SdkUtils;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the device's part for a run under Robolectric: starts the stand-in ad server, points the
 * SDK's base-URL setting at it, grants the permissions a device would, drives the main looper and
 * launches the ad activity that the SDK asked the system to start.
 */
public final class DeviceHarness {

    /** Length the device's media player reports for every video. */
    public static final int VIDEO_MS = 4000;

    public final AdServer server;
    public final Application app;

    public DeviceHarness() throws Exception {
        resetSdk();
        server = AdServer.start();
        ApiEndpoints.CUSTOM_BASE_URL = server.baseUrl();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // The device's media player knows each video's length once it has the file.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(VIDEO_MS, 0));
    }

    /**
     * Runs the main looper, advancing its clock, until the condition holds; false on time-out.
     */
    public boolean runUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * The next activity the SDK started, launched as the system would; null if none.
     */
    public ActivityController<TellalinAdActivity> launchAdActivity() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        return Robolectric.buildActivity(TellalinAdActivity.class, intent).setup();
    }

    public void stop() {
        server.stop();
        ApiEndpoints.CUSTOM_BASE_URL = "";
    }

    /**
     * Statics outlive a test in Robolectric's sandbox: start each run with a fresh SDK.
     */
    private static void resetSdk() throws Exception {
        for (Class<?> type : new Class<?>[]{AdManager.class, ProviderRegistry.class, DeviceInfo.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        SdkUtils.initialized = false;
    }
}
