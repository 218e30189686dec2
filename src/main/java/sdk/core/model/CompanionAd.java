package sdk.core.model;

import org.json.JSONObject;

import java.io.Serializable;

import app.feedback.ui.BaseWebView;

/**
 * A companion (action or icon) shown over the video in its own web view. Sizes and alignments
 * are kept as text: a number, or "Left"/"Right" and "top"/"bottom".
 */
public class CompanionAd implements Serializable {

    private final String url;
    private final String clickUrl;
    private final String contentType;
    private String width;
    private String height;
    private final String alignX;
    private final String alignY;

    /**
     * Not serialized. After deserialization both are null until setWebView is called.
     */
    private transient BaseWebView webView;
    private transient Tracker tracker;

    public CompanionAd(JSONObject json) {
        // optString gives "" for a missing key, never null.
        url = json.optString("url");
        clickUrl = json.optString("click_url");
        contentType = json.optString("content_type");
        width = json.optString("width");
        height = json.optString("height");
        alignX = json.optString("align_x");
        alignY = json.optString("align_y");
    }

    public String getUrl() {
        return url;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getContentType() {
        return contentType;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getAlignX() {
        return alignX;
    }

    public String getAlignY() {
        return alignY;
    }

    /**
     * Attaches the web view showing the companion; null detaches it and drops its tracker.
     */
    public void setWebView(BaseWebView webView) {
        this.webView = webView;
        // Each attach creates a new tracker.
        this.tracker = webView != null ? new Tracker() : null;
    }

    public Tracker getTracker() {
        return tracker;
    }

    /**
     * Follows the attached web view while the companion is shown.
     */
    public class Tracker {

        public void stop() {
            if (webView != null) {
                webView.stopLoading();
            }
        }
    }
}
