package app.net.task;

import android.content.Context;

import sdk.core.ProviderRegistry;
import app.net.log.Logger;
import app.net.model.AdProvider;
import app.net.util.ApiEndpoints;
import app.net.util.MacroUtils;
import app.net.util.StringUtils;

/**
 * Posts the category counts string and reports only success or failure; onSuccess always receives
 * null.
 */
public final class CategoryCountTask extends TrackerTask {

    public CountResultListener listener;

    public AdProvider endpoint;
    public String categories;

    public CategoryCountTask(Context context, String category, CountResultListener listener) {
        super(context);
        this.endpoint = ProviderRegistry.getInstance().getProvider("post_categories_count");
        this.categories = category;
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
            return MacroUtils.buildCategoryCountUrl(context, endpoint.getEndpoint(), categories);
        else
            return "";
    }

    @Override
    public String getUrl() {
        String url = "";
        // Unlike the other tasks, this guard checks getEndpoint rather than getUrl, so an empty
        // URL can still be returned when the endpoint is set.
        if (endpoint != null && StringUtils.isNotEmpty(endpoint.getEndpoint())) {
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
            Logger.debug("resultDelegate for SendCategoryTask not present, cannot notify result!");
            return;
        }

        if (StringUtils.isNotEmpty(response)) {
            // Any non-empty body counts as success; its content is not inspected.
            listener.onSuccess(null);
        } else {
            listener.onFailure("failed to send category data!");
        }
    }

    @Override
    public void onPostExecute(Object response) {
        onPostExecute((String) response);
    }

    public interface CountResultListener extends ResultCallback<Void, String> {
    }
}
