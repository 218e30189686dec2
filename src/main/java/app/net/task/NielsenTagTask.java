/*
 * Fires a view tag for a banner ad and only logs the outcome. The destination is the tracking
 * info's placement id, accepted only if it is a valid URL. A query string is assembled from the
 * creative, advertiser, zone and campaign ids, device details, the tracking opt-out flag and the
 * current time. Any failure while building the URL or the query leaves that value empty.
 */
package app.net.task;

import android.content.Context;
import android.content.res.Configuration;

import java.sql.Timestamp;

import sdk.core.AdManager;
import app.ads.moat.AdTrackingInfo;
import app.net.model.DeviceInfo;
import app.net.log.Logger;
import sdk.core.ads.util.DeviceUtils;
import sdk.core.ads.util.HttpClient;
import app.net.util.StringUtils;

/**
 * Task that sends a Nielsen tag.
 */
public final class NielsenTagTask extends TrackerTask<String> {

  public AdTrackingInfo nielsenData;

  public NielsenTagTask(Context context, AdTrackingInfo nielsenData) {
    super(context);
    this.nielsenData = nielsenData;
  }

  @Override
  public String parseResponse(String result) {
    return handleResult(result);
  }

  @Override
  public String getPostData() {
    String body = "";
    try {
      // The string is assigned only after the whole concatenation succeeds, so an exception, for
      // example from a null nielsenData, leaves the body empty rather than partial; am, at, rt,
      // st, ce, c10 and c12 are fixed literals.
      body = "?ci=" + nielsenData.getCreativeId()
              + "&am=3" + "&at=view" + "&rt=banner" + "&st=image"
              + "&ca=" + nielsenData.getAdvertiserId()
              + "&cr=" + nielsenData.getZoneId()
              + "&pc=" + nielsenData.getCampaignId()
              + "&ce=" + "adkit"
              + "&c7=" + "osgrp,ANDROID"
              + "&c8=" + "devgrp," + getDeviceType(context)
              + "&c9=" + "devid," + DeviceInfo.getInstance(context).getDeviceId()
              + "&c10=" + "plt,MBL"
              + "&c12=" + "apv,8.0.0"
              + "&c13=" + "asid," + nielsenData.getMoatPartnerId()
              + "&c14=" + "osver," + DeviceUtils.getOsVersion()
              + "&uoo=" + isLimitAdTrackingEnabled()
              + "&r=" + getTimestamp();
    }catch (Exception e){
      Logger.info("failed to create parameters for sending nielsen tag");
    }
    return body;
  }

  @Override
  public String getUrl() {
    String url = "";
    try {
      // The placement id becomes the URL only if it is non-empty and HttpClient.isValidUrl accepts
      // it; otherwise the empty string is returned.
      if(StringUtils.isNotEmpty(nielsenData.getPlacementId()) &&
          HttpClient.isValidUrl(nielsenData.getPlacementId()))
        url = nielsenData.getPlacementId();
    }
    catch (Exception e){
      Logger.info("failed to create url for sending nielsen tag");
    }
    return url;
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
    String msg = (StringUtils.isNotEmpty(result) ? "successfully sent nielsen tag!" : "failed to send nielsen tag!");
    Logger.info(msg);
  }

  public final String getTimestamp() {
    // Timestamp.toString puts a single space between date and time, and removing it keeps the r
    // value free of spaces.
    java.sql.Timestamp ts=new java.sql.Timestamp(System.currentTimeMillis());
    return ts.toString().replace(" ", "");
  }

  /**
   *
   * @return true if the user has enabled opt out from ad tracking
   */
  public final boolean isLimitAdTrackingEnabled() {
    return DeviceInfo.getInstance(context).isLimitAdTrackingEnabled();
  }

  /**
   * Returns "" when consent info reports GDPR restriction, leaving "devgrp," with nothing after
   * it. Otherwise the screen-layout size bits decide the group: LARGE or XLARGE gives "TAB", and
   * SMALL, NORMAL or UNDEFINED gives "PHN".
   */
  public static String getDeviceType(Context context) {
    String deviceType = "PHN";
    if(AdManager.getInstance().getConsentInfo().isGDPRRestricted()){
      return "";
    }
    int screenLayout = context.getResources().getConfiguration().screenLayout;
    screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;
    if (screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
      deviceType = "TAB";
    }
    return deviceType;
  }
}
