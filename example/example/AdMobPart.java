/*
 * Drives each mediation adapter the way the AdMob SDK would under Robolectric, and records every
 * listener call it gets. run picks one request method by screen, and each method makes a request,
 * then has the harness spin the main looper until the flow settles. Listener methods append labels
 * to the shared calls list through print, and got and every wait condition read that same list.
 * Adapters that load a full-screen ad show it and hand control to ExampleRun.watchAd until a
 * closed() label appears. A failed attempt is repeated once.
 */
package example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.NativeMediationAdRequest;
import com.google.android.gms.ads.mediation.c0;
import com.google.android.gms.ads.mediation.e_2;
import com.google.android.gms.ads.mediation.t;
import com.google.android.gms.ads.mediation.u;
import com.google.android.gms.ads.mediation.v;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener;
import com.tellalin.wrapper.thirdparty.AdMob.TellalinCustomEventBanner;
import com.tellalin.wrapper.thirdparty.AdMob.TellalinCustomEventInterstitial;
import com.tellalin.wrapper.thirdparty.AdMob.TellalinCustomNative;
import com.tellalin.wrapper.thirdparty.AdMob.TellalinRewardedVideoAdapter;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Mode admob: plays the AdMob SDK's part for the adapters in com.tellalin.wrapper.thirdparty.AdMob.
 * It calls them as AdMob's mediation would, with the server parameter JSON (APPID, SECKEY, SCREEN)
 * set for the custom event in the AdMob console, and prints each listener call. Screen "banner"
 * goes to the banner custom event, "native" to the native one, "rewarded" to the rewarded adapter
 * (SDK screen video), any other screen to the interstitial custom event.
 * The adapters drop the first result after the SDK starts (error code 3); as AdMob would on its
 * next request, the example then asks once more with a new adapter.
 */
final class AdMobPart {

    /**
     * The launcher, whose watchAd drives a shown full-screen ad until its end condition holds.
     */
    final ExampleRun run;
    /**
     * Every wait in this class spins the main looper through this harness.
     */
    final DeviceHarness harness;
    /**
     * Built once and passed as the context to each adapter. setup() takes it through create, start
     * and resume, so it can host the banner view added later.
     */
    final Activity activity;
    /**
     * Labels of the current attempt's listener calls, in arrival order, such as "loaded()" or
     * "failed(3)". It is cleared at the start of each attempt.
     */
    final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    AdMobPart(ExampleRun run) {
        this.run = run;
        this.harness = run.harness;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Returns one entry per attempt, joined with "; ". For example, "request 1: failed(3); request
     * 2: loaded(), opened(), closed()".
     */
    String run(String screen) throws Exception {
        List<String> results = new ArrayList<>();
        // There are at most two attempts, and the second runs only if the first recorded a label
        // starting with "failed".
        for (int attempt = 1; attempt <= 2; attempt++) {
            // Clearing is required because got and the wait conditions scan the whole list, so a
            // stale label from attempt 1 would end attempt 2's waits at once.
            calls.clear();
            System.out.println("[admob] request " + attempt + " for screen " + screen);
            switch (screen) {
                case "banner":
                    banner(screen);
                    break;
                case "native":
                    nativeAd(screen);
                    break;
                case "rewarded":
                    // The rewarded adapter is always asked with SCREEN "video", whatever screen
                    // was given.
                    rewarded("video");
                    break;
                default:
                    interstitial(screen);
            }
            // An empty list means the wait timed out with no listener call at all.
            results.add("request " + attempt + ": " + (calls.isEmpty() ? "no listener call" : String.join(", ", calls)));
            // noneMatch on an empty list is true, so a time-out with no calls also ends the loop
            // and is not retried.
            if (calls.stream().noneMatch(call -> call.startsWith("failed"))) {
                break;
            }
        }
        return String.join("; ", results);
    }

    /**
     * Builds the server parameter string with keys APPID, SECKEY, SCREEN, RWD and DBG. For
     * example, screen "banner" gives SCREEN "banner" and RWD "coins", and DBG is true only when
     * the debug system property is "true".
     */
    String parameters(String screen) throws Exception {
        return new JSONObject().put("APPID", PublisherActivity.APP_ID).put("SECKEY", PublisherActivity.APP_KEY)
                .put("SCREEN", screen).put("RWD", "coins").put("DBG", Boolean.getBoolean("debug")).toString();
    }

    /**
     * Both echoes and records a call. Only recorded labels can end the waits.
     */
    void print(String call) {
        System.out.println("[admob] listener " + call);
        calls.add(call);
    }

    /**
     * Matches whole labels exactly, so got("failed(3)") is false when only "failed(2)" was
     * recorded.
     */
    boolean got(String... names) {
        for (String name : names) {
            if (calls.contains(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The adapter is shown only if loading succeeded, and is destroyed in either case.
     */
    void interstitial(String screen) throws Exception {
        TellalinCustomEventInterstitial adapter = new TellalinCustomEventInterstitial();
        adapter.requestInterstitialAd(activity, new CustomEventInterstitialListener() {
            public void m() { print("loaded()"); }
            public void v(int errorCode) { print("failed(" + errorCode + ")"); }
            public void l() { print("opened()"); }
            public void o() { print("clicked()"); }
            public void p() { print("closed()"); }
        }, parameters(screen), new MediationAdRequest() {}, null);
        // Only loaded(), failed(1) and failed(3) end this wait early. Any other failure code keeps
        // it running until TIMEOUT_MS, though run still counts it as a failure and retries.
        harness.runUntil(() -> got("loaded()", "failed(1)", "failed(3)"), ExampleRun.TIMEOUT_MS);
        if (got("loaded()")) {
            System.out.println("[admob] showInterstitial()");
            adapter.showInterstitial();
            // Returns once closed() is recorded, or when watchAd's own time limits run out.
            run.watchAd(() -> got("closed()"));
        }
        adapter.onDestroy();
    }

    /**
     * No show step is needed here, because the listener adds the loaded view to the activity
     * itself.
     */
    void banner(String screen) throws Exception {
        TellalinCustomEventBanner adapter = new TellalinCustomEventBanner();
        adapter.requestBannerAd(activity, new CustomEventBannerListener() {
            public void b(View view) {
                print("loaded(" + view.getClass().getSimpleName() + ")");
                // The view is added with its own layout params, so the size the adapter gave it is
                // kept.
                activity.addContentView(view, view.getLayoutParams());
            }
            public void v(int errorCode) { print("failed(" + errorCode + ")"); }
            public void o() { print("clicked()"); }
        }, parameters(screen), AdSize.g, new MediationAdRequest() {}, null);
        // The wait ends on the first listener call of any kind.
        harness.runUntil(() -> !calls.isEmpty(), ExampleRun.TIMEOUT_MS);
        adapter.onDestroy();
    }

    /**
     * The loaded label reports the mapper's hasVideoContent and the class name of its media view,
     * or null when it has none.
     */
    void nativeAd(String screen) throws Exception {
        TellalinCustomNative adapter = new TellalinCustomNative();
        adapter.requestNativeAd(activity, new CustomEventNativeListener() {
            public void a(c0 mapper) {
                print("loaded(mapper: video " + mapper.hasVideoContent + ", media view "
                        + (mapper.mediaView != null ? mapper.mediaView.getClass().getSimpleName() : null) + ")");
            }
            public void v(int errorCode) { print("failed(" + errorCode + ")"); }
        }, parameters(screen), new NativeMediationAdRequest() {
            public boolean k() { return true; }
        }, null);
        harness.runUntil(() -> !calls.isEmpty(), ExampleRun.TIMEOUT_MS);
        adapter.onDestroy();
    }

    /**
     * Unlike the other formats, the parameter string is wrapped in a Bundle under the key
     * "parameter". The loaded ad is shown only after the wait sees it.
     */
    void rewarded(String screen) throws Exception {
        TellalinRewardedVideoAdapter adapter = new TellalinRewardedVideoAdapter();
        Bundle serverParameters = new Bundle();
        serverParameters.putString("parameter", parameters(screen));
        // This is a one-element array because the anonymous callback can only capture effectively
        // final locals, yet it must hand the loaded object back.
        t[] loaded = {null};
        adapter.loadRewardedAd(new v(activity, serverParameters), new e_2<t, u>() {
            public u a(t ad) {
                print("loaded()");
                loaded[0] = ad;
                return new u() {
                    public void l() { print("opened()"); }
                    public void P0() { print("videoStarted()"); }
                    public void q() { print("impression()"); }
                    public void r() { print("clicked()"); }
                    public void R0(com.google.android.gms.ads.a0.a_2 item) { print("rewarded(" + item.s() + " " + item.getType() + ")"); }
                    public void Q0() { print("videoCompleted()"); }
                    public void p() { print("closed()"); }
                };
            }
            // The label "failedToLoad(...)" still starts with "failed", so both the wait below and
            // run's retry treat it as a failure.
            public void O(String error) { print("failedToLoad(" + error + ")"); }
        });
        harness.runUntil(() -> loaded[0] != null || calls.stream().anyMatch(call -> call.startsWith("failed")), ExampleRun.TIMEOUT_MS);
        if (loaded[0] != null) {
            System.out.println("[admob] showAd()");
            // The stored object is shown on the same activity that served as the adapter's
            // context.
            loaded[0].showAd(activity);
            run.watchAd(() -> got("closed()"));
        }
    }
}
