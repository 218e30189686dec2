package example;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tellalin.TellalinAds;
import com.tellalin.sdk.TellalinAdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ad.card.VideoAdPresenter;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example's launcher (not a test: its name keeps it out of the normal test run). Run it with
 * mvn -q test -Dtest=ExampleRun -Dmode=ads|admob -Dscreen=SCREEN [-Ddebug=true]
 * It starts the stand-in ad server and, under Robolectric as the device, either the publisher
 * activity (mode ads) or the AdMob SDK's part for the adapters (mode admob), and runs the main
 * looper until the ad flow ends.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    /** Tags of the controls a user taps to close an ad card */
    static final String[] CLOSE_TAGS = {"tellalin_tag_close_button", "tellalin_tag_img_btn_close"};
    /**
     * Wall-clock limit for each wait in a run.
     */
    static final long TIMEOUT_MS = 60000;

    DeviceHarness harness;

    @Test
    public void run() throws Exception {
        // Defaults to mode ads with screen video. Any mode other than "admob" runs the publisher.
        String mode = System.getProperty("mode", "ads");
        String screen = System.getProperty("screen", "video");
        if (Boolean.getBoolean("debug")) {
            // The SDK's log output reaches the console only with -Ddebug=true.
            ShadowLog.stream = System.out;
        }
        System.out.println("[example] mode " + mode + ", screen " + screen);
        harness = new DeviceHarness();
        try {
            String result = mode.equals("admob") ? new AdMobPart(this).run(screen) : publisher(screen);
            System.out.println("[example] the ad server received:");
            // Printed only when the run returned normally. The finally block still stops the
            // server after an exception.
            for (String request : harness.server.requests()) {
                System.out.println("[example]   " + request);
            }
            System.out.println("[example] done: " + result);
        } finally {
            harness.stop();
        }
    }

    /** Mode ads: the publisher activity asks for the screen's ad; a user watches and closes it */
    String publisher(String screen) {
        Intent intent = new Intent(harness.app, PublisherActivity.class)
                .putExtra("screen", screen).putExtra("debug", Boolean.getBoolean("debug"));
        // setup runs onCreate, and onCreate already makes the ad request.
        PublisherActivity pub = Robolectric.buildActivity(PublisherActivity.class, intent).setup().get();
        switch (screen) {
            case "banner":
                outcome(pub, "adDisplayedResult");
                tapBannerLinks(pub);
                // Destroyed only after all links were tapped.
                TellalinAds.destroyBanner(pub.bannerView);
                return String.join(", ", pub.calls);
            case "native":
                // The media view plays the video inline to its end, when the ad closes.
                String result = outcome(pub, "adClosed", "adFailed");
                if (pub.nativeAd != null) {
                    pub.nativeAd.destroy();
                }
                return result;
            case "iga":
                return outcome(pub, "igaAssetsReady", "igaAssetsFailed");
            default:
                return fullScreen(pub);
        }
    }

    String outcome(PublisherActivity pub, String... names) {
        harness.runUntil(() -> {
            // Pages are loaded on every pass, since a WebView's client hears of a page only
            // through loadPages.
            harness.loadPages(pub.getWindow().getDecorView());
            for (String name : names) {
                if (pub.got(name)) {
                    return true;
                }
            }
            return false;
        }, TIMEOUT_MS);
        // Returns every callback so far, not only the one that ended the wait.
        return pub.calls.isEmpty() ? "no callback within " + TIMEOUT_MS + " ms" : String.join(", ", pub.calls);
    }

    /** The user taps each mraid:// link (expand, resize, close) in the banner's page */
    void tapBannerLinks(PublisherActivity pub) {
        // Only a WebView as the banner's first child is searched for links.
        if (pub.bannerView.getChildCount() == 0 || !(pub.bannerView.getChildAt(0) instanceof WebView)) {
            return;
        }
        WebView page = (WebView) pub.bannerView.getChildAt(0);
        ShadowWebView.LoadDataWithBaseURL data = shadowOf(page).getLastLoadDataWithBaseURL();
        Matcher link = Pattern.compile("href=\"(mraid://[^\"]*)\"").matcher(data != null ? data.data : "");
        while (link.find()) {
            System.out.println("[example] the user taps " + link.group(1) + " in the banner");
            harness.tapLink(page, link.group(1));
            // The condition never holds, so this just drives the looper for about 300 ms between
            // taps.
            harness.runUntil(() -> false, 300);
        }
    }

    /** Cached, shown by the SDK's activity, played to its end, closed by the user */
    String fullScreen(PublisherActivity pub) {
        String failed = "adCachingResult(" + pub.screen + ", false";
        // peek leaves the started intent in place, so watchAd can still see and launch it.
        harness.runUntil(() -> pub.got(failed) || pub.got("adDisplayedResult")
                || shadowOf(harness.app).peekNextStartedActivity() != null, TIMEOUT_MS);
        if (!pub.got(failed)) {
            watchAd(() -> pub.got("adClosed") || pub.got("adDisplayedResult(" + pub.screen + ", false"));
        }
        return pub.calls.isEmpty() ? "no callback within " + TIMEOUT_MS + " ms" : String.join(", ", pub.calls);
    }

    /**
     * The device launches the activity the SDK started; the video plays to its end; the user
     * closes each other card a second after it shows, until the ad has ended.
     */
    void watchAd(BooleanSupplier ended) {
        // Peeks with a 5 s limit; launchAdActivity below then consumes the intent.
        if (!harness.runUntil(() -> shadowOf(harness.app).peekNextStartedActivity() != null, 5000)) {
            // An ad of the AdMob network shows in the AdMob stand-in, which has no screen.
            System.out.println("[example] the SDK started no ad activity within 5 s");
            return;
        }
        System.out.println("[example] the SDK started TellalinAdActivity; the device launches it");
        TellalinAdActivity ad = harness.launchAdActivity().get();
        long[] shownAt = {0};
        Object[] shown = {null};
        harness.runUntil(() -> {
            if (ended.getAsBoolean() || ad.isFinishing()) {
                return true;
            }
            harness.loadPages(ad.getWindow().getDecorView());
            // A video card is never tapped closed: it plays to its end. With no card yet there is
            // nothing to tap.
            if (ad.card == null || ad.card instanceof VideoAdPresenter) {
                return false;
            }
            // Card identity changes when the next card shows, which restarts its one-second delay.
            if (shown[0] != ad.card) {
                shown[0] = ad.card;
                shownAt[0] = SystemClock.uptimeMillis();
            }
            // SystemClock here is the clock that idleFor advances, so about ten passes make one
            // second.
            if (SystemClock.uptimeMillis() - shownAt[0] < 1000) {
                return false;
            }
            String card = ad.card.getClass().getSimpleName();
            // A tagged close control is preferred. Only without one is the page's "Close" control
            // tried.
            View close = find(ad.getWindow().getDecorView(), view -> Arrays.asList(CLOSE_TAGS).contains(view.getTag()));
            View page = find(ad.getWindow().getDecorView(), view -> view instanceof WebView);
            if (close != null) {
                System.out.println("[example] the user taps " + close.getTag() + " on " + card);
                close.performClick();
            } else if (page != null && harness.tapPageControl((WebView) page, "Close")) {
                System.out.println("[example] the user taps Close in the page of " + card);
            }
            // Restarted after each try, so a card still showing is tried again a second later.
            shownAt[0] = SystemClock.uptimeMillis();
            return false;
        }, TIMEOUT_MS);
        // Up to 3 s more for the end callback, since the loop can also stop because the activity
        // is finishing.
        harness.runUntil(ended, 3000);
    }

    /** The first visible view under root that matches */
    static View find(View view, Predicate<View> match) {
        // An invisible view hides its whole subtree. The search is depth-first, in child order.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
