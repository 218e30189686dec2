/*
 * Acts as the app side of mode ads. onCreate reads the screen extra, configures the SDK with
 * APP_ID and APP_KEY, and makes the request that fits that screen. Every delegate callback goes
 * through print into calls, and ExampleRun polls got against that list while it spins the main
 * looper. For full-screen screens, a successful caching callback leads straight into showAd, and
 * adReady places the native media view in the layout.
 */
package example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.tellalin.TellalinAds;
import com.tellalin.sdk.banners.TellalinBannerView;
import com.tellalin.sdk.pokktnativead.TellalinNativeAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sdk.core.AdManager;

/**
 * A publisher's activity, as an app would write it: it configures the SDK, asks for the ad of one
 * screen and prints every delegate callback. Intent extras: "screen" (the screen id) and "debug"
 * (the SDK's own logging).
 * Screens "banner", "native" and "iga" go through their own calls; any other screen is a
 * full-screen ad, cached first and shown once cached.
 */
public class PublisherActivity extends Activity implements TellalinAds.TellalinAdDelegate,
        TellalinAds.BannerAdDelegate, TellalinAds.NativeAdsDelegate, TellalinAds.InGameAd.IGADelegate {

    /**
     * AdMobPart sends these same two values as APPID and SECKEY, so both modes identify as one
     * app.
     */
    public static final String APP_ID = "example-app";
    public static final String APP_KEY = "example-key";

    /** Every callback so far, as printed */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    /**
     * The vertical root of the window. It holds the banner view or the native media view, which
     * puts them under the decor view that ExampleRun scans for pages.
     */
    public LinearLayout layout;
    /**
     * Set only for screen "banner". ExampleRun reads it to tap the page's links and to destroy the
     * banner.
     */
    public TellalinBannerView bannerView;
    /**
     * Set by adReady. It stays null if no native ad arrived, which ExampleRun checks before
     * destroying it.
     */
    public TellalinNativeAd nativeAd;
    /**
     * The "screen" extra must be present, because the switch below on a null String throws
     * NullPointerException.
     */
    public String screen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screen = getIntent().getStringExtra("screen");
        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        setContentView(layout);

        TellalinAds.Debugging.shouldDebug(this, getIntent().getBooleanExtra("debug", false));
        TellalinAds.setTellalinConfig(APP_ID, APP_KEY, this);

        switch (screen) {
            case "banner":
                bannerView = new TellalinBannerView(this);
                // The height is 150 pixels, since LayoutParams takes raw pixel values.
                layout.addView(bannerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 150));
                TellalinAds.showAd(screen, this, bannerView);
                break;
            case "native":
                TellalinAds.requestNativeAd(screen, this);
                break;
            case "iga":
                AdManager.getInstance().setIgaDelegate(this);
                AdManager.getInstance().fetchIgaContents(screen);
                break;
            default:
                TellalinAds.cacheAd(screen, this);
        }
    }

    /**
     * Formats a call as name(arg, arg). For example, print("adClosed", "video", true) gives
     * "adClosed(video, true)", and null arguments appear as "null".
     */
    private void print(String name, Object... args) {
        StringBuilder text = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            text.append(i > 0 ? ", " : "").append(args[i]);
        }
        String call = text.append(')').toString();
        System.out.println("[publisher] " + call);
        calls.add(call);
    }

    /** True once a callback of this name has come */
    public boolean got(String name) {
        // Iterating a synchronizedList needs a manual lock on the list itself, or a concurrent add
        // could break the loop.
        synchronized (calls) {
            for (String call : calls) {
                // Adding "(" makes the match exact on the callback name, so got("adClosed") does
                // not match a longer name that shares its prefix.
                if (call.startsWith(name + "(")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void adCachingResult(String screenId, boolean isSuccess, double timeTaken, String errorMessage) {
        print("adCachingResult", screenId, isSuccess, timeTaken, errorMessage);
        // A failed cache shows nothing, and only the caching callback is recorded.
        if (isSuccess) {
            // Passes null where the banner case passes its banner view.
            TellalinAds.showAd(screenId, this, null);
        }
    }

    @Override
    public void adDisplayedResult(String screenId, boolean isSuccess, String errorMessage) {
        print("adDisplayedResult", screenId, isSuccess, errorMessage);
    }

    @Override
    public void adClosed(String screenId, boolean isRewarded) {
        print("adClosed", screenId, isRewarded);
    }

    @Override
    public void adClicked(String screenId) {
        print("adClicked", screenId);
    }

    @Override
    public void adGratified(String screenId, double reward) {
        print("adGratified", screenId, reward);
    }

    @Override
    public void bannerExpanded(String screenId) {
        print("bannerExpanded", screenId);
    }

    @Override
    public void bannerResized(String screenId) {
        print("bannerResized", screenId);
    }

    @Override
    public void bannerCollapsed(String screenId) {
        print("bannerCollapsed", screenId);
    }

    @Override
    public void adReady(String screenId, TellalinNativeAd ad) {
        // Records the campaign id before keeping the ad, so the result lists which campaign was
        // served.
        print("adReady", screenId, ad.getAdCampaign().getCampaignId());
        nativeAd = ad;
        View media = ad.getMediaView(this);
        // The media view is 300 pixels high and placed in the layout, so page loading and playback
        // can reach it.
        layout.addView(media, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 300));
    }

    @Override
    public void adFailed(String screenId, String errorMessage) {
        print("adFailed", screenId, errorMessage);
    }

    @Override
    public void igaAssetsReady(String screenId, String html) {
        // Only the HTML's length is recorded, not its content.
        print("igaAssetsReady", screenId, html.length() + " chars of HTML");
    }

    @Override
    public void igaAssetsFailed(String screenId, String error) {
        print("igaAssetsFailed", screenId, error);
    }
}
