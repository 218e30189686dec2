/*
 * Builds a WebView for showing campaign pages. configure() first applies per-campaign scrolling,
 * zoom, JavaScript window and media-gesture settings when a campaign is given, then applies fixed
 * JavaScript, storage, cache, geolocation and focus settings, and before O_MR1 starts cookie
 * syncing. release() undoes this: it clears history and clients, stops cookie sync, blanks and
 * pauses the page and, above KitKat, destroys the view, which must not be used after that.
 */
package app.feedback.ui;

import sdk.core.ads.data.model.AdCampaign;
import app.net.log.Logger;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.Serializable;

/**
 * BaseWebView.java
 * <p/>
 * WebView that configures scrolling, built-in zoom, JavaScript,
 * storage and geolocation
 * Enables cookies
 */
public class BaseWebView extends WebView implements Serializable {

    /**
     * Parameterized constructor
     *
     * @param context context used to be instantiate the WebView.
     */
    public BaseWebView(Context context) {
        super(context);
    }

    /**
     * Sets the web chrome and web view clients to null and destroys the view.
     */
    public void release() {
        // Clients are detached first, so the blank load below reports to no client.
        clearHistory();
        setWebChromeClient(null);
        setWebViewClient(null);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1)
            CookieSyncManager.getInstance().stopSync();

        // Loading about:blank drops the current page content before the view is paused and its
        // children removed.
        loadUrl("about:blank");
        onPause();
        removeAllViews();
        destroyDrawingCache();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1)
            CookieSyncManager.getInstance().stopSync();

        // Only above KITKAT is the view destroyed; on KitKat and below it is paused and emptied
        // but kept.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
            destroy();
    }

    /**
     * Configures the required attributes used to render the webView.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void configure(Context context, AdCampaign campaign) {

        // Campaign settings are guarded, so a failure there is logged and the fixed settings below
        // still apply.
        try {
            // Remote debugging is turned on only from KitKat and only when the app's manifest
            // marks it debuggable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
            // With a null campaign, scrolling, zoom, JavaScript-window and media settings keep the
            // WebView defaults.
            if (campaign != null) {
                setScrollContainer(campaign.isScrollEnabled());
                setVerticalScrollBarEnabled(campaign.isScrollEnabled());
                setHorizontalScrollBarEnabled(campaign.isScrollEnabled());

                getSettings().setBuiltInZoomControls(campaign.isZoomEnabled());
                getSettings().setSupportZoom(campaign.isZoomEnabled());
                getSettings().setJavaScriptCanOpenWindowsAutomatically(campaign.allowsJavaScriptWindows());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    getSettings().setMediaPlaybackRequiresUserGesture(campaign.requiresUserGestureForMedia());
                }
            }
            // On-screen zoom buttons stay hidden even when built-in zoom is on, so only pinch zoom
            // is offered.
            getSettings().setDisplayZoomControls(false);
        } catch (Throwable e) {
            Logger.exception(e);
        }

        setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Being focusable in touch mode lets the touch listener's requestFocus succeed, so page
        // fields can take keyboard input.
        setFocusableInTouchMode(true);

        setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, final MotionEvent event) {
                // Take focus on touch down or up; the event itself is not consumed.
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
                    if (!v.hasFocus()) {
                        v.requestFocus();
                    }
                }
                return false;
            }
        });

        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setSaveFormData(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getSettings().setAllowContentAccess(true);
        }
        // File URLs may read neither other file URLs nor any other origin, and from Lollipop
        // secure pages may not load insecure resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) getSettings().setAllowUniversalAccessFromFileURLs(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) getSettings().setAllowFileAccessFromFileURLs(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        setBackgroundColor(Color.TRANSPARENT);

        // App cache, database and geolocation data all go under the app's cache directory.
        getSettings().setAppCacheEnabled(true);
        getSettings().setDatabaseEnabled(true);
        getSettings().setDatabasePath(context.getCacheDir().getAbsolutePath());
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        getSettings().setAppCachePath(context.getCacheDir().getAbsolutePath());

        getSettings().setGeolocationEnabled(true);
        getSettings().setGeolocationDatabasePath(context.getCacheDir().getAbsolutePath());

        // The sync manager is created with this context and started only before O_MR1, the same
        // versions on which release() stops it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            CookieSyncManager.createInstance(context);
            CookieSyncManager.getInstance().startSync();
        }

    }
}
