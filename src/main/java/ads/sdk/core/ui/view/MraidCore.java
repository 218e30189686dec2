package ads.sdk.core.ui.view;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.tellalin.sdk.userinterface.view.layout.TellalinMRAIDViewLayout;

import ad.card.AdCardController;
import ad.card.BaseAdCard;
import ads.sdk.api.MraidListener;
import ads.sdk.core.ui.view.vpaid.VpaidController;
import app.ads.moat.MoatTrackerHolder;
import app.feedback.ui.BaseWebView;
import app.feedback.ui.FeedbackChromeClient;
import app.net.log.Logger;
import app.net.util.StringUtils;
import sdk.core.ads.data.model.AdCampaign;

/**
 * MRAID engine: shows the creative in the layout's web view with a small mraid bridge. The
 * bridge calls back through "mraid://command?..." URLs, which are turned into MraidListener calls;
 * sensor and location updates are passed to the page as mraid events.
 */
public class MraidCore {

    /**
     * The mraid object given to the page
     */
    public static final String BRIDGE = "(function(){if(window.mraid)return;var l={},s='loading',rp={};"
            + "function c(n,q){location.href='mraid://'+n+(q?'?'+q:'');}"
            + "function e(v){return encodeURIComponent(v==null?'':v);}"
            + "function p(n){return function(o,id){c(n,'parameters='+e(JSON.stringify(o||{}))+'&callBackId='+e(id));};}"
            + "window.mraid={getVersion:function(){return '2.0';},getState:function(){return s;},"
            + "isViewable:function(){return s!='loading'&&s!='hidden';},"
            + "addEventListener:function(n,f){(l[n]=l[n]||[]).push(f);},"
            + "removeEventListener:function(n,f){l[n]=(l[n]||[]).filter(function(x){return x!==f;});},"
            + "close:function(){c('close');},open:function(u){c('open','url='+e(u));},"
            + "expand:function(u){c('expand','url='+e(u));},"
            + "setResizeProperties:function(o){rp=o||{};},getResizeProperties:function(){return rp;},"
            + "resize:function(){c('resize','width='+e(rp.width)+'&height='+e(rp.height)+'&offsetX='+e(rp.offsetX||0)+'&offsetY='+e(rp.offsetY||0));},"
            + "useCustomClose:function(b){c('useCustomClose','value='+!!b);},"
            + "setShakeProperties:p('setShakeProperties'),setHeadingProperties:p('setHeadingProperties'),setTiltProperties:p('setTiltProperties'),"
            + "_fire:function(n){var a=[].slice.call(arguments,1);(l[n]||[]).forEach(function(f){f.apply(null,a);});},"
            + "_state:function(v){s=v;mraid._fire('stateChange',v);}};})();";

    /**
     * Used for web view setup and pixel density; setOrientation has an effect only when this is an
     * Activity.
     */
    public final Context context;
    /**
     * Passed to the layout, and chooses whether a finished load reports onMraidInterstitialShow or
     * onMraidShow.
     */
    public final boolean isFullScreen;
    /**
     * When the value is 2, Moat tracking is attached in loadContent and started in onPageFinished.
     */
    public final int adType;
    public final TellalinMRAIDViewLayout layout;
    /**
     * Set by loadContent; every page command and click is reported here.
     */
    public MraidListener listener;
    /**
     * May be null; then no JavaScript bridge or replay click is set up, and click URLs are not
     * routed.
     */
    public BaseAdCard card;

    public MraidCore(Context context, boolean isFullScreen, int adType) {
        // Reward UI off and no ad id; both values are only logged by the full constructor.
        this(context, isFullScreen, false, null, adType);
    }

    public MraidCore(Context context, boolean isFullScreen, boolean showRewardVideoUi, String adId, int adType) {
        this.context = context;
        this.isFullScreen = isFullScreen;
        this.adType = adType;
        // The layout supplies the web view, close button, replay image, feedback controller and
        // the loaded flag that the rest of this class relies on.
        layout = new TellalinMRAIDViewLayout(context, isFullScreen);
        Logger.debug("MRAID view for ad " + adId + ", type " + adType + ", reward ui " + showRewardVideoUi);
    }

    public View getView() {
        return layout;
    }

    public TellalinMRAIDViewLayout getLayout() {
        return layout;
    }

    /**
     * Loads the creative: html content, or the page at html when it is a URL
     */
    public void loadContent(String baseUrl, String html, final MraidListener listener, final BaseAdCard card) {
        // Stored so that handleCommand, openUrl and MraidClient can reach them after loading
        // starts.
        this.listener = listener;
        this.card = card;
        // Without a card the campaign is null, and it is passed on as null to the web view, chrome
        // client, feedback controller and Moat.
        AdCampaign campaign = card != null ? card.getCampaign() : null;
        BaseWebView webView = layout.webView;

        webView.configure(context, campaign);
        webView.setWebChromeClient(new FeedbackChromeClient(context, campaign, card));
        webView.setWebViewClient(new MraidClient());
        if (card != null) {
            // The bridge is exposed to the page as window.Android only when the card returns one.
            AdCardController.CardBridge bridge = card.createBridge();
            if (bridge != null) {
                webView.addJavascriptInterface(bridge, "Android");
            }
            layout.replayImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    card.onViewClick(v);
                }
            });
        }
        // Uses the listener argument, so the native close button raises the same close request as
        // mraid.close().
        layout.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMraidViewCloseRequest(layout);
            }
        });
        layout.feedbackController.campaign = campaign;
        layout.feedbackController.card = card;
        // Because a listener is set here, the feedback button calls listener.onClick instead of
        // toggling the panel itself; visibility changes are ignored.
        layout.feedbackController.setupFeedbackListener(new VpaidController.FeedbackListener() {
            @Override
            public void onFeedbackVisibilityChanged(boolean visible) {
            }

            @Override
            public void onFeedbackButtonClick() {
                listener.onClick(layout.feedbackController.feedbackButton);
            }

            @Override
            public void onSendFeedback(String gender, String age, String reason) {
                listener.onSendFeedback(gender, age, reason);
            }
        });
        // The tracker is created for the campaign and attached to the web view before content
        // loads.
        if (adType == 2) {
            MoatTrackerHolder.getInstance().initTracker(campaign);
            MoatTrackerHolder.getInstance().getTracker().startWebViewTracking(webView, campaign);
        }

        // onResume is reported before loading begins.
        listener.onResume();
        // An http, https or file address is loaded as a page without the script, so that page gets
        // mraid only when onPageFinished injects it. Any other string is treated as markup and
        // prefixed with a script tag holding BRIDGE, so mraid already exists, in the loading
        // state, while the page's own scripts run.
        if (URLUtil.isNetworkUrl(html) || URLUtil.isFileUrl(html)) {
            webView.loadUrl(html);
        } else {
            webView.loadDataWithBaseURL(baseUrl, "<script>" + BRIDGE + "</script>" + html, "text/html", "UTF-8", null);
        }
    }

    public void updateUserAgent(String userAgent) {
        // Only a non-empty user agent replaces the current one.
        if (StringUtils.isNotEmpty(userAgent)) {
            layout.webView.getSettings().setUserAgentString(userAgent);
        }
    }

    public void updateHeading(float heading) {
        // A heading of 90.5 becomes mraid._fire('headingChange',90.5), so page listeners receive
        // the number.
        fire("'headingChange'," + heading);
    }

    public void updateLocation(Location location) {
        // Latitude, longitude and accuracy become three separate listener arguments.
        fire("'locationChange'," + location.getLatitude() + "," + location.getLongitude() + "," + location.getAccuracy());
    }

    public void updateTilt(float x, float y, float z) {
        fire("'tiltChange'," + x + "," + y + "," + z);
    }

    public void notifyShake() {
        fire("'shake'");
    }

    public void setOrientation(int orientation) {
        if (context instanceof Activity) {
            ((Activity) context).setRequestedOrientation(orientation);
        }
    }

    public void fire(String eventArgs) {
        // Events sent before the page has finished loading are dropped, not queued. eventArgs is
        // pasted as a JavaScript argument list, so the event name must arrive already quoted, as
        // the update methods do. The window.mraid guard keeps a page without mraid from throwing.
        if (layout.loaded) {
            layout.webView.evaluateJavascript("window.mraid&&mraid._fire(" + eventArgs + ")", null);
        }
    }

    /**
     * Runs a command the page sent through a "mraid://" URL
     */
    public void handleCommand(String command, Uri uri) {
        // Any failure is logged and the command is dropped. Examples are a null listener, or a
        // missing or non-numeric resize value that makes parseInt throw.
        try {
            Logger.debug("MRAID command " + uri);
            switch (command) {
                case "close":
                    listener.onMraidViewCloseRequest(layout);
                    break;
                case "open":
                    openUrl(uri.getQueryParameter("url"));
                    break;
                case "expand":
                    // The state becomes expanded after the listener is called, whatever the
                    // listener does.
                    listener.onExpandRequest(layout, uri.getQueryParameter("url"));
                    setState("expanded");
                    break;
                case "resize":
                    // The bridge sends empty width or height when the resize properties lack them;
                    // parseInt then throws and the catch below logs it. The offsets default to 0.
                    int width = Integer.parseInt(uri.getQueryParameter("width"));
                    int height = Integer.parseInt(uri.getQueryParameter("height"));
                    int offsetX = Integer.parseInt(uri.getQueryParameter("offsetX"));
                    int offsetY = Integer.parseInt(uri.getQueryParameter("offsetY"));
                    // The view changes only when the listener returns true. Dp values are scaled
                    // by density: 320x50 at density 2 gives 640x100 px, and offsetX 10 gives a
                    // translation of 20 px.
                    if (listener.onResizeRequest(layout, width, height, offsetX, offsetY)) {
                        float density = context.getResources().getDisplayMetrics().density;
                        layout.webView.setLayoutParams(new FrameLayout.LayoutParams((int) (width * density), (int) (height * density)));
                        layout.webView.setTranslationX(offsetX * density);
                        layout.webView.setTranslationY(offsetY * density);
                        setState("resized");
                    }
                    break;
                case "useCustomClose":
                    // "true" hides the native close button; any other value shows it.
                    layout.closeButton.setVisibility("true".equals(uri.getQueryParameter("value")) ? View.GONE : View.VISIBLE);
                    break;
                case "setShakeProperties":
                    // parameters holds the JSON text of the property object and callBackId the id
                    // the page passed; getQueryParameter decodes both.
                    listener.setShakeProperties(uri.getQueryParameter("parameters"), uri.getQueryParameter("callBackId"));
                    break;
                case "setHeadingProperties":
                    listener.setHeadingProperties(uri.getQueryParameter("parameters"), uri.getQueryParameter("callBackId"));
                    break;
                case "setTiltProperties":
                    listener.setTiltProperties(uri.getQueryParameter("parameters"), uri.getQueryParameter("callBackId"));
                    break;
                default:
                    // Unknown commands are only logged, and only while logging is enabled.
                    Logger.warn("Unknown MRAID command " + command);
            }
        } catch (Throwable t) {
            Logger.error("MRAID command failed: " + uri, t);
        }
    }

    /**
     * A click in the creative: the listener is told of a tap on the web view, and the card
     * routes the URL
     */
    public void openUrl(String url) {
        // The listener is told of a tap even when there is no card to route the URL.
        listener.onClick(layout.webView);
        if (card != null) {
            card.handleClickUrl(url);
        }
    }

    public void setState(String state) {
        // The state is pasted inside single quotes. mraid._state stores it for getState and fires
        // stateChange with it.
        layout.webView.evaluateJavascript("window.mraid&&mraid._state('" + state + "')", null);
    }

    public class MraidClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // onPageFinished can run again for later navigations; the loaded flag keeps bridge
            // setup and the load and show callbacks to one time.
            if (layout.loaded) {
                return;
            }
            // The bridge's window.mraid guard skips redefinition when the script tag has already
            // created mraid. In both cases the state becomes default and ready fires.
            view.evaluateJavascript(BRIDGE + "mraid._state('default');mraid._fire('ready');", null);
            if (adType == 2) {
                MoatTrackerHolder.getInstance().getTracker().startWebViewAdTracking();
            }
            // Marked loaded before the callbacks, so fire() and link-as-click handling are active
            // when the listener hears of the load.
            layout.markLoaded();
            listener.onMraidInterstitialLoaded(layout);
            // Both show callbacks come after onMraidInterstitialLoaded.
            if (isFullScreen) {
                listener.onMraidInterstitialShow(layout);
            } else {
                listener.onMraidShow(layout);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            final Uri uri = Uri.parse(url);
            // mraid commands never navigate the web view.
            if ("mraid".equals(uri.getScheme())) {
                // Run after the navigation callback returns, as a command may remove the web view
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        handleCommand(uri.getHost(), uri);
                    }
                });
                return true;
            }
            // Before loading finishes, navigations such as redirects of the creative proceed in
            // the web view. After that, every link is handled as a click and blocked.
            if (!layout.loaded) {
                return false;
            }
            openUrl(url);
            return true;
        }
    }
}
