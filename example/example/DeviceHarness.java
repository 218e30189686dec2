package example;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tellalin.sdk.TellalinAdActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
    /**
     * Remembers the last page handed to each WebView. Weak keys keep views no longer in use from
     * being held.
     */
    private final Map<WebView, Object> loadedPages = new WeakHashMap<>();

    public DeviceHarness() throws Exception {
        // Runs before the server starts and before any activity touches the SDK, so no instance
        // left from an earlier run in the sandbox is reused.
        resetSdk();
        server = AdServer.start();
        // Set before any activity configures the SDK, so every request goes to this server.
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
        // The deadline is wall-clock time, while each pass advances the looper by 100 ms. A 300 ms
        // wait of up to 30 passes can run up to 3 s of scheduled work.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // Gives real time to work done off the main thread. An interrupt ends the wait as
                // a time-out does.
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
        // This consumes the started intent, unlike peekNextStartedActivity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        return Robolectric.buildActivity(TellalinAdActivity.class, intent).setup();
    }

    /**
     * The device's web engine: each WebView under root that was given a page since the last call
     * finishes loading it, and its WebViewClient hears so (Robolectric loads no pages itself).
     */
    public void loadPages(View root) {
        if (root instanceof WebView) {
            WebView webView = (WebView) root;
            ShadowWebView shadow = shadowOf(webView);
            // A page given as data is preferred over a URL.
            Object page = shadow.getLastLoadDataWithBaseURL() != null ? shadow.getLastLoadDataWithBaseURL() : shadow.getLastLoadedUrl();
            // put returns the previous page, and the comparison is by identity. The client hears
            // of each newly handed page once, not on every pass.
            if (page != null && loadedPages.put(webView, page) != page && shadow.getWebViewClient() != null) {
                // Data-only loads are reported as about:blank.
                String url = shadow.getLastLoadedUrl() != null ? shadow.getLastLoadedUrl() : "about:blank";
                shadow.getWebViewClient().onPageStarted(webView, url, null);
                shadow.getWebViewClient().onPageFinished(webView, url);
            }
        } else if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                loadPages(group.getChildAt(i));
            }
        }
    }

    /**
     * A tap on a link in the page: the WebView offers the URL to its client, as a device does.
     */
    public void tapLink(WebView webView, String url) {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The WebView loads the URL itself only when there is no client or the client declines it.
        if (client == null || !client.shouldOverrideUrlLoading(webView, url)) {
            webView.loadUrl(url);
        }
    }

    /**
     * A tap on the page's control with this label whose onclick calls an object the app gave the
     * page, e.g. {@code <button onclick="Android.closeInterstitial()">Close</button>}: the device's
     * web engine makes that call. False if the page has no such control.
     */
    public boolean tapPageControl(WebView webView, String label) {
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView).getLastLoadDataWithBaseURL();
        // For <button onclick="Android.closeInterstitial()">Close</button>, group 1 is Android and
        // group 2 is closeInterstitial. Only the first match is used, and only no-argument calls
        // match. The label is quoted, so its characters match literally.
        Matcher control = Pattern.compile("onclick=\"(\\w+)\\.(\\w+)\\(\\)\"[^>]*>\\s*" + Pattern.quote(label) + "\\s*<")
                .matcher(page != null ? page.data : "");
        Object bridge = control.find() ? shadowOf(webView).getJavascriptInterface(control.group(1)) : null;
        if (bridge == null) {
            return false;
        }
        try {
            // getMethod finds public methods only. Reflection failures are rethrown as
            // IllegalStateException.
            bridge.getClass().getMethod(control.group(2)).invoke(bridge);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    public void stop() {
        server.stop();
        ApiEndpoints.CUSTOM_BASE_URL = "";
    }

    /**
     * Statics outlive a test in Robolectric's sandbox: start each run with a fresh SDK.
     */
    private static void resetSdk() throws Exception {
        // Each listed class must declare a static field named "instance". Otherwise
        // getDeclaredField throws and the harness is not built.
        for (Class<?> type : new Class<?>[]{AdManager.class, ProviderRegistry.class, DeviceInfo.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        SdkUtils.initialized = false;
        if (SdkUtils.timer != null) // an earlier run's event timer: the new run starts its own
            SdkUtils.timer.removeCallbacksAndMessages(null);
        SdkUtils.timer = null;
        // Drops events queued by an earlier run.
        SdkUtils.events.clear();
    }
}
