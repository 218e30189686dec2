/*
 * Holds process-wide session state in static fields: a random session id, per-network counts of
 * mediation events, and a stored gratification total. trackEvent adds to the counts. sendEvents
 * moves them out under the class lock and posts them with a NetworkEventTask. initTimers repeats
 * that send on the main looper every EVENT_INTERVAL_MS. initReporting starts the one-time
 * app-install report and a category request chained into a category-count upload.
 */
package sdk.core.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.net.log.Logger;
import app.net.model.DeviceInfo;
import app.net.task.AppInstallTask;
import app.net.task.CategoryCountTask;
import app.net.task.CategoryRequestTask;
import app.net.task.NetworkEventTask;
import app.sdk.core.tracking.TrackingEvent;

/**
 * Session bookkeeping: the session id, the mediation events counted per network (sent every
 * EVENT_INTERVAL_MS to the "network_event_tracker"), the gratification total, and the one-time
 * reports (app install, installed-app categories).
 */
public class SdkUtils {

    /**
     * Thirty seconds, used both as the first delay and as the gap between sends.
     */
    public static final long EVENT_INTERVAL_MS = 30000;

    public static boolean initialized = false;
    public static UUID sessionId;
    public static Handler timer;
    /**
     * Network id mapped to counts per EventType. Guarded by the SdkUtils class lock, which both
     * the synchronized static methods and sendEvents take. Insertion order keeps networks in
     * first-seen order.
     */
    public static final Map<String, Map<EventType, Integer>> events = new LinkedHashMap<>();

    public static boolean isInitialized() {
        return initialized;
    }

    public static void initialize(Context context) {
        // Every call starts a new session id, replacing the previous one.
        sessionId = UUID.randomUUID();
        initialized = true;
        Logger.debug("session " + sessionId + " started");
    }

    public static UUID getSessionId() {
        return sessionId;
    }

    public static synchronized void trackEvent(Context context, String networkId, EventType type) {
        Map<EventType, Integer> counts = events.get(networkId);
        if (counts == null) {
            counts = new LinkedHashMap<>();
            events.put(networkId, counts);
        }
        Integer count = counts.get(type);
        // The first event of a type for a network stores 1, and each later one adds 1.
        counts.put(type, count == null ? 1 : count + 1);
    }

    public static synchronized void addGratification(Context context, float value) {
        // The read and the write happen under the class lock, so concurrent calls do not lose
        // additions. With 2.5 stored, adding 1.0 writes 3.5. apply writes to disk in the
        // background.
        DeviceInfo.getInstance(context).prefs.edit().putFloat("gratification_total", getGratificationTotal(context) + value).apply();
    }

    public static float getGratificationTotal(Context context) {
        // Returns 0 until a value has been stored.
        return DeviceInfo.getInstance(context).prefs.getFloat("gratification_total", 0);
    }

    /**
     * Sends the events counted so far.
     */
    public static void initEvents(Context context) {
        sendEvents(context.getApplicationContext());
    }

    /**
     * Reports the app install once, and the counts of installed apps per category.
     */
    public static void initReporting(final Context context) {
        // The install report is started only while DeviceInfo says it has not been notified.
        if (!DeviceInfo.getInstance(context).isAppInstallNotified())
            new AppInstallTask(context.getApplicationContext()).execute();

        new CategoryRequestTask(context.getApplicationContext(), new CategoryRequestTask.CategoryResultListener() {
            @Override
            public void onSuccess(String categories) {
                // The count upload starts only after the category request succeeds and receives
                // its result; a failed request only logs.
                new CategoryCountTask(context.getApplicationContext(), categories, new CategoryCountTask.CountResultListener() {
                    @Override
                    public void onSuccess(Void result) {
                        Logger.debug("category counts sent");
                    }

                    @Override
                    public void onFailure(String error) {
                        Logger.info(error);
                    }
                }).execute();
            }

            @Override
            public void onFailure(String error) {
                Logger.info("no category counts: " + error);
            }
        }).execute();
    }

    /**
     * Sends the counted events every EVENT_INTERVAL_MS from the main looper.
     */
    public static void initTimers(Context context) {
        // A second call is a no-op, so only one repeating send chain exists.
        if (timer != null)
            return;
        // The application context is kept so the repeating task does not hold on to the caller's
        // Activity.
        final Context appContext = context.getApplicationContext();
        timer = new Handler(Looper.getMainLooper());
        timer.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendEvents(appContext);
                // Reposts itself after each send, so sends happen at 30 s, 60 s, 90 s and so on
                // for the life of the process.
                timer.postDelayed(this, EVENT_INTERVAL_MS);
            }
        }, EVENT_INTERVAL_MS);
    }

    public static void sendEvents(Context context) {
        List<TrackingEvent> list = new ArrayList<>();
        // Copies and clears the counts under the lock, so events tracked while the request runs go
        // into the next batch. A failed send only logs, and the cleared counts are not restored.
        synchronized (SdkUtils.class) {
            for (Map.Entry<String, Map<EventType, Integer>> network : events.entrySet())
                for (Map.Entry<EventType, Integer> count : network.getValue().entrySet())
                    list.add(new TrackingEvent(network.getKey(), count.getKey().getValue(), count.getValue()));
            events.clear();
        }
        // Nothing is sent when no events were counted since the last send.
        if (list.isEmpty())
            return;
        new NetworkEventTask(context, list, new NetworkEventTask.NetworkResultDelegate() {
            @Override
            public void onSuccess(Void result) {
                Logger.debug("network events sent");
            }

            @Override
            public void onFailure(String error) {
                Logger.info(error);
            }
        }).execute();
    }
}
