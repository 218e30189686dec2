package app.net.task;

import android.content.Context;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.adnetworks.AdNetwork;

import java.util.List;

import app.net.constant.ErrorCode;
import sdk.core.ads.event.VideoEvent;
import app.net.exception.TrackingException;
import app.net.log.Logger;
import sdk.core.ads.data.model.AdCampaign;
import app.net.model.campaign.CampaignFactory;
import app.net.parser.AdResponseParser;
import app.net.util.ApiEndpoints;
import app.net.util.MacroUtils;
import app.net.validation.CampaignValidator;
import sdk.core.tracking.TrackingUrl;

/**
 * Fetches and validates one ad campaign for the given network and config; on any failure the
 * result is null and errorMessage carries the reason for onPostExecute.
 */
public final class AdRequestTask extends TrackerTask<AdCampaign> {

    public AdConfig adConfig;
    public AdNetwork adNetwork;

    public String errorMessage = "";
    public AdResultListener listener;

    public AdRequestTask(final Context context, final AdNetwork adNetwork, final AdConfig config, final AdResultListener listener) {
        super(context);
        this.adNetwork = adNetwork;
        this.adConfig = config;
        this.listener = listener;
    }

    @Override
    public String getPostData() {
        return "";
    }

    @Override
    public String getUrl() {
        final String unitKey = adNetwork.getAdNetworkInfo().getAdUnitKey();
        String url = MacroUtils.buildAdUrl(context, unitKey, adConfig);

        // The base-URL swap only happens when CUSTOM_BASE_URL contains DEFAULT_BASE_URL; otherwise
        // the URL built from the macros is used unchanged.
        if (ApiEndpoints.CUSTOM_BASE_URL.contains(ApiEndpoints.DEFAULT_BASE_URL))
            url = url.replace(ApiEndpoints.API_PREFIX, ApiEndpoints.CUSTOM_BASE_URL);

        return url;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    public AdCampaign parseResponse(String response) {
        AdCampaign campaign = null;
        try {
            String adJson = AdResponseParser.parse(response, adConfig);
            // The support check runs after parsing, so a parse failure is reported through the
            // catch blocks before an unsupported unit is ever detected.
            if (!adNetwork.getAdNetworkInfo().isAdUnitSupported(adConfig)) {
                errorMessage = "AdUnit Not Supported";
                return null;
            }

            campaign = CampaignFactory.create(adJson, context, adNetwork.getAdNetworkInfo(), adConfig);

            if (CampaignValidator.isInvalid(campaign, context)) {
                errorMessage = "Invalid Campaign";
                Logger.error(errorMessage);

                // Before giving up on an invalid campaign, each CPI_FILTER tracking URL is fired
                // on its own SendTrackerTask, tagged with the campaign's request id.
                if (campaign.getTrackingUrls() != null) {
                    List<TrackingUrl> invalidUrls = campaign.getTrackingUrls().get(VideoEvent.CPI_FILTER.getKey());
                    if (invalidUrls != null && !invalidUrls.isEmpty()) {
                        for (TrackingUrl url : invalidUrls) {
                            new SendTrackerTask(context, url.getUrl(), campaign.getRequestId()).execute();
                        }
                    }
                }

                return null;
            }

            if (campaign.shouldStoreResponse())
                campaign.setRawResponse(adJson);
            return campaign;
        } catch (TrackingException e) {
            errorMessage = e.getMessage();
            Logger.error(errorMessage);
        } catch (Throwable t) {
            errorMessage = ErrorCode.ERROR_UNKNOWN.toString();
            Logger.error("Ad request failed ", t);
        }
        return null;
    }

    @Override
    public void onPostExecute(AdCampaign campaign) {
        if (listener == null) {
            Logger.debug("resultDelegate for GetAdTask not present, cannot notify result!");
            return;
        }
        if (campaign != null) {
            listener.onSuccess(campaign);
        } else {
            // The listener gets the config summary followed by errorMessage, which stays empty if
            // the response produced no specific error.
            listener.onFailure("failed to get ad with " + adConfig.toStringForLog() + "! " + errorMessage);
        }
    }

    public interface AdResultListener extends ResultCallback<AdCampaign, String> {
    }
}
