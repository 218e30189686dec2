/*
 * Loads the app's ad networks from the server on a background thread and hands them back on the
 * main thread. fetch builds the request URL and runs the HTTP call and parse off the main thread.
 * Either outcome becomes a single listener call. parse first registers each tracker provider with
 * ProviderRegistry and then builds the AdNetwork list; any exception it throws becomes a failure.
 */
package sdk.core.task;

import sdk.core.ProviderRegistry;
import app.ads.core.config.Campaign;
import app.net.log.Logger;
import app.net.model.AdProvider;
import app.net.task.HttpMethod;
import app.net.task.HttpResponse;
import app.net.util.ApiEndpoints;
import app.net.util.MacroUtils;
import sdk.core.ads.util.HttpClient;
import app.net.util.StringUtils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tellalin.sdk.adnetworks.AdNetwork;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the app's network list from the ad server, registers the tracker endpoints it brings
 * and builds one AdNetwork per entry. The listener is called on the main thread.
 */
public class NetworkFetcher {

    public interface NetworkFetchListener {
        void onSuccess(List<AdNetwork> adNetworks);

        void onFailure(String error);
    }

    public static void fetch(final Context context, String appId, String appKey, final NetworkFetchListener listener) {
        // Both ids are encoded so that their characters can't break the query string.
        final String url = ApiEndpoints.API_PREFIX + "networks?appId=" + MacroUtils.encode(appId)
                + "&appKey=" + MacroUtils.encode(appKey);
        StringUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // A null list is what selects onFailure below; error stays empty only when a list
                // was parsed.
                List<AdNetwork> networks = null;
                String error = "";
                try {
                    HttpResponse response = HttpClient.execute(url, context);
                    if (response.success)
                        networks = parse(response.body);
                    else
                        error = "failed to fetch ad networks!";
                } catch (Throwable t) {
                    // Throwable is caught so that parse errors, including JSON and enum-lookup
                    // failures, also end in onFailure, with their message appended.
                    Logger.error("ad network fetch failed", t);
                    error = "failed to fetch ad networks! " + t.getMessage();
                }

                // Final copies, so the main-thread Runnable can capture the outcome.
                final List<AdNetwork> result = networks;
                final String failure = error;
                // The listener runs on the main looper, whatever thread did the fetch.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null)
                            listener.onSuccess(result);
                        else
                            listener.onFailure(failure);
                    }
                });
            }
        });
    }

    /**
     * Throws on any problem the server reports or any structural one; fetch turns the exception
     * into onFailure.
     */
    private static List<AdNetwork> parse(String body) throws Exception {
        JSONObject json = new JSONObject(body);
        // A body without "success": true is refused, using the server's message when it gives one.
        if (!json.optBoolean("success"))
            throw new Exception(json.optString("message", "network list not available"));

        JSONArray providers = json.optJSONArray("providers");
        for (int i = 0; providers != null && i < providers.length(); i++) {
            JSONObject provider = providers.getJSONObject(i);
            // The method defaults to GET and is upper-cased, so "post" matches POST; an unknown
            // name makes valueOf throw.
            HttpMethod method = HttpMethod.valueOf(provider.optString("method", "GET").toUpperCase());
            // Each provider needs a "type", because getString throws when it is absent.
            ProviderRegistry.getInstance().registerProvider(provider.getString("type"),
                    new AdProvider(provider.optString("endpoint"), provider.optString("url"), method));
        }

        List<AdNetwork> networks = new ArrayList<>();
        // Unlike providers, a missing "networks" array throws.
        JSONArray entries = json.getJSONArray("networks");
        for (int i = 0; i < entries.length(); i++) {
            AdNetwork network = AdNetwork.create(new Campaign(entries.getJSONObject(i)));
            // Entries that AdNetwork.create can't turn into a network are dropped rather than
            // failing the fetch.
            if (network != null)
                networks.add(network);
        }
        // Because of this check, onSuccess always gets at least one network; providers registered
        // above stay registered even when this throws.
        if (networks.isEmpty())
            throw new Exception("no ad networks for this app");

        Logger.debug(networks.size() + " ad networks fetched");
        return networks;
    }
}
