/*
 * Gives each test its own copy of the served ad data, a DeviceHarness built against that copy and
 * a configured SDK, then drives ads through the facade while the delegate appends one line per
 * callback to calls. startSdk runs before every test. It copies the data tree, writes the
 * extraData pairs into the copy, and hands the folder to the harness through a system property
 * that is cleared once the harness exists. Tests step the SDK with show, waitFor and pageFinished
 * and check what the server received with hits; stopServer stops the harness and deletes the copy.
 */
package ad.card;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tellalin.TellalinAds;
import com.tellalin.sdk.TellalinAdActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import example.DeviceHarness;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server (on a copy of its data with the files extraData() adds), configures
 * the SDK and shows ads through the facade, recording every delegate call.
 */
public abstract class AdDisplayTestBase {

    protected DeviceHarness harness;
    private Path data;
    protected ActivityController<TellalinAdActivity> controller;
    /**
     * Callbacks may arrive while waitFor is polling contains(), so a copy-on-write list is used.
     * Each entry is the screen name plus an event, e.g. "video cached true".
     */
    protected final List<String> calls = new CopyOnWriteArrayList<>();
    protected final TellalinAds.TellalinAdDelegate delegate = new TellalinAds.TellalinAdDelegate() {
        public void adCachingResult(String s, boolean ok, double t, String e) { calls.add(s + " cached " + ok); }
        public void adDisplayedResult(String s, boolean ok, String e) { calls.add(s + " displayed " + ok); }
        public void adClosed(String s, boolean g) { calls.add(s + " closed " + g); }
        public void adClicked(String s) { calls.add(s + " clicked"); }
        public void adGratified(String s, double r) { calls.add(s + " gratified " + r); }
    };

    /** Pairs of (path in the data folder, content) to add to the served data */
    protected String[] extraData() throws Exception {
        // The default adds no files. An override must return an even number of entries, because
        // startSdk reads them as (path, content) pairs.
        return new String[0];
    }

    @Before
    public void startSdk() throws Exception {
        // This is called before the copy exists, so an override can still read the original files
        // with read().
        String[] extra = extraData();
        data = Files.createTempDirectory("adserver-data");
        Path source = Paths.get("stubs/adserver/data");
        try (java.util.stream.Stream<Path> files = Files.walk(source)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                // The relative path is resolved as a string so the result sits in the temporary
                // directory. Walk order lists a directory before its contents, so each file's
                // parent already exists when the file is copied.
                Path target = data.resolve(source.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(target); else Files.copy(p, target);
            }
        }
        for (int i = 0; i < extra.length; i += 2) {
            // These files are written after the copy, so an extra file that has the name of an
            // existing file replaces it.
            Files.write(data.resolve(extra[i]), extra[i + 1].getBytes("UTF-8"));
        }
        // The harness picks up the data folder from this property while it is being constructed.
        System.setProperty("adserver.data", data.toString());
        try {
            harness = new DeviceHarness();
        } finally {
            // Clearing the property in finally keeps it out of later tests, even when construction
            // throws.
            System.clearProperty("adserver.data");
        }
        TellalinAds.setTellalinConfig("app1", "key1", Robolectric.buildActivity(Activity.class).setup().get());
    }

    @After
    public void stopServer() throws Exception {
        harness.stop();
        try (java.util.stream.Stream<Path> files = Files.walk(data)) {
            // Reverse order visits children before their directory, so each directory is already
            // empty when it is deleted.
            files.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }

    protected static String read(String dataPath) throws Exception {
        // This reads the original data folder, not the per-test copy, so files added by extraData
        // are not visible here.
        return new String(Files.readAllBytes(new File("stubs/adserver/data", dataPath).toPath()), "UTF-8");
    }

    /** Cache and show the screen's ad through the facade; the activity the SDK started */
    protected TellalinAdActivity show(String screen) {
        TellalinAds.cacheAd(screen, delegate);
        // The ad is shown only after caching reported success. A failed cache fails this wait
        // instead.
        waitFor(() -> calls.contains(screen + " cached true"));
        TellalinAds.showAd(screen, delegate, null);
        // The condition both polls and stores the controller of the launched activity, so tests
        // can later send that activity new intents through it.
        waitFor(() -> (controller = harness.launchAdActivity()) != null);
        return controller.get();
    }

    protected void waitFor(BooleanSupplier condition) {
        // A condition that still fails after 15000 ms fails the test here instead of hanging it.
        assertTrue(harness.runUntil(condition, 15000));
    }

    /** Hits of the stand-in server's tracker path (track/...) */
    protected long hits(String tracker) {
        // Matching is by substring after /api/track/. A name that is a prefix of a longer tracker
        // name therefore counts both, which is why tests pass forms like "start?" or
        // "close?c=1004".
        return harness.server.requests().stream().filter(r -> r.contains("/api/track/" + tracker)).count();
    }

    /** Robolectric loads no pages: tell the web view's client its page has finished */
    protected void pageFinished(WebView view) {
        // The client may not be set yet when the view already exists; calling onPageFinished
        // before it is set would hit null.
        waitFor(() -> shadowOf(view).getWebViewClient() != null);
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageFinished(view, "about:blank");
    }
}
