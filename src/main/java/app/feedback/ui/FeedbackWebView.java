package app.feedback.ui;

import app.net.model.DeviceInfo;
import app.net.model.FeedbackForm;
import app.net.task.FeedbackTask;
import sdk.core.ads.data.model.AdCampaign;
import app.net.util.StringUtils;
import app.net.log.Logger;
import sdk.core.action.click.ClickHandler;

import android.content.Context;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class FeedbackWebView extends BaseWebView {

    /**
     * configure() adds this view itself, so each call to configure adds one more entry.
     */
    public ArrayList<View> subViews = new ArrayList<>();
    public ReportSubmitListener reportListener;
    /**
     * Set by either error callback and cleared each time a URL is intercepted, so it reflects the
     * latest navigation.
     */
    public boolean loadFailed;

    public FeedbackWebView(Context context) {
        super(context);
    }

    @Override
    public void configure(final Context context, AdCampaign campaign) {
        super.configure(context, campaign);

        subViews.add(this);

        setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                markLoadFailed();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                markLoadFailed();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.debug("shouldOverrideUrlLoading: " + url);
                loadFailed = false;
                try {
                    // feedback://submit?<7-char key>=<url-encoded JSON> or feedback://close
                    if (url.startsWith("feedback://")) {
                        String[] parts = url.substring(11).split("\\?");
                        String code = parts[0];
                        if ("submit".equalsIgnoreCase(code)) {
                            // A submit URL with no query part makes parts[1] throw, which the
                            // catch turns into returning false.
                            String data = parts[1].substring(7);
                            JSONObject object = new JSONObject(URLDecoder.decode(data, "UTF-8"));

                            // Fields missing from the decoded JSON are passed as empty strings by
                            // optString.
                            reportListener.onSubmit(
                                    object.optString("gender"),
                                    object.optString("age"),
                                    object.optString("reason"));

                        } else if ("close".equalsIgnoreCase(code)) {
                            reportListener.onClose();
                        }
                    } else {
                        // Other URLs are decoded once before being handed to ClickHandler, and
                        // returning true keeps the WebView from loading them itself.
                        url = URLDecoder.decode((url), "UTF-8");
                        new ClickHandler(context).openUrl(url);
                    }
                    return true;
                } catch (Throwable t) {
                    Logger.exception(t);
                }
                // Reached only after an exception, so the WebView then loads the URL itself.
                return false;
            }
        });

        // A plain WebChromeClient gives default handling of JavaScript dialogs and other chrome
        // events.
        setWebChromeClient(new WebChromeClient());

        // Without a feedback URL nothing is loaded and only a warning is logged.
        if (StringUtils.isNotEmpty(DeviceInfo.getInstance(context).getFeedbackUrl())) {
            loadUrl(DeviceInfo.getInstance(context).getFeedbackUrl());
        } else {
            Logger.warn("Could not get Feedback URL");
        }
    }

    public boolean submitFeedback(Context context, String gender,
                                  String age,
                                  String reason,
                                  AdCampaign campaign,
                                  String comment) {

        // The offer id is empty when either the context or the campaign is null, and then nothing
        // is sent and false is returned.
        String offerId = context != null && campaign != null ? campaign.getOfferId() : "";
        if (!StringUtils.isNotEmpty(offerId)) {
            Logger.warn("Failed to find offer id for submit feedback");
            return false;
        }

        FeedbackForm form = new FeedbackForm();
        form.setAge(age);
        form.setGender(gender);
        form.setReason(reason);
        form.setOfferId(offerId);
        form.setComment(comment);

        FeedbackTask task = new FeedbackTask(context, form);
        task.execute();
        // True means only that the task was started, not that the feedback was delivered.
        return true;
    }

    public final void markLoadFailed() {
        this.loadFailed = true;
        Logger.warn("Could not load feedback html");
    }

    public ArrayList<View> getSubViews() {
        return subViews;
    }

    public void setOnReportSubmitListener(ReportSubmitListener listener) {
        this.reportListener = listener;
    }

    /**
     * Receives the form page's answers on submit and its request to close.
     */
    public interface ReportSubmitListener {
        void onSubmit(String gender, String age, String reason);
        void onClose();
    }
}
