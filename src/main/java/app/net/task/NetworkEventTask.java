/*
 * Sends aggregated tracking-event counts to the provider registered as "network_event_tracker" and
 * reports the outcome to an optional delegate. The overridden hooks take the URL, HTTP method and
 * body from that provider's config. The body wraps a JSON array built from the event list.
 * onPostExecute treats a non-empty result as success and an empty or null one as failure.
 */
package app.net.task;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import sdk.core.ProviderRegistry;
import app.net.model.AdProvider;
import app.net.log.Logger;
import app.sdk.core.tracking.TrackingEvent;
import app.net.util.ApiEndpoints;
import app.net.util.MacroUtils;
import app.net.util.StringUtils;

public final class NetworkEventTask extends TrackerTask<String> {

  /**
   * Looked up when the task is created; if no provider is registered it is null, and then the URL
   * and body are empty and the method is GET.
   */
  public AdProvider trackerConfig = ProviderRegistry.getInstance().getProvider("network_event_tracker");
  public NetworkResultDelegate resultDelegate;
  public List<TrackingEvent> trackingEvents;

  public interface NetworkResultDelegate extends
          ResultCallback<Void, String>{
  }

  public NetworkEventTask(Context context, List<TrackingEvent> trackingEvents, NetworkResultDelegate delegate)  {
    super(context);
    this.trackingEvents = trackingEvents;
    resultDelegate = delegate;
  }


  @Override
  public String parseResponse(String result) {
    return handleResult(result);
  }

  @Override
  public String getPostData() {
    if (trackerConfig != null && StringUtils.isNotEmpty(trackerConfig.getEndpoint())) {
      // MacroUtils fills the configured endpoint with the event array, so the body depends on the
      // endpoint being set.
      return MacroUtils.buildNetworkEventBody(context, trackerConfig.getEndpoint(), buildTrackingJson(trackingEvents));
    }

    return "";
  }

  @Override
  public String getUrl() {
    String url = "";
    if (trackerConfig != null && StringUtils.isNotEmpty(trackerConfig.getUrl())) {
      url =  trackerConfig.getUrl();
      // The API prefix in the configured URL is replaced by the custom base only when the custom
      // base URL contains the default one; otherwise the configured URL is used unchanged.
      if (ApiEndpoints.CUSTOM_BASE_URL.contains(ApiEndpoints.DEFAULT_BASE_URL)) {
        url = url.replace(ApiEndpoints.API_PREFIX, ApiEndpoints.CUSTOM_BASE_URL);
      }
    }
    return url;
  }

  @Override
  public HttpMethod getMethod() {
    return (trackerConfig != null) ?  trackerConfig.getMethod() : HttpMethod.GET;
  }

  public String handleResult(String result) {
    return result;
  }

  @Override
  public void onPostExecute(String result) {
    if (resultDelegate == null) {
      Logger.debug("resultDelegate for SendNetworkTrackerTask not present, cannot notify result!");
      return;
    }

    if (StringUtils.isNotEmpty(result)) {
      // Success carries no payload, so the delegate learns only that some non-empty body came
      // back.
      resultDelegate.onSuccess(null);
    } else {
      resultDelegate.onFailure("failed to send network tracker data!");
    }

  }

  /**
   * Each event becomes an object with network_id, event and count; an event whose put throws is
   * logged and skipped, so the array can be shorter than the list, and a null list throws on
   * iteration.
   */
  public static JSONArray buildTrackingJson(List<TrackingEvent> trackingEvents) {
    JSONArray jsonArray = new JSONArray();
    for (TrackingEvent e : trackingEvents) {
      JSONObject jsonObject = new JSONObject();
      try {
        jsonObject.put("network_id", e.getNetworkId());
        jsonObject.put("event", e.getEvent());
        jsonObject.put("count", e.getCount());
      } catch (Throwable t) {
        Logger.error("Creating Tracking json failed", t);
        continue;
      }
      jsonArray.put(jsonObject);
    }
    return jsonArray;
  }
}
