package sdk.core;

import android.app.Activity;

import com.tellalin.TellalinAds;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import example.DeviceHarness;

import static org.junit.Assert.assertTrue;

/**
 * A publisher app under test: the stand-in ad server, the SDK configured with app1/key1 and a
 * delegate that records its calls as "screen method args".
 */
public class SdkFlow {

    public final DeviceHarness harness;
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    public final TellalinAds.TellalinAdDelegate delegate = new TellalinAds.TellalinAdDelegate() {
        // e is appended as given: an empty message yields "video cached true ", and null would
        // show as "null".
        public void adCachingResult(String s, boolean ok, double t, String e) { calls.add(s + " cached " + ok + " " + e); }
        // The error text is not recorded, only the success flag.
        public void adDisplayedResult(String s, boolean ok, String e) { calls.add(s + " displayed " + ok); }
        public void adClosed(String s, boolean g) { calls.add(s + " closed " + g); }
        public void adClicked(String s) { calls.add(s + " clicked"); }
        public void adGratified(String s, double r) { calls.add(s + " gratified " + r); }
    };

    public final Activity activity;

    public SdkFlow() throws Exception {
        harness = new DeviceHarness();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // app1/key1 must match the ids the networks request is checked against.
        TellalinAds.setTellalinConfig("app1", "key1", activity);
    }

    /** Caches the screen's ad through the facade and returns the delegate's answer. */
    public String cache(String screen) {
        // n is the index of the answer being awaited. Older entries are ignored, and so are any
        // extras after it.
        int n = calls.size();
        TellalinAds.cacheAd(screen, delegate);
        assertTrue("no adCachingResult for " + screen, harness.runUntil(() -> calls.size() > n, 20000));
        return calls.get(n);
    }

    /** Requests the server got that start with the prefix, e.g. "POST /api/track/session". */
    public long count(String prefix) {
        // Prefix match over a copy of the requests, so "GET /api/networks" also counts "GET
        // /api/networks?appId=...".
        return harness.server.requests().stream().filter(r -> r.startsWith(prefix)).count();
    }

    /** The first request that starts with the prefix, or "" if none comes within 10 s. */
    public String await(String prefix) {
        // The timeout result is ignored, which is what lets a missing request come back as "".
        harness.runUntil(() -> count(prefix) > 0, 10000);
        return harness.server.requests().stream().filter(r -> r.startsWith(prefix)).findFirst().orElse("");
    }
}
