/*
 * Full-size black FrameLayout that stacks the VPAID web view, a centred progress bar and a
 * VpaidController feedback layer. The Moat tracker is set up for the campaign and attached to the
 * web view at construction. Ad tracking starts when the page finishes, which also hides the
 * progress bar. Every navigation the page attempts is handed to the card as a click.
 */
package ads.sdk.core.ui.view.vpaid;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import ad.card.VpaidInterstitial;
import app.ads.moat.MoatTrackerHolder;
import app.feedback.ui.BaseWebView;
import app.feedback.ui.FeedbackChromeClient;
import sdk.core.ads.data.model.AdCampaign;

/**
 * VPAID ad view: the web view that plays the VPAID payload, a progress bar until the page has
 * loaded, and the feedback controller.
 */
public class VpaidView extends FrameLayout {

    public BaseWebView webView;
    public ProgressBar progressBar;
    public VpaidController controller;

    public VpaidView(final Context context, AdCampaign campaign, final VpaidInterstitial card) {
        super(context);
        setBackgroundColor(Color.BLACK);

        webView = new BaseWebView(context);
        webView.configure(context, campaign);
        // The chrome client gets no card.
        webView.setWebChromeClient(new FeedbackChromeClient(context, campaign, null));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs on every page finish, so the bar stays hidden after the first load.
                progressBar.setVisibility(GONE);
                MoatTrackerHolder.getInstance().getTracker().startWebViewAdTracking();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links the ad opens are its clicks and leave the ad view in place
                card.onVpaidClick(url);
                // Returning true stops the web view from loading the URL itself.
                return true;
            }
        });
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // Created last, so its panel and button lie above the web view and the progress bar; no
        // card is given.
        controller = new VpaidController(context, this, campaign, null);

        // The tracker is attached before any load, so onPageFinished can start ad tracking.
        MoatTrackerHolder.getInstance().initTracker(campaign);
        MoatTrackerHolder.getInstance().getTracker().startWebViewTracking(webView, campaign);
    }

    public BaseWebView getWebViewVPAID() {
        return webView;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }
}
