package app.net.task;

import android.content.Context;

import sdk.core.ProviderRegistry;
import app.net.log.Logger;
import app.net.model.AdProvider;
import app.net.model.DeviceInfo;
import app.net.util.ApiEndpoints;
import app.net.util.MacroUtils;
import app.net.util.StringUtils;

/**
 * Fire-and-forget install notification; a non-empty response sets the persisted notified flag, and
 * no listener is involved.
 */
public final class AppInstallTask extends TrackerTask {
    public final AdProvider endpoint;

    public AppInstallTask(Context context) {
        super(context);
        // With no "app_install_tracker" provider, the URL and post data are empty strings.
        this.endpoint = ProviderRegistry.getInstance().getProvider("app_install_tracker");
    }

    @Override
    public Object parseResponse(String response) {
        handleResponse(response);
        return response;
    }

    @Override
    public String getPostData() {
        if (endpoint != null && StringUtils.isNotEmpty(endpoint.getEndpoint()))
            return MacroUtils.buildUrl(context, endpoint.getEndpoint());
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
            Logger.info("successfully notified app install!");
            // Only a non-empty reply marks the install as notified; a failure leaves the flag as
            // it was.
            DeviceInfo.getInstance(context).setAppInstallNotified(true);
        } else {
            Logger.info("failed to notify app install!");
        }
    }

    @Override
    public void onPostExecute(Object response) {
        onPostExecute((String) response);
    }
}
