package app.net.task;

import android.content.Context;

import org.json.JSONObject;

import sdk.core.ProviderRegistry;
import app.sdk.core.config.AdProvider;
import app.sdk.core.log.Logger;
import app.sdk.core.util.ApiEndpoints;
import app.sdk.core.util.MacroUtils;
import app.sdk.core.util.StringUtils;

/**
 * Sends the session details JSON to the provider registered as "session_tracker", notifying the
 * delegate of the outcome.
 */
public final class SessionDetailsTask extends TrackerTask {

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
  public Object onResult(String result) {
    return handleResult(result);
  }

  @Override
  public String getBody() {
    if (sessionConfig != null && StringUtils.isNotEmpty(sessionConfig.getProviderId())) {
      // sessionDetails must be non-null whenever a provider id is configured, since toString is
      // called on it.
      return MacroUtils.buildSessionBody(context, sessionConfig.getProviderId(), sessionDetails.toString());
    }

    return "";
  }

  @Override
  public String getUrl() {
    String url = "";
    // The URL is chosen when the provider id is present, not the base URL; a null base URL here
    // makes the replace call throw.
    if (sessionConfig != null && StringUtils.isNotEmpty(sessionConfig.getProviderId())) {
      url = sessionConfig.getBaseUrl();
      if (ApiEndpoints.overrideBaseUrl.contains(ApiEndpoints.defaultHost)) {
        url = url.replace("https://api.adkit.example/api/", ApiEndpoints.overrideBaseUrl);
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

  /**
   * A non-empty response reports success; empty or null reports failure. Nothing is sent to a
   * missing delegate.
   */
  @Override
  public void onPostExecute(String result) {
    if (resultDelegate == null) {
      Logger.debug("resultDelegate for SendSessionDetailsTask not present, cannot notify result!");
      return;
    }

    if (StringUtils.isNotEmpty(result)) {
      resultDelegate.onSuccess(null);
    } else {
      resultDelegate.onFailure("failed to send session data!");
    }
  }
}
