package app.net.task;

import android.content.Context;

import sdk.core.ProviderRegistry;
import app.net.log.Logger;
import app.net.model.AdProvider;
import app.net.model.FeedbackForm;
import app.net.util.ApiEndpoints;
import app.net.util.MacroUtils;
import app.net.util.StringUtils;

/**
 * Sends feedback for one offer and only logs the outcome; there is no listener.
 */
public final class FeedbackTask extends TrackerTask {
    public AdProvider endpoint;
    public FeedbackForm form;

    public FeedbackTask(Context context, FeedbackForm form) {
        super(context);
        // With the "submit_feedback" provider missing, the URL and post data are empty.
        this.endpoint = ProviderRegistry.getInstance().getProvider("submit_feedback");
        this.form = form;
    }

    @Override
    public Object parseResponse(String response) {
        handleResponse(response);
        return response;
    }

    @Override
    public String getPostData() {
        // The form's fields are encoded into the request by the macro builder for the configured
        // endpoint.
        if (endpoint != null && StringUtils.isNotEmpty(endpoint.getEndpoint()))
            return MacroUtils.buildFeedbackUrl(context, endpoint.getEndpoint(), form);
        else
            return "";
    }

    @Override
    public String getUrl() {
        String url = "";
        if (endpoint != null && StringUtils.isNotEmpty(endpoint.getUrl())) {
            url = endpoint.getUrl();
            if (ApiEndpoints.CUSTOM_BASE_URL.contains(ApiEndpoints.DEFAULT_BASE_URL))
                url = url.replace(ApiEndpoints.API_PREFIX, ApiEndpoints.CUSTOM_BASE_URL);
        }

        return url;
    }

    @Override
    public HttpMethod getMethod() {
        if (endpoint != null)
            return endpoint.getMethod();
        else
            return HttpMethod.GET;
    }

    public String handleResponse(String response) {
        return response;
    }

    public void onPostExecute(String response) {
        if (StringUtils.isNotEmpty(response)) {
            // form is dereferenced in both branches, so a null form throws at this point.
            Logger.info("successfully sent ad-feedback for offerId: " + form.getOfferId());
        } else {
            Logger.info("failed to send ad-feedback for offerId: " + form.getOfferId());
        }
    }

    @Override
    public void onPostExecute(Object response) {
        onPostExecute((String) response);
    }
}
