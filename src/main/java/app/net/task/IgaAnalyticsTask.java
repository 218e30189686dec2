package app.net.task;

import android.content.Context;

import sdk.core.ProviderRegistry;
import app.net.log.Logger;
import app.net.model.AdProvider;
import app.net.util.ApiEndpoints;
import app.net.util.MacroUtils;
import app.net.util.StringUtils;

/**
 * Reports the IGA payload together with a duration in minutes to the "iga_tracker" endpoint.
 */
public final class IgaAnalyticsTask extends TrackerTask {
    public AdProvider endpoint;

    public String payload;
    public float minutes;
    public AnalyticsResultListener listener;

    public IgaAnalyticsTask(Context context, String payload, long millis, AnalyticsResultListener listener) {
        super(context);
        this.endpoint = ProviderRegistry.getInstance().getProvider("iga_tracker");
        this.payload = payload;
        // milliseconds to minutes
        this.minutes = ((float) millis) / 1000 / 60;
        this.listener = listener;
    }

    @Override
    public Object parseResponse(String response) {
        handleResponse(response);
        return response;
    }

    @Override
    public String getPostData() {
        if (endpoint != null && StringUtils.isNotEmpty(endpoint.getEndpoint()))
            return MacroUtils.buildIgaUrl(context, endpoint.getEndpoint(), payload, minutes);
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
        if (listener == null) {
            Logger.debug("resultDelegate for SendIGAAnalyticsTask not present, cannot notify result!");
            return;
        }

        // Success means only that the body is non-empty; the listener receives null either way.
        if (StringUtils.isNotEmpty(response)) {
            listener.onSuccess(null);
        } else {
            listener.onFailure("failed to send IGA Analytics data!");
        }
    }

    @Override
    public void onPostExecute(Object response) {
        onPostExecute((String) response);
    }

    public interface AnalyticsResultListener extends ResultCallback<Void, String> {
    }
}
