/*
 * Fires a single tracker URL with a GET, first replacing a session-id placeholder, and reports
 * failures to the provider registered as "failed_tracker". doInBackground is overridden, so the
 * request goes through HttpClient.execute inside this class. A successful body is returned; a
 * failed response or an exception returns null after one failure report. onPostExecute does
 * nothing, so nobody is notified of the outcome.
 */
package app.net.task;

import android.content.Context;

import java.util.UUID;

import sdk.core.ProviderRegistry;
import app.net.model.AdProvider;
import app.net.exception.TrackingException;
import app.net.log.Logger;
import sdk.core.common.SdkUtils;
import app.net.util.ApiEndpoints;
import sdk.core.ads.util.HttpClient;
import app.net.util.MacroUtils;
import app.net.util.StringUtils;

public final class SendTrackerTask extends TrackerTask<String> {

  public String trackerUrl;
  public AdProvider failedConfig = ProviderRegistry.getInstance().getProvider("failed_tracker");
  public String trackingParams;

  public SendTrackerTask(Context context, String trackerUrl, String trackingParams)  {
    super(context);
    this.trackerUrl = trackerUrl;
    this.trackingParams = trackingParams;
  }


  @Override
  public String parseResponse(String result) {
    return handleResult(result);
  }

  @Override
  public String getPostData() {
    return "";
  }

  @Override
  public String doInBackground(Void... args) {
    String tag = SendTrackerTask.class.getSimpleName();
    Logger.debug("executing " + tag + "...");

    String url = null;

    try {
      // getUrl rewrites trackerUrl as a side effect, so the URL logged and sent here has the
      // placeholder already substituted.
      url = getUrl();
      Logger.verbose("Calling SendTrackerTask with url " + url);
      Logger.debug("Calling SendTrackerTask with url " + url);
      HttpResponse response= HttpClient.execute(url, context);
      Logger.debug(tag + ", response: " + response.toString());
      if (response.success) {
        Logger.info("successfully sent tracker!");
        String result = response.body;
        handleResult(result);
        return result; // send result to onPostExecute()!
      }
      Logger.info("failed to send tracker!");
      sendFailedTracker(url);

    } catch (Exception e) {
      // If getUrl threw before url was assigned, url is still null and buildFailedUrl returns an
      // empty string.
      sendFailedTracker(url);
      Logger.error("failed to execute " + tag + "!", e);
    }
    return null;
  }


  /**
   * Only TrackingException is caught and logged; the failure report is sent once, with no retry,
   * and its response is only logged.
   */
  public final void sendFailedTracker(String url) {
    try {
      String failedTrackerUrl = buildFailedUrl(url);
      Logger.debug("Calling SendFailedTrackerTask with url " + failedTrackerUrl);
      HttpResponse response= HttpClient.execute(failedTrackerUrl, context);
      Logger.debug("SendFailedTracker response: " + response.toString());
    } catch (TrackingException exc) {
      Logger.error("SendFailedTracker failed with ", exc);
    }
  }

  public final String buildFailedUrl(String url) {
    String baseUrl = "";
    // Returns "" unless the config exists and the tracker URL, config URL and config endpoint are
    // all non-empty.
    if(failedConfig != null && StringUtils.isNotEmpty(url)
            && StringUtils.isNotEmpty(failedConfig.getUrl())
            && StringUtils.isNotEmpty(failedConfig.getEndpoint()))  {
      baseUrl = failedConfig.getUrl();
      if (ApiEndpoints.CUSTOM_BASE_URL.contains(ApiEndpoints.DEFAULT_BASE_URL)) {
        baseUrl = baseUrl.replace(ApiEndpoints.API_PREFIX, ApiEndpoints.CUSTOM_BASE_URL);
      }
      // The endpoint is filled by MacroUtils with the failed URL and the tracking params, then
      // appended to the base URL after the same prefix swap used by the other tasks.
      baseUrl = baseUrl + MacroUtils.fillFailedUrl(context,
              failedConfig.getEndpoint(), url, trackingParams);
      Logger.verbose("Calling SendTrackerTask Failed with url " + baseUrl);
    }
    return baseUrl;
  }

  @Override
  public String getUrl() {
    // trackerUrl is trimmed and rewritten in place, so later calls see the substituted value; a
    // null trackerUrl throws here, outside the try.
    trackerUrl = trackerUrl.trim();
    try {
      if (trackerUrl.contains("[TELLALIN_SESSION_ID]")) {
        UUID uuid = SdkUtils.getSessionId();
        // A null session id is substituted with an empty string.
        trackerUrl = trackerUrl.replace("[TELLALIN_SESSION_ID]", uuid != null ? uuid.toString() : "");
      }
    } catch (Exception e) {
      // On an exception the failed-tracker URL is returned in place of the tracker, so the request
      // then goes to the failure endpoint.
      return buildFailedUrl(trackerUrl);
    }
    Logger.debug("Sending Tracker = " + trackerUrl);
    return trackerUrl;
  }

  @Override
  public HttpMethod getMethod() {
    return HttpMethod.GET;
  }

  public String handleResult(String result) {
    return result;
  }

  @Override
  public void onPostExecute(String result) {
    // do nothing
  }

}
