/*
 * Posts a session-details JSON object to the provider registered as "session_tracker" and tells an
 * optional delegate whether a non-empty response came back. The URL, method and body come from
 * that provider's config. The body is built by MacroUtils from the configured endpoint and the
 * JSON object's string form.
 */
package app.net.task;

import android.content.Context;

import org.json.JSONObject;

import sdk.core.ProviderRegistry;
import app.net.model.AdProvider;
import app.net.log.Logger;
import app.net.util.ApiEndpoints;
import app.net.util.MacroUtils;
import app.net.util.StringUtils;

public final class SessionDetailsTask extends TrackerTask<String> {

  public JSONObject sessionDetails;
  public SessionResultDelegate resultDelegate;
  public AdProvider sessionConfig = ProviderRegistry.getInstance().getProvider("session_tracker");

  public interface SessionResultDelegate extends
          ResultCallback<Void, String>{
  }

  public SessionDetailsTask(Context context, JSONObject sessionDetails, SessionResultDelegate delegate)  {
    super(context);
    this.sessionDetails = sessionDetails;
    resultDelegate = delegate;
  }


  @Override
  public String parseResponse(String result) {
    return handleResult(result);
  }

  @Override
  public String getPostData() {
    if (sessionConfig != null && StringUtils.isNotEmpty(sessionConfig.getEndpoint())) {
      // sessionDetails must be non-null, since its string form is taken here.
      return MacroUtils.buildSessionBody(context, sessionConfig.getEndpoint(), sessionDetails.toString());
    }

    return "";
  }

  @Override
  public String getUrl() {
    String url = "";
    // The endpoint, not the URL, decides whether a URL is returned; getPostData uses the same
    // check, so the URL and the body are either both taken from the config or both empty.
    if (sessionConfig != null && StringUtils.isNotEmpty(sessionConfig.getEndpoint())) {
      url = sessionConfig.getUrl();
      if (ApiEndpoints.CUSTOM_BASE_URL.contains(ApiEndpoints.DEFAULT_BASE_URL)) {
        url = url.replace(ApiEndpoints.API_PREFIX, ApiEndpoints.CUSTOM_BASE_URL);
      }
    }
    return url;

  }

  @Override
  public HttpMethod getMethod() {
    return (sessionConfig != null) ? sessionConfig.getMethod() : HttpMethod.GET;
  }

  public String handleResult(String result) {
    return result;
  }

  @Override
  public void onPostExecute(String result) {
    if (resultDelegate == null) {
      Logger.debug("resultDelegate for SendSessionDetailsTask not present, cannot notify result!");
      return;
    }

    // A non-empty body counts as success, and the delegate receives no payload either way.
    if (StringUtils.isNotEmpty(result)) {
      resultDelegate.onSuccess(null);
    } else {
      resultDelegate.onFailure("failed to send session data!");
    }
  }
}
