/*
 * Wraps an external measurement library behind one shared instance that builds, runs and tears
 * down a single ad session at a time. initializeOM must run first: it turns the manager on and
 * posts a main-thread task that checks the library and stores the partner. One of the setUp
 * methods then builds a configuration and a context, creates adSession, registers the ad view and
 * obstructions, creates adEvents (and videoEvents for native video), and may start the session and
 * report an impression. onVideoEvent forwards player events to videoEvents and uses the static
 * firedEvents map to keep once-only events from repeating. destroySession finishes the session and
 * resets that state.
 */
package app.ads.omid;

import sdk.analytics.AnalyticsTracker;

import app.net.log.Logger;
import app.net.util.StringUtils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import d.f.a.a.a.e.c_2;
import d.f.a.a.a.e.d_2;
import d.f.a.a.a.e.f_2;
import d.f.a.a.a.e.g_2;
import d.f.a.a.a.e.h;
import d.f.a.a.a.e.j.e_2;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The session, its event objects and the partner live in instance fields. A non-null adSession
 * therefore blocks any second setup until destroySession clears it.
 */
public class OmManager {

    /**
     * Set lazily by getInstance. It is public and static, so any code can read it or replace it.
     */
    public static OmManager instance;
    /**
     * Assigned only by the two setUp paths and cleared by destroySession. Its being non-null is
     * what the once-per-session checks test.
     */
    public d.f.a.a.a.e.b_2 adSession;
    public d.f.a.a.a.e.a_2 adEvents;
    /**
     * Set only on the native video path. isValidState requires it, so onVideoEvent does nothing
     * for web view or non-video sessions.
     */
    public e_2 videoEvents;
    public g_2 partner;
    /**
     * Starts false and becomes true in initializeOM. Every public entry point except
     * destroySession returns early while it is false.
     */
    public boolean enabled;
    /**
     * Static and keyed by event name. An entry means that once-only event was already sent. It is
     * shared across instances and emptied only by destroySession.
     */
    public static HashMap<String, Boolean> firedEvents = new HashMap<>();

    public OmManager() {
        enabled = false;
    }

    /**
     * Probes for the library by loading a class by name. Any Throwable, such as a missing class,
     * leaves omidClass null, so the method logs and returns false instead of throwing. Every
     * public entry point calls this first, so the probe runs on each call.
     */
    public static boolean isSdkAvailable() {
        Class<?> omidClass = null;
        try {
            omidClass = Class.forName("d.f.a.a.a.a");
        } catch (Throwable e) {
            Logger.error("ADSDK_OM_MANAGER " + e.toString());
        }
        if (omidClass == null) {
            Logger.error("ADSDK_OM_MANAGER OM_SDK not available");
            return false;
        }
        return true;
    }

    /**
     * Synchronized so that two threads calling it at the same time cannot each create their own
     * instance.
     */
    public static synchronized OmManager getInstance() {
        if (instance == null) {
            instance = new OmManager();
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns the stored partner when one exists. Otherwise it builds a new one and returns it
     * without storing it; the caller in initializeOM does the assignment. It returns null if
     * creation throws.
     */
    public final g_2 createPartner(String name, String version) {
        if (partner != null) {
            return partner;
        }
        // This local shadows the field, so a failure here leaves the field untouched.
        g_2 partner = null;
        try {
            partner = g_2.a(name, version);
            Logger.debug("ADSDK_OM_MANAGER Partner created successfully in [createPartner]");
        } catch (Throwable e) {
            Logger.error("ADSDK_OM_MANAGER Error occurred in [createPartner] with message: " + e.toString());
        }
        return partner;
    }

    /**
     * Picks the arguments by creative type. JAVASCRIPT gives (JAVASCRIPT, JAVASCRIPT, true).
     * NATIVE with the flag true gives (NATIVE, NATIVE, false), and NATIVE with the flag false
     * gives (NATIVE, null, false). setUpNativeSession passes isVideo as the flag;
     * setUpWebViewSession always passes false.
     */
    public final c_2 createAdSessionConfiguration(f_2 creativeType, boolean hasValidVerificationScriptResources) {
        c_2 adSessionConfiguration = null;
        try {
            adSessionConfiguration = creativeType == f_2.JAVASCRIPT ?
                    c_2.a(creativeType, creativeType, true) :
                    hasValidVerificationScriptResources ?
                            c_2.a(creativeType, creativeType, false) :
                            c_2.a(creativeType, null, false);
            Logger.debug("ADSDK_OM_MANAGER AdSessionConfiguration created in [createAdSessionConfiguration]");
        } catch (Throwable e) {
            Logger.error("ADSDK_OM_MANAGER Error occurred in [createAdSessionConfiguration] for [createAdSessionConfiguration] with message: " + e.toString());
        }
        return adSessionConfiguration;
    }

    /**
     * With a web view, the context is built from the partner and that view, and the resource list
     * is not used. With a null view, it is built from the partner, the stored service script and
     * the resource list. Either way it reads the partner field, which is set asynchronously by
     * initializeOM. It returns null on any exception.
     */
    public final d_2 createAdSessionContext(WebView webView, List<h> verificationScriptResources
    ) {
        d_2 adSessionContext = null;
        try {
            adSessionContext = webView != null ?
                    d_2.a(
                            partner,
                            webView,
                            ""
                    ) :
                    d_2.b(
                            partner,
                            AnalyticsTracker.omidJsServiceContent,
                            verificationScriptResources,
                            ""
                    );
            Logger.debug("ADSDK_OM_MANAGER AdSessionContext created at [createAdSessionContext]");
        } catch (Throwable e) {
            Logger.error("ADSDK_OM_MANAGER Error occurred in [createAdSessionContext] for [createAdSessionContext] with message: " + e.toString());
        }

        return adSessionContext;
    }

    /**
     * Returns jsContent unchanged when the library is absent, the manager is disabled or injection
     * throws. Otherwise it returns the service script merged into jsContent.
     */
    public String injectOmScript(String jsContent) {
        if (!isSdkAvailable()) {
            return jsContent;
        }
        if (!enabled) {
            return jsContent;
        }
        try {
            String injectedJsContent = d.f.a.a.a.b_2.a(
                    AnalyticsTracker.omidJsServiceContent,
                    jsContent
            );
            Logger.debug("ADSDK_OM_MANAGER Script injected at [getOMInjectedServiceScript]");
            return injectedJsContent;
        } catch (Throwable e) {
            Logger.error("ADSDK_OM_MANAGER Error occurred in [getOMInjectedServiceScript] for [injectScriptContent] with message: " + e.toString());
            return jsContent;
        }
    }

    /**
     * Only the configuration and context are handed to the library. If either is null, for example
     * because an earlier create step failed, the result is null and the caller stops setup.
     */
    public final d.f.a.a.a.e.b_2 createAdSession(View view,
                                                  c_2 adSessionConfiguration,
                                                  d_2 adSessionContext,
                                                  ArrayList<View> friendlyObstructions,
                                                  boolean registerAdView
    ) {
        d.f.a.a.a.e.b_2 adSession = null;
        try {
            if (adSessionContext != null && adSessionConfiguration != null) {
                adSession = d.f.a.a.a.e.b_2.b(adSessionConfiguration, adSessionContext);
                Logger.debug("ADSDK_OM_MANAGER Session created successfully in [tryInitSession]");
            }
        } catch (Throwable e) {
            Logger.error("ADSDK_OM_MANAGER Error occurred in [tryInitSession] for [createAdSession] with message: " + e.toString());
        }

        return adSession;
    }

    /**
     * Reads the adSession field rather than a parameter, so the field must already hold the new
     * session. Both setUp paths assign the field before calling this.
     */
    public final d.f.a.a.a.e.a_2 createAdEvents() {
        d.f.a.a.a.e.a_2 adEvents = null;
        try {
            adEvents = d.f.a.a.a.e.a_2.a(adSession);
            Logger.debug("ADSDK_OM_MANAGER AdEvents created successfully in [tryInitAdEvents]");
        } catch (Throwable e) {
            Logger.error("ADSDK_OM_MANAGER Error occurred in [tryInitAdEvents] for [createAdEvents] with message: " + e.toString());
        }
        return adEvents;
    }

    /**
     * Like createAdEvents, this depends on the adSession field having been assigned first.
     */
    public final e_2 createVideoEvents() {
        e_2 videoEvents = null;
        try {
            videoEvents = e_2.g(adSession);
            Logger.debug("ADSDK_OM_MANAGER VideoEvents created successfully in [tryInitVideoEvents]");
        } catch (Throwable e) {
            Logger.error("ADSDK_OM_MANAGER Error occurred in [tryInitVideoEvents] for [createVideoEvents] with message: " + e.toString());
        }
        return videoEvents;
    }

    /**
     * Clearing firedEvents here is what lets the once-only video events fire again for the next
     * session; the event objects of the finished session go with it.
     */
    public void destroySession() {
        if (!isSdkAvailable()) {
            return;
        }
        if (adSession == null) {
            return;
        }
        // The session is finished before the references are dropped, so the library sees the end
        // of this session. After the fields are cleared, a new setUp call is no longer blocked.
        adSession.c();
        adSession = null;
        adEvents = null;
        videoEvents = null;
        firedEvents.clear();
        Logger.debug("ADSDK_OM_MANAGER Session destroyed at [destroySession]");
    }

    /**
     * Call this before any setUp method. The enable flag and the content check happen on the
     * calling thread, while activation and partner creation are posted to the main looper. The
     * partner is therefore still unset until that task runs.
     */
    public void initializeOM(final Context context, final String name, final String version) {
        if (!isSdkAvailable()) {
            return;
        }
        // The flag is set before the content check, so it stays true even if initialization stops
        // here. Later setups are still refused by their own content checks.
        setEnabled(true);
        if (!StringUtils.isValid(AnalyticsTracker.omidJsServiceContent)) {
            Logger.error("ADSDK_OM_MANAGER OM cannot be initialized as omidJSServiceContent is invalid " + " at [initializeOM]");
            return;
        }
        new Handler(Looper.getMainLooper()).post(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            boolean activated = d.f.a.a.a.a_2.a(d.f.a.a.a.a_2.b(), context);
                            boolean omidAvailable = d.f.a.a.a.a_2.d(d.f.a.a.a.a_2.b());
                            // A partner is created only when both checks pass. Otherwise the
                            // content is cleared below.
                            if (activated && omidAvailable) {
                                Logger.debug("ADSDK_OM_MANAGER OM initialized at [initializeOM]");
                                partner = createPartner(name, version);
                            } else {
                                // Clearing the service script makes every later
                                // StringUtils.isValid check fail. This turns off setup and
                                // isValidState for the rest of the run without touching enabled.
                                AnalyticsTracker.omidJsServiceContent = "";
                                Logger.error("ADSDK_OM_MANAGER OM initialization failed at [initializeOM] with message: ");
                            }
                        } catch (Throwable e) {
                            AnalyticsTracker.omidJsServiceContent = "";
                            Logger.error("ADSDK_OM_MANAGER OM initialization failed at [initializeOM] with message: " + e.toString());
                        }
                    }
                });
    }

    /**
     * A skippable ad passes its skip offset, for example (5.0f, true, STANDALONE). A non-skippable
     * ad omits the offset and passes (true, STANDALONE).
     */
    public final d.f.a.a.a.e.j.d_2 createVastProperties(boolean isSkippable, float skipOffset) {
        d.f.a.a.a.e.j.d_2 vastProperties = isSkippable ?
                d.f.a.a.a.e.j.d_2.b(skipOffset, true, d.f.a.a.a.e.j.c_2.STANDALONE) :
                d.f.a.a.a.e.j.d_2.a(true, d.f.a.a.a.e.j.c_2.STANDALONE);
        Logger.debug("ADSDK_OM_MANAGER created Vast Properties at [createVastPropertiesNativeVideo]");
        return vastProperties;
    }

    /**
     * The parameter is used only for the null check. Each view is actually added to the adSession
     * field through addFriendlyObstruction, which also checks that the library is present, the
     * manager is enabled and a session exists.
     */
    public final void setFriendlyObstructions(d.f.a.a.a.e.b_2 adSession, ArrayList<View> friendlyObstructionObjects) {
        if (adSession != null && friendlyObstructionObjects != null) {
            for (View view : friendlyObstructionObjects) {
                addFriendlyObstruction(view);
            }
            Logger.debug("ADSDK_OM_MANAGER Setting friendly obstructions at [setFriendlyObstructions]");
        } else {
            Logger.error("ADSDK_OM_MANAGER Friendly obstructions [null] at [setFriendlyObstructions]");
        }
    }

    public void addFriendlyObstruction(View view) {
        if (!isSdkAvailable()) {
            return;
        }
        if (!enabled) {
            return;
        }
        if (adSession == null) {
            return;
        }
        adSession.a(view);

    }

    /**
     * Silently does nothing without a library, while disabled, or before a session exists. This is
     * why both setUp paths call it only after assigning adSession.
     */
    public void registerAdView(View view) {
        if (!isSdkAvailable()) {
            return;
        }
        if (!enabled) {
            return;
        }
        if (adSession == null) {
            return;
        }
        adSession.d(view);
        Logger.debug("ADSDK_OM_MANAGER AdView registered at [registerAdView]");
    }

    /**
     * Has the same guards as registerAdView. The setUp paths call it after registration and
     * obstructions, so those are set before the session starts.
     */
    public void startSession() {
        if (!isSdkAvailable()) {
            return;
        }
        if (!enabled) {
            return;
        }
        if (adSession == null) {
            return;
        }
        adSession.e();
        Logger.debug("ADSDK_OM_MANAGER Session started in [startSession]");
    }

    /**
     * Public entry for web views that use the JAVASCRIPT creative type. Under that type this class
     * neither starts the session nor reports the impression.
     */
    public void setUpJavaScriptWebView(WebView view, ArrayList<View> friendlyObstructions) {
        if (!isSdkAvailable()) {
            return;
        }
        if (!enabled) {
            return;
        }
        setUpWebViewSession(view, f_2.JAVASCRIPT, friendlyObstructions);
    }

    public void setUpWebView(WebView view, ArrayList<View> friendlyObstructions) {
        if (!isSdkAvailable()) {
            return;
        }
        if (!enabled) {
            return;
        }
        setUpWebViewSession(view, f_2.NATIVE, friendlyObstructions);
    }

    /**
     * Does not check enabled itself; the two public wrappers above do that. The steps run in a
     * fixed order: context, session, view registration, obstructions, event object. Each step
     * depends on the one before it, and a null result ends setup early.
     */
    public final void setUpWebViewSession(WebView view, f_2 creativeType, ArrayList<View> friendlyObstructions) {
        if (!StringUtils.isValid(AnalyticsTracker.omidJsServiceContent)) {
            Logger.error("ADSDK_OM_MANAGER omidJSServiceContent is not valid in [setUpWebView]");
            return;
        }
        // Guarantees one session at a time. A second web view set up before destroySession is only
        // logged.
        if (adSession != null) {
            Logger.debug("ADSDK_OM_MANAGER adSession already created in [setUpWebView]");
            return;
        }
        // A null resource list is passed because the non-null view selects the web view form of
        // the context.
        d_2 adSessionContext = createAdSessionContext(
                view,
                null
        );
        adSession = createAdSession(
                view,
                createAdSessionConfiguration(
                        creativeType,
                        false
                ),
                adSessionContext,
                friendlyObstructions,
                false
        );
        if (adSession == null) {
            return;
        }
        registerAdView(view);
        setFriendlyObstructions(adSession, friendlyObstructions);
        adEvents = createAdEvents();
        // Without an event object no impression can be reported, so the session is left created
        // and registered but not started.
        if (adEvents == null) {
            return;
        }
        // the session is started and the impression reported here only for the native owner
        if (creativeType == f_2.NATIVE) {
            startSession();
            try {
                adEvents.b();
                Logger.debug("ADSDK_OM_MANAGER [impressionOccurred] occurred in [setUpWebView]");
            } catch (Throwable e) {
                Logger.error("ADSDK_OM_MANAGER Error occurred in [setUpWebView] for [impressionOccurred] with message: " + e.toString());
            }
        }

    }


    /**
     * Turns the vendor list into verification resources and builds a session with no web view, so
     * the context takes the stored service script and those resources. Vendors that fail
     * conversion are dropped one by one; setup stops only when none succeed.
     */
    public final void setUpNativeSession(View adView,
                                         List<VerificationVendor> measurementProviders,
                                         ArrayList<View> friendlyObstructions,
                                         boolean isVideo) {

        if (!StringUtils.isValid(AnalyticsTracker.omidJsServiceContent)) {
            Logger.error("ADSDK_OM_MANAGER omidJSServiceContent is not valid in [setUpNative]");
            return;
        }
        if (adSession != null) {
            Logger.debug("ADSDK_OM_MANAGER adSession already created in [setUpNative]");
            return;
        }
        // A null or empty list ends setup before any library call is made.
        if (measurementProviders == null || measurementProviders.size() == 0) {
            Logger.error("ADSDK_OM_MANAGER measurementProviderModelList is not valid in [setUpNative]");
            return;
        }

        // create verification script resources list from measurementProviderModelList list
        List<h> verificationScriptResources = new ArrayList<>();
        for (VerificationVendor vendor : measurementProviders) {
            try {
                // A vendor is skipped only when both its key and its URL are empty. A key with an
                // empty or malformed URL makes new URL throw; the catch below logs that and drops
                // only that vendor.
                if (!StringUtils.isNotEmpty(vendor.getVendorKey()) && !StringUtils.isNotEmpty(vendor.getJavaScriptResourceUrl())) {
                    continue;
                }
                h verificationScriptResource;
                // Vendors that carry verification parameters use the three-argument factory. The
                // others use the two-argument form.
                if (StringUtils.isNotEmpty(vendor.getVerificationParameters())) {
                    verificationScriptResource = h.a(
                            vendor.getVendorKey(),
                            new URL(vendor.getJavaScriptResourceUrl()),
                            vendor.getVerificationParameters()
                    );
                    Logger.debug("ADSDK_OM_MANAGER VerificationScriptResource created with "
                            + "[vendorKey = " + vendor.getVendorKey() +
                            "], [url = " + vendor.getJavaScriptResourceUrl() +
                            "], [params = " + vendor.getVerificationParameters() +
                            "] in [setUpNative]"
                    );
                } else {
                    verificationScriptResource = h.b(vendor.getVendorKey(), new URL(vendor.getJavaScriptResourceUrl()));
                    Logger.debug("ADSDK_OM_MANAGER VerificationScriptResource created with "
                            + "[vendorKey = " + vendor.getVendorKey() +
                            "], [url = " + vendor.getJavaScriptResourceUrl() +
                            "] in [setUpNative]"
                    );
                }
                verificationScriptResources.add(verificationScriptResource);
            } catch (Throwable e) {
                Logger.error("ADSDK_OM_MANAGER Error occurred in creating [createVerificationScriptResource] in [setUpNative] with message: " + e.toString());
            }
        }

        // Reached when every vendor was skipped or failed, e.g. two vendors whose URLs are both
        // empty.
        if (verificationScriptResources.size() == 0) {
            Logger.error("ADSDK_OM_MANAGER verificationScriptResources is not valid in [setUpNative]");
            return;
        }

        d_2 adSessionContext = createAdSessionContext(null, verificationScriptResources);

        // isVideo is passed as the configuration flag. Native video therefore gets (NATIVE,
        // NATIVE, false) and plain native gets (NATIVE, null, false).
        adSession = createAdSession(adView,
                createAdSessionConfiguration(f_2.NATIVE, isVideo),
                adSessionContext, friendlyObstructions, false
        );
        if (adSession == null) {
            return;
        }
        registerAdView(adView);
        setFriendlyObstructions(adSession, friendlyObstructions);

        adEvents = createAdEvents();
        if (adEvents == null) {
            return;
        }
        if (isVideo) {
            // Only this path fills videoEvents, which isValidState and so every onVideoEvent call
            // require.
            videoEvents = createVideoEvents();
        }
        startSession();
        // Video sessions skip the impression here. It is sent later, when onVideoEvent handles
        // "loaded".
        if (!isVideo) {
            try {
                adEvents.b();
                Logger.debug("ADSDK_OM_MANAGER Impression occurred in [setUpNative] for AdEvents");
            } catch (Throwable e) {
                Logger.error("ADSDK_OM_MANAGER Error occurred in [setUpNative] for [impressionOccurred] with message: " + e.toString());
            }
        }
    }

    public void setUpNative(View adView, List<VerificationVendor> measurementProviders, ArrayList<View> friendlyObstructions) {
        if (!isSdkAvailable()) {
            return;
        }
        if (!enabled) {
            return;
        }
        setUpNativeSession(adView, measurementProviders, friendlyObstructions, false);
    }

    public void setUpNativeVideo(View adView, List<VerificationVendor> measurementProviders, ArrayList<View> friendlyObstructions) {
        if (!isSdkAvailable()) {
            return;
        }
        if (!enabled) {
            return;
        }
        setUpNativeSession(adView, measurementProviders, friendlyObstructions, true);
    }


    /**
     * Needs all three session objects plus a usable service script. A null in any of them, such as
     * a non-video session or one initialized after clearing, is logged and returns false.
     */
    public final boolean isValidState() {
        if (!StringUtils.isValid(AnalyticsTracker.omidJsServiceContent) || videoEvents == null || adEvents == null || adSession == null) {
            Logger.error("ADSDK_OM_MANAGER videoEvents = " + videoEvents +
                    ", adEvents = " + adEvents +
                    ", adSession = " + adSession +
                    " [OM is in invalid State]");
            return false;
        }
        return true;
    }

    /**
     * Event names not listed in the switch are ignored. Once-only events check and set
     * firedEvents, so a repeat within one session returns early. Pause, resume, buffering, volume
     * and state changes can fire any number of times.
     */
    public void onVideoEvent(String eventName, HashMap<String, Object> eventData) {
        if (!isSdkAvailable()) {
            return;
        }
        if (!enabled) {
            return;
        }
        if (!isValidState()) {
            return;
        }
        switch (eventName) {
            case "loaded":
                // eventData must carry "is_skippable" as a Boolean and "skip_offset" as any value
                // whose text parses as a float.
                if (eventData == null || firedEvents.get("loaded") != null) {
                    return;
                }
                boolean isSkippable = (Boolean) eventData.get("is_skippable");
                // Going through toString accepts numbers or strings. For example an Integer 5 or
                // the text "5" both become 5.0f.
                float skipOffset = Float.valueOf(eventData.get("skip_offset").toString());
                videoEvents.i(createVastProperties(isSkippable, skipOffset));
                firedEvents.put("loaded", true);
                Logger.debug("ADSDK_OM_MANAGER [playbackProgressEventsNativeVideo] event [LOADED]");

                try {
                    // This is the impression that setUpNativeSession left out for video, so it is
                    // sent once, together with the vast properties.
                    adEvents.b();
                    Logger.debug("ADSDK_OM_MANAGER [playbackProgressEventsNativeVideo] event [LOADED] " +
                            "impression occurred  for AdEvents");

                } catch (Throwable e) {
                    Logger.error("ADSDK_OM_MANAGER Error occurred in [playbackProgressEventsNativeVideo] " +
                            "for [impressionOccurredWithError] with message: " + e.toString());
                }
                break;
            case "start":
                if (eventData == null || firedEvents.get("start") != null) {
                    return;
                }
                float duration = Float.valueOf(eventData.get("duration").toString());
                float startVolume = Float.valueOf(eventData.get("volume").toString());
                // The event is marked fired only when the duration is positive. A start with
                // duration 0 sends nothing and can be retried, e.g. with a later start whose
                // duration is "12.5".
                if (duration > 0) {
                    videoEvents.o(duration, startVolume);
                    firedEvents.put("start", true);
                    Logger.debug("ADSDK_OM_MANAGER [playbackProgressEventsNativeVideo] event [START]");
                }
                break;
            case "firstQuartile":
                // Here the key is stored before the library call. If that call throws, the event
                // still counts as fired.
                if (firedEvents.get("firstQuartile") != null) {
                    return;
                }
                firedEvents.put("firstQuartile", true);
                videoEvents.h();
                Logger.debug("ADSDK_OM_MANAGER [playbackProgressEventsNativeVideo] event [FIRST_QUARTILE]");
                break;
            case "midpoint":
                if (firedEvents.get("midpoint") != null) {
                    return;
                }
                firedEvents.put("midpoint", true);
                videoEvents.j();
                Logger.debug("ADSDK_OM_MANAGER [playbackProgressEventsNativeVideo] event [MID_POINT]");
                break;
            case "thirdQuartile":
                if (firedEvents.get("thirdQuartile") != null) {
                    return;
                }
                firedEvents.put("thirdQuartile", true);
                videoEvents.p();
                Logger.debug("ADSDK_OM_MANAGER [playbackProgressEventsNativeVideo] event [THIRD_QUARTILE]");
                break;
            case "complete":
                if (firedEvents.get("complete") != null) {
                    return;
                }
                firedEvents.put("complete", true);
                videoEvents.d();
                Logger.debug("ADSDK_OM_MANAGER [playbackProgressEventsNativeVideo] event [COMPLETE]");
                break;
            // Pause and the cases after it do not use firedEvents and are forwarded on every call.
            case "pause":
                videoEvents.k();
                Logger.debug("ADSDK_OM_MANAGER [playbackProgressEventsNativeVideo] event [PAUSE]");
                break;
            case "resume":
                videoEvents.m();
                Logger.debug("ADSDK_OM_MANAGER [playbackProgressEventsNativeVideo] event [RESUME]");
                break;
            case "bufferStart":
                videoEvents.c();
                Logger.debug("ADSDK_OM_MANAGER [playbackProgressEventsNativeVideo] event [BUFFER_START]");
                break;
            case "bufferFinish":
                videoEvents.b();
                Logger.debug("ADSDK_OM_MANAGER [playbackProgressEventsNativeVideo] event [BUFFER_FINISH]");
                break;
            case "skipped":
                if (firedEvents.get("skipped") != null) {
                    return;
                }
                firedEvents.put("skipped", true);
                videoEvents.n();
                Logger.debug("ADSDK_OM_MANAGER [playbackProgressEventsNativeVideo] event [SKIPPED]");
                break;
            case "volumeChange":
                if (eventData == null) {
                    return;
                }
                // The volume is read through toString like the other numbers, so "0.5" and 0.5
                // both give 0.5f.
                float volume = Float.valueOf(eventData.get("volume").toString());
                videoEvents.q(volume);
                Logger.debug("ADSDK_OM_MANAGER [playbackProgressEventsNativeVideo] event [VOLUME_CHANGE]");
                break;
            case "playerStateChange":
                if (eventData == null) {
                    return;
                }
                String playerStateChange = (String) eventData.get("playerStateChange");
                // Only the five listed state strings are mapped. Any other value is ignored
                // without logging.
                if (playerStateChange.equals("player_state_minimized")) {
                    videoEvents.l(d.f.a.a.a.e.j.b_2.MINIMIZED);
                    Logger.debug("ADSDK_OM_MANAGER [playbackProgressEventsNativeVideo] event [PLAYER_STATE_CHANGE]" +
                            " state [PLAYER_STATE_MINIMIZED]");
                } else if (playerStateChange.equals("player_state_collapsed")) {
                    videoEvents.l(d.f.a.a.a.e.j.b_2.COLLAPSED);
                    Logger.debug("ADSDK_OM_MANAGER [playbackProgressEventsNativeVideo] event [PLAYER_STATE_CHANGE]" +
                            " state [PLAYER_STATE_COLLAPSED]");

                } else if (playerStateChange.equals("player_state_normal")) {
                    videoEvents.l(d.f.a.a.a.e.j.b_2.NORMAL);
                    Logger.debug("ADSDK_OM_MANAGER [playbackProgressEventsNativeVideo] event [PLAYER_STATE_CHANGE]" +
                            " state [PLAYER_STATE_NORMAL]");

                } else if (playerStateChange.equals("player_state_expanded")) {
                    videoEvents.l(d.f.a.a.a.e.j.b_2.EXPANDED);
                    Logger.debug("ADSDK_OM_MANAGER [playbackProgressEventsNativeVideo] event [PLAYER_STATE_CHANGE]" +
                            " state [PLAYER_STATE_EXPANDED]");

                } else if (playerStateChange.equals("player_state_fullscreen")) {
                    videoEvents.l(d.f.a.a.a.e.j.b_2.FULLSCREEN);
                    Logger.debug("ADSDK_OM_MANAGER [playbackProgressEventsNativeVideo] event [PLAYER_STATE_CHANGE]" +
                            " state [PLAYER_STATE_FULLSCREEN]");
                }
                break;
            case "adUserInteraction":
                if (eventData == null) {
                    return;
                }
                String interactionType = (String) eventData.get("adUserInteraction");
                // Compared with the constant on the left, so a missing "adUserInteraction" value
                // falls through without a call.
                if ("interaction_type_click".equals(interactionType)) {
                    videoEvents.a(d.f.a.a.a.e.j.a_2.CLICK);
                    Logger.debug("ADSDK_OM_MANAGER [playbackProgressEventsNativeVideo] event [AD_USER_INTERACTION]"
                            + " interactionType [InteractionTypeClick]");
                } else if ("interaction_type_invitation_accepted".equals(interactionType)) {
                    videoEvents.a(d.f.a.a.a.e.j.a_2.INVITATION_ACCEPTED);
                    Logger.debug("ADSDK_OM_MANAGER [playbackProgressEventsNativeVideo] event [INTERACTION_TYPE_INVITATION_ACCEPTED]"
                            + " interactionType [INTERACTION_TYPE_INVITATION_ACCEPTED]");
                }
                break;
        }
    }

}
