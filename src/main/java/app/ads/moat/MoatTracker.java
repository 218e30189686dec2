/*
 * Wraps a measurement library, reached through single-letter classes, so ad code can start, feed
 * and stop tracking for video views and WebViews. The constructor runs initMoat, which sets
 * moatFactory and initialized only when the library classes load and the campaign has a partner
 * ID. Until then every other method does nothing. For video, onAdPrepared must create adTracker
 * before startAdTracking can set isTracking. isTracking in turn gates dispatchAdEvent,
 * setPlayerVolume and stopAdTracking. WebViews use either the stored webViewTracker
 * (startWebViewTracking, startWebViewAdTracking, stopWebViewAdTracking) or a caller-held tracker
 * from createBannerWebViewTracker passed to the banner start and stop methods.
 */
package app.ads.moat;

import sdk.core.AdManager;
import app.net.log.Logger;
import sdk.core.ads.data.model.AdCampaign;
import app.net.util.StringUtils;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.tellalin.sdk.TellalinAdActivity;

import d.g.a.a.a.a;
import d.g.a.a.a.b;
import d.g.a.a.a.c;
import d.g.a.a.a.d;
import d.g.a.a.a.e;
import d.g.a.a.a.g;
import d.g.a.a.a.h;
import d.g.a.a.a.i;
import d.g.a.a.a.j;
import d.g.a.a.a.k;

public class MoatTracker {

    /**
     * Created only by onAdPrepared. It stays null if that never ran or threw, and startAdTracking
     * then skips all work.
     */
    public g adTracker;
    public d moatFactory;
    public k webViewTracker;
    /**
     * Set to true only at the end of a successful initMoat, and no method here sets it back to
     * false.
     */
    public boolean initialized = false;
    /**
     * Becomes true only when the library call in startAdTracking returns true. stopAdTracking
     * clears it after a successful stop, and startAdTracking clears it when it sees an ended
     * campaign.
     */
    public boolean isTracking = false;

    public MoatTracker(AdCampaign campaign) {
        initMoat(campaign);
    }


    /**
     * Returns a new tracker without storing it, so each banner caller keeps its own. Returns null
     * when not initialized, when the partner ID is empty, or when a library call throws. campaign
     * is dereferenced before the try, so it must be non-null.
     */
    public k createBannerWebViewTracker(WebView webView, AdCampaign campaign) {

        k webViewTracker = null;

        if (initialized && StringUtils.isNotEmpty(campaign.getPartnerId())) {
            try {

                Logger.info("Moat Banner WebViewAd Event");
                webViewTracker = moatFactory.c(webView);
                webViewTracker.c(new i() {
                    @Override
                    public void a(String reason) {
                        Logger.info("Moat Banner WebViewAd onTrackingStopped: " + reason);
                    }

                    @Override
                    public void b(String placementId) {
                        Logger.info("Moat Banner WebViewAd onTrackingStarted: " + placementId);
                    }

                    @Override
                    public void c(String reason) {
                        Logger.info("Moat Banner WebViewAd onTrackingFailedToStart: " + reason);
                    }
                });

            } catch (Throwable t) {
                Logger.error("Moat WebViewAd Tracker Failed", t);
                // Without this reset, a tracker created just before listener registration threw
                // would be returned to the caller.
                webViewTracker = null;
            }
        }

        return webViewTracker;
    }

    public void onAdPrepared(AdCampaign campaign) {
        if (campaign == null) {
            return;
        }

        if (campaign.ended) {
            return;
        }

        // The !isTracking check keeps an active tracker from being replaced mid-tracking. If the
        // library call throws, the previous adTracker, possibly null, is kept.
        if (initialized && StringUtils.isNotEmpty(campaign.getPartnerId()) && !isTracking) {
            try {
                Logger.info("Moat Ad Prepared Event");
                adTracker = moatFactory.b(new h(campaign.getPartnerId()));
            } catch (Throwable t) {
                Logger.error("Moat Ad Tracker Failed", t);
            }
        }
    }


    /**
     * Runs only while tracking has started. Each of the nine listed AdEvent values maps to the
     * library event type of the same name, carrying the offset. Any other value leaves adEvent
     * null and is dropped. The call into adTracker is posted to the UI thread.
     */
    public void dispatchAdEvent(final Context context, final AdEvent event, int offset) {
        if (initialized && isTracking) {
            a adEvent = null;
            switch (event) {
                case AD_EVT_FIRST_QUARTILE:
                    adEvent = new a(b.AD_EVT_FIRST_QUARTILE, Integer.valueOf(offset));
                    break;
                case AD_EVT_MID_POINT:
                    adEvent = new a(b.AD_EVT_MID_POINT, Integer.valueOf(offset));
                    break;
                case AD_EVT_THIRD_QUARTILE:
                    adEvent = new a(b.AD_EVT_THIRD_QUARTILE, Integer.valueOf(offset));
                    break;
                case AD_EVT_COMPLETE:
                    // Only completion rewrites -1, replacing it with Integer.MIN_VALUE. For
                    // example, AD_EVT_COMPLETE with -1 sends Integer.MIN_VALUE, while
                    // AD_EVT_PAUSED with -1 sends -1 unchanged.
                    if (offset == -1) {
                        offset = Integer.MIN_VALUE;
                    }
                    adEvent = new a(b.AD_EVT_COMPLETE, Integer.valueOf(offset));
                    break;
                case AD_EVT_PAUSED:
                    adEvent = new a(b.AD_EVT_PAUSED, Integer.valueOf(offset));
                    break;
                case AD_EVT_PLAYING:
                    adEvent = new a(b.AD_EVT_PLAYING, Integer.valueOf(offset));
                    break;
                case AD_EVT_START:
                    adEvent = new a(b.AD_EVT_START, Integer.valueOf(offset));
                    break;
                case AD_EVT_STOPPED:
                    adEvent = new a(b.AD_EVT_STOPPED, Integer.valueOf(offset));
                    break;
                case AD_EVT_SKIPPED:
                    adEvent = new a(b.AD_EVT_SKIPPED, Integer.valueOf(offset));
                    break;
            }

            if (adEvent != null) {
                Logger.info("Moat Ad dispatchEvent " + event);
                // With a null context the event is silently dropped. The context is cast to
                // TellalinAdActivity, so any other context throws and is only logged.
                if (context != null) {
                    try {
                        // adEvent is assigned more than once, so it is not effectively final and
                        // the anonymous Runnable cannot capture it directly.
                        final a moatEvent = adEvent;
                        ((TellalinAdActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // adTracker is read when the Runnable runs, not when it is
                                    // posted, so the event goes to whichever tracker is current at
                                    // that moment.
                                    adTracker.d(moatEvent);
                                } catch (Throwable t) {
                                    Logger.error("Moat dispatchEvent Failed", t);
                                }
                            }
                        });
                    } catch (Throwable t) {
                        Logger.error("Moat dispatchEvent Failed", t);
                    }
                }

            }
        }
    }


    /**
     * Only proceeds when initialized, the partner ID is non-empty, adTracker already exists, and
     * tracking is not yet active, so repeated calls never restart tracking. It registers a status
     * listener, stores the library's boolean start result in isTracking, and then registers a
     * video event listener. An ended campaign just clears isTracking without calling the library.
     * That makes dispatchAdEvent, setPlayerVolume and stopAdTracking no-ops from then on.
     */
    public void startAdTracking(Context context, View videoView, AdCampaign campaign, int duration) {
        if (campaign == null) {
            return;
        }

        if (campaign.ended) {
            isTracking = false;
            return;
        }

        if (initialized && StringUtils.isNotEmpty(campaign.getPartnerId()) && !isTracking && (adTracker != null)) {
            try {
                adTracker.c(new i() {
                    @Override
                    public void a(String reason) {
                        Logger.info("Moat Ad onTrackingStopped: " + reason);
                    }

                    @Override
                    public void b(String placementId) {
                        Logger.info("Moat Ad onTrackingStarted: " + placementId);
                    }


                    @Override
                    public void c(String reason) {
                        Logger.info("Moat Ad onTrackingFailedToStart: " + reason);
                    }
                });

                // If this call throws, isTracking stays false and the listener below is never
                // registered.
                isTracking = adTracker.i(campaign.getAdId(), duration, videoView);
                adTracker.e(new j() {
                    @Override
                    public void a(b eventType) {
                        if (eventType != null) {
                            Logger.info("Moat Ad onVideoEventReported: " + eventType.toString());
                        }
                    }
                });


                Logger.debug("Moat Ad Tracking : " + isTracking);
            } catch (Throwable t) {
                Logger.error("Moat Ad Tracker Failed", t);
            }
        }
    }


    /**
     * Works on a tracker from createBannerWebViewTracker and ignores null. Unlike video tracking
     * it records no state, so each call passes the tracker to the library again.
     */
    public void startBannerTracking(k webViewTracker) {
        if (initialized) {
            if (webViewTracker != null) {
                Logger.info("Moat Banner WebViewAd start tracking");
                try {
                    webViewTracker.h();
                    Logger.debug("Moat Banner WebViewAd Tracking : Started");
                } catch (Throwable t) {
                    Logger.error("Moat Banner WebViewAd Tracker Failed", t);
                }
            }
        }
    }


    public void setPlayerVolume(boolean isMuted) {
        // Volume changes are forwarded only while isTracking is true, so changes made before
        // startAdTracking succeeds are not sent.
        if (initialized && isTracking) {
            double volume = a.i;
            if (isMuted) {
                volume = a.h;
            }
            Logger.info("Moat Ad setPlayerVolume");
            try {
                adTracker.f(volume);
            } catch (Throwable t) {
                Logger.error("Moat setPlayerVolume Failed", t);
            }
        }
    }

    // Checks that the Moat SDK classes are present
    public final boolean isMoatAvailable() {
        // Class.forName throws when a class cannot be loaded. Catching Throwable also covers
        // linkage errors such as NoClassDefFoundError, so any absent class makes this return false
        // instead of failing.
        try {
            Class.forName("d.g.a.a.a.d");
            Class.forName("d.g.a.a.a.g");
            Class.forName("d.g.a.a.a.k");
            Class.forName("d.g.a.a.a.h");
            Class.forName("d.g.a.a.a.c");
            Class.forName("d.g.a.a.a.e");
            Class.forName("d.g.a.a.a.a");
            Class.forName("d.g.a.a.a.b");
            return true;

        } catch (Throwable t) {
            Logger.warn("MOAT SDK Not Available !");
            return false;
        }
    }

    /**
     * Acts on the webViewTracker field set by startWebViewTracking. It does nothing if that method
     * never ran or left the field null.
     */
    public void startWebViewAdTracking() {
        if (initialized) {

            if (webViewTracker != null) {
                Logger.info("Moat WebViewAd Start tracking");
                try {
                    webViewTracker.h();
                    Logger.debug("Moat WebViewAd Tracking : Started");
                } catch (Throwable t) {
                    Logger.error("Moat WebViewAd Tracker Failed", t);
                }
            }
        }
    }

    /**
     * A null campaign, an empty partner ID, or a throw leaves initialized false. When the
     * application is null, library startup is only logged as skipped, yet moatFactory is still
     * created and initialized still becomes true. Later calls can therefore build trackers anyway.
     */
    public final void initMoat(AdCampaign campaign) {
        if (campaign == null) {
            return;
        }
        try {
            if (isMoatAvailable() && StringUtils.isNotEmpty(campaign.getPartnerId())) {
                Logger.info("Moat Initializing with partner Id " + campaign.getPartnerId());
                e moatOptions = new e();
                moatOptions.c = Logger.isLoggingEnabled();
                if (AdManager.getInstance().getApplication() != null) {
                    c.a().d(moatOptions, AdManager.getInstance().getApplication());
                } else {
                    Logger.warn("Could not start MOAT as activity not set");
                }

                moatFactory = d.a();
                initialized = true;
            }
        } catch (Throwable t) {
            Logger.error("Moat Tracker Init Failed", t);
        }
    }


    /**
     * Same steps as createBannerWebViewTracker, but the result goes into the shared field. A
     * second call overwrites it, so only the latest tracker can be reached through
     * startWebViewAdTracking and stopWebViewAdTracking.
     */
    public void startWebViewTracking(WebView webView, AdCampaign campaign) {
        if (initialized && StringUtils.isNotEmpty(campaign.getPartnerId())) {
            try {
                Logger.info("Moat WebViewAd Event");
                webViewTracker = moatFactory.c(webView);
                webViewTracker.c(new i() {
                    @Override
                    public void a(String reason) {
                        Logger.info("Moat WebViewAd onTrackingStopped: " + reason);
                    }

                    @Override
                    public void b(String placementId) {
                        Logger.info("Moat WebViewAd onTrackingStarted: " + placementId);
                    }

                    @Override
                    public void c(String reason) {
                        Logger.info("Moat WebViewAd onTrackingFailedToStart: " + reason);
                    }
                });

            } catch (Throwable t) {
                Logger.error("Moat WebViewAd Tracker Failed", t);
            }
        }
    }


    /**
     * Runs the same two-call stop sequence as stopWebViewAdTracking on the tracker the caller
     * passes in. The caller keeps that reference, since nothing is cleared here.
     */
    public void stopBannerTracking(k webViewTracker) {

        if (initialized) {
            if (webViewTracker != null) {
                Logger.info("Moat Banner WebViewAd Stop Tracking");
                try {

                    webViewTracker.b();
                    webViewTracker.a();
                } catch (Throwable t) {
                    Logger.error("Moat Banner stopWebViewAdTracking Failed", t);
                }

            }
        }

    }


    /**
     * isTracking is cleared only after all three calls succeed. If one throws, the flag stays true
     * and a later call repeats the whole sequence.
     */
    public void stopAdTracking() {
        if (initialized && isTracking) {
            Logger.info("Moat Ad stopTracking");
            try {

                adTracker.b();
                adTracker.g();
                adTracker.a();
                isTracking = false;
            } catch (Throwable t) {
                Logger.error("Moat stopTracking Failed", t);
            }
        }
    }

    /**
     * The field is not cleared after stopping, so it still holds the stopped tracker until
     * startWebViewTracking replaces it.
     */
    public void stopWebViewAdTracking() {

        if (initialized) {
            if (webViewTracker != null) {
                Logger.info("Moat WebViewAd stop tracking");
                try {

                    webViewTracker.b();
                    webViewTracker.a();
                } catch (Throwable t) {
                    Logger.error("Moat stopWebViewAdTracking Failed", t);
                }
            }
        }
    }
}
