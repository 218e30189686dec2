package app.net.task;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import sdk.core.ProviderRegistry;
import app.net.constant.ErrorCode;
import app.net.log.Logger;
import app.net.model.AdProvider;
import app.net.util.ApiEndpoints;
import app.net.util.MacroUtils;
import app.net.util.StringUtils;

/**
 * Asks the server for a package-to-category map and returns a JSON object that counts the
 * installed apps per category.
 */
public final class CategoryRequestTask extends TrackerTask<String> {

    public final AdProvider endpoint;
    public CategoryResultListener listener;
    public String errorMessage = "";

    public CategoryRequestTask(Context context, CategoryResultListener listener) {
        super(context);
        // The provider can be absent; every method below falls back to an empty string or GET when
        // endpoint is null.
        this.endpoint = ProviderRegistry.getInstance().getProvider("get_categories");
        this.listener = listener;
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

    @Override
    public String parseResponse(String response) {
        String categoryData = null;

        try {
            if (StringUtils.isValidResponse(response)) {
                // Installed package names are collected once and then looked up for each server
                // entry; List.contains is a linear scan.
                Iterator<ApplicationInfo> appIterator = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA).iterator();
                List<String> applications = new ArrayList<>();

                while (appIterator.hasNext())
                    applications.add(appIterator.next().packageName);

                // The "response" field holds a JSON array encoded as a string, so it is parsed a
                // second time; an empty or missing field yields null with no errorMessage set.
                String packagesData = new JSONObject(response).optString("response").trim();

                if (StringUtils.isNotEmpty(packagesData)) {
                    JSONArray packageArray = new JSONArray(packagesData);
                    JSONObject categoryJson = new JSONObject();

                    // count the installed packages per category
                    for (int index = 0; index < packageArray.length(); index++) {
                        JSONObject packageJson = packageArray.optJSONObject(index);

                        if (packageJson != null) {
                            Iterator<String> keyIterator = packageJson.keys();

                            while (keyIterator.hasNext()) {
                                String packageName = keyIterator.next();

                                if (applications.contains(packageName)) {
                                    // The cast assumes every value is a string; any other type
                                    // throws and is reported as ERROR_UNKNOWN.
                                    String category = (String) packageJson.get(packageName);
                                    int count = categoryJson.optInt(category, 0);
                                    // Example: two installed packages mapped to "games" give
                                    // {"games":2}; a package listed twice across entries is
                                    // counted twice.
                                    categoryJson.put(category, count + 1);
                                }
                            }
                        }
                    }

                    Logger.info("Category data :" + categoryJson.toString());

                    // If none of the listed packages is installed, the result is null and the
                    // error explains there was no match.
                    if (categoryJson.length() > 0)
                        categoryData = categoryJson.toString();
                    else
                        errorMessage = "Failed to get matching category";
                }
            }
        } catch (Exception e) {
            errorMessage = ErrorCode.ERROR_UNKNOWN.toString();
            Logger.error("Category request failed ", e);
        }
        return categoryData;
    }

    @Override
    public void onPostExecute(String response) {
        if (listener == null) {
            Logger.debug("resultDelegate for GetCategoryTask not present, cannot notify result!");
            return;
        }

        if (response != null)
            listener.onSuccess(response);
        else
            listener.onFailure(errorMessage);
    }

    public interface CategoryResultListener extends ResultCallback<String, String> {
    }
}
