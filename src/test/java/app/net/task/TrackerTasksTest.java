/*
 * Checks the reporting requests a fresh SdkFlow sends to the local server, and how SerialExecutor
 * retries a refused task. The first test follows one app launch through session, install,
 * categories, network events and a Nielsen tag on playback. It then starts a second SdkFlow to see
 * which reports repeat. The second test swaps SerialExecutor's pool by reflection for one that
 * refuses its first task.
 */
package app.net.task;

import android.os.Looper;

import com.tellalin.TellalinAds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.net.model.DeviceInfo;
import sdk.core.SdkFlow;
import sdk.core.common.SdkUtils;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrackerTasksTest {

    private SdkFlow app;
    private SdkFlow relaunch;

    @After
    public void tearDown() {
        // Both guards are needed because the executor test creates no SdkFlow at all.
        if (app != null)
            app.harness.stop();
        if (relaunch != null)
            relaunch.harness.stop();
    }

    /**
     * The network list starts the session, app-install (once per install), category and
     * network-event reports; playing a video sends its Nielsen tag.
     */
    @Test
    public void networkListAndVideoStartTheTrackerTasks() throws Exception {
        app = new SdkFlow();
        assertEquals("video cached true ", app.cache("video"));
        String device = DeviceInfo.getInstance(app.harness.app).getDeviceId();
        assertEquals("POST /api/track/session {\"app_id\":\"app1\",\"device_id\":\"" + device + "\",\"session\":{\"session_id\":\""
                + SdkUtils.getSessionId() + "\"", app.await("POST /api/track/session").split(",\"session_start")[0]);
        assertEquals("POST /api/track/app_install {\"app_id\":\"app1\",\"device_id\":\"" + device + "\"}",
                app.await("POST /api/track/app_install"));
        // the server maps the installed org.robolectric.default to "Tools"
        assertEquals("POST /api/track/categories_count {\"app_id\":\"app1\",\"device_id\":\"" + device + "\",\"categories\":{\"Tools\":1}}",
                app.await("POST /api/track/categories_count"));
        // the cache success is counted and sent by the 30 s timer
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SdkUtils.EVENT_INTERVAL_MS));
        assertEquals("POST /api/track/network_event {\"app_id\":\"app1\",\"events\":[{\"network_id\":\"1\",\"event\":\"cached\",\"count\":1}]}",
                app.await("POST /api/track/network_event"));

        TellalinAds.showAd("video", app.delegate, null);
        ActivityController<?> player = app.harness.launchAdActivity();
        // The ci and am values come from the played creative, and only this prefix is checked.
        assertTrue(app.await("GET /api/track/nielsen").startsWith("GET /api/track/nielsen?ci=cr-1001&am=3&at=view"));
        player.pause().stop().destroy();

        // the next launch of the app reports its session again but not the install
        assertTrue(app.harness.runUntil(() -> DeviceInfo.getInstance(app.harness.app).isAppInstallNotified(), 5000));
        relaunch = new SdkFlow();
        assertEquals("video cached true ", relaunch.cache("video"));
        assertNotEquals("", relaunch.await("POST /api/track/categories_count"));
        // Counts are per SdkFlow, so the 1 here is the relaunch's own session report.
        assertEquals(1, relaunch.count("POST /api/track/session"));
        assertEquals(0, relaunch.count("POST /api/track/app_install"));
    }

    /** A task the pool refuses goes back to the queue, and the next execute runs both in order. */
    @Test
    public void serialExecutorRunsARefusedTaskOnTheNextExecute() throws Exception {
        SerialExecutor serial = new SerialExecutor();
        List<String> ran = new ArrayList<>();
        boolean[] refuse = {true};
        // getField returns only public fields, so this lookup works because executor is public.
        Field pool = SerialExecutor.class.getField("executor");
        pool.setAccessible(true);
        // The replacement pool throws RejectedExecutionException once and then runs tasks inline
        // on the calling thread.
        pool.set(serial, (Executor) task -> {
            if (refuse[0]) {
                refuse[0] = false;
                throw new RejectedExecutionException("full");
            }
            task.run();
        });
        // first is refused and stays queued; the next execute runs it before second, which gives
        // the asserted order.
        serial.execute(() -> ran.add("first"));
        serial.execute(() -> ran.add("second"));
        assertEquals(Arrays.asList("first", "second"), ran);
    }
}
