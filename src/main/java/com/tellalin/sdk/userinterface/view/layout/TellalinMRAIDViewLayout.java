/*
 * Builds an MRAID ad's view stack in one FrameLayout: the web view fills it, a centred progress
 * bar covers it until markLoaded, and text controls sit in the corners by gravity. Children added
 * later draw above earlier ones, so the controls stay over the web view. Each view gets a tag that
 * other code can use to find it. dismiss and removeWebView take the web view out and release it
 * while the layout and close control stay.
 */
package com.tellalin.sdk.userinterface.view.layout;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import ads.sdk.core.ui.view.vpaid.VpaidController;
import app.feedback.ui.BaseWebView;

/**
 * Layout of an MRAID ad: the web view, a progress bar until the page has loaded, the skip text,
 * close and replay controls and the feedback controller.
 */
public class TellalinMRAIDViewLayout extends FrameLayout {

    public BaseWebView webView;
    public ProgressBar progressBar;
    public TextView skipTextView;
    public TextView closeButton;
    public TextView replayImageView;
    public VpaidController feedbackController;
    public boolean loaded;

    public TellalinMRAIDViewLayout(Context context, boolean isFullScreen) {
        super(context);
        // Only a full-screen layout gets a black background; otherwise none is set here.
        if (isFullScreen) {
            setBackgroundColor(Color.BLACK);
        }

        // The web view is added first so it lies beneath every control added after it.
        webView = new BaseWebView(context);
        webView.setTag("tellalin_tag_mraid_web_view");
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // The skip text starts hidden and empty; the close control is visible from the start; the
        // replay control starts hidden.
        skipTextView = VpaidController.addLabel(this, "", "tellalin_tag_skip_text_view", Gravity.TOP | Gravity.START);
        skipTextView.setVisibility(View.GONE);
        closeButton = VpaidController.addLabel(this, "Close", "tellalin_tag_close_button", Gravity.TOP | Gravity.END);
        replayImageView = VpaidController.addLabel(this, "Replay", "tellalin_tag_replay_image_view", Gravity.BOTTOM | Gravity.START);
        replayImageView.setVisibility(View.GONE);

        // The controller is given this layout, and its feedbackButton is listed in getSubViews.
        feedbackController = new VpaidController(context, this, null, null);
    }

    /**
     * The controls over the web view (friendly obstructions for measurement)
     */
    public ArrayList<View> getSubViews() {
        // Four views in a fixed order; the web view and progress bar are not among them.
        ArrayList<View> views = new ArrayList<>();
        views.add(skipTextView);
        views.add(closeButton);
        views.add(replayImageView);
        views.add(feedbackController.feedbackButton);
        return views;
    }

    public void markLoaded() {
        // Nothing in this class sets loaded back to false.
        loaded = true;
        progressBar.setVisibility(View.GONE);
    }

    public void showFeedbackButton() {
        feedbackController.feedbackButton.setVisibility(View.VISIBLE);
    }

    /**
     * Ends the creative: the web view is released and only the close control is left. May be
     * called from the page's JavaScript thread.
     */
    public void dismiss() {
        // Posting to the main looper moves the view changes onto the UI thread; they run later,
        // after dismiss has returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                removeWebView(webView);
                feedbackController.hideDialog();
                closeButton.setVisibility(View.VISIBLE);
            }
        });
    }

    public void removeWebView(BaseWebView view) {
        // After the first removal the view's parent is no longer this layout, so a second call
        // does nothing and release runs only once per view.
        if (view != null && view.getParent() == this) {
            removeView(view);
            view.release();
        }
    }
}
