package app.net.task;

import android.content.Context;

import sdk.core.ProviderRegistry;
import app.net.log.Logger;
import app.net.model.AdProvider;
import app.net.model.RevenueEvent;
import app.net.util.ApiEndpoints;
import app.net.util.MacroUtils;
import app.net.util.StringUtils;

/**
 * Reports a mediation revenue event to the "gratification_tracker" endpoint and only logs the
 * outcome.
 */
public final class GratificationTask extends TrackerTask {

    public AdProvider endpoint;
    public final RevenueEvent revenueEvent;

    public GratificationTask(final Context context, RevenueEvent revenueEvent) {
        super(context);
        this.endpoint = ProviderRegistry.getInstance().getProvider("gratification_tracker");
        this.revenueEvent = revenueEvent;
    }

    @Override
    public Object parseResponse(String response) {
        handleResponse(response);
        return response;
    }

    @Override
    public String getPostData() {
        // With no endpoint, the post data is empty and the event is not encoded.
        if (endpoint != null && StringUtils.isNotEmpty(endpoint.getEndpoint()))
            return MacroUtils.buildRevenueUrl(context, endpoint.getEndpoint(), revenueEvent);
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
        // A non-empty body is the only success test.
        if (StringUtils.isNotEmpty(response)) {
            Logger.info("successfully sent mediation gratify");
        } else {
            Logger.info("failed to sent mediation gratify");
        }
    }

    @Override
    public void onPostExecute(Object response) {
        onPostExecute((String) response);
    }
}
