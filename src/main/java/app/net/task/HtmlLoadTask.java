package app.net.task;

import android.content.Context;

import app.net.log.Logger;
import app.net.util.StringUtils;

/**
 * Fetches the page at url; a non-empty body counts as success.
 */
public final class HtmlLoadTask extends TrackerTask {
    public String url;
    public HtmlResultListener listener;

    public HtmlLoadTask(Context context, String url, HtmlResultListener listener) {
        super(context);
        this.context = context;
        this.url = url;
        this.listener = listener;
    }

    @Override
    public Object parseResponse(String response) {
        handleResponse(response);
        return response;
    }

    public String handleResponse(String response) {
        return response;
    }

    @Override
    public String getPostData() {
        return "";
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    public void onReceived(String response) {
    }

    /**
     * Overload invoked through the raw-typed onPostExecute(Object) below, which casts the result
     * to String.
     */
    public void onPostExecute(String response) {
        if (listener == null) {
            Logger.debug("resultDelegate for GetHTMLTask not present, cannot notify result!");
            return;
        }

        if (StringUtils.isNotEmpty(response)) {
            Logger.debug("Got response of :" + this.url);
            listener.onSuccess(response);
        } else {
            listener.onFailure("failed to load html content!");
        }
    }

    @Override
    public void onPostExecute(Object response) {
        onPostExecute((String) response);
    }

    public interface HtmlResultListener extends ResultCallback<String, String>{}
}
