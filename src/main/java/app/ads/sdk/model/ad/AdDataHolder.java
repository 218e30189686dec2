package app.ads.sdk.model.ad;

import java.io.Serializable;
import java.util.Map;

/**
 * Holds the viewability (Moat) analytics an ad carries: the analytics key and the level and slicer
 * values.
 */
public abstract class AdDataHolder implements Serializable {

    /**
     * The key starts empty, not null, so getPartnerId returns "" until a key is set. Setting null
     * makes it return null.
     */
    private String analyticsKey = "";
    private Map<String, String> analyticsMap;

    public void setAnalyticsKey(String analyticsKey) {
        this.analyticsKey = analyticsKey;
    }

    /**
     * The viewability partner id (the analytics key); empty when the ad is not measured
     */
    public String getPartnerId() {
        return analyticsKey;
    }

    public void setAnalyticsMap(Map<String, String> analyticsMap) {
        this.analyticsMap = analyticsMap;
    }
}
