/*
 * Holds six identifier strings for one ad, each starting as an empty string. Every setter stores
 * the trimmed value only when StringUtils.isNotEmpty accepts it. Otherwise the field keeps
 * whatever it held before. Getters return the stored field unchanged, and the fields are also
 * public.
 */
package app.ads.moat;

import app.net.util.StringUtils;

import java.io.Serializable;

public class AdTrackingInfo implements Serializable {

    public String moatPartnerId = "";
    public String placementId = "";
    public String creativeId = "";
    public String advertiserId = "";
    public String campaignId = "";
    public String zoneId = "";

    public String getAdvertiserId() {
        return advertiserId;
    }

    public void setAdvertiserId(String advertiserId) {
        // The check runs on the untrimmed input, and a rejected value leaves the field as it was.
        // Setters therefore cannot clear an ID back to empty. Only direct assignment to the public
        // field can do that.
        if (StringUtils.isNotEmpty(advertiserId)) {
            this.advertiserId = advertiserId.trim();
        }
    }

    public String getCreativeId() {
        return creativeId;
    }

    public void setCreativeId(String creativeId) {
        if (StringUtils.isNotEmpty(creativeId)) {
            this.creativeId = creativeId.trim();
        }
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        if (StringUtils.isNotEmpty(zoneId)) {
            this.zoneId = zoneId.trim();
        }
    }

    public String getMoatPartnerId() {
        return moatPartnerId;
    }

    public void setMoatPartnerId(String partnerId) {
        if (StringUtils.isNotEmpty(partnerId)) {
            this.moatPartnerId = partnerId.trim();
        }
    }

    public String getCampaignId() {
        return campaignId;
    }


    public void setCampaignId(String campaignId) {
        if (StringUtils.isNotEmpty(campaignId)) {
            this.campaignId = campaignId.trim();
        }
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        if (StringUtils.isNotEmpty(placementId)) {
            this.placementId = placementId.trim();
        }
    }
}
