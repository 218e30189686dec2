/*
 * Extends the parsed campaign with VAST analytics fields and a string map of macro values, both
 * read from the separate "interactive" object after the superclass has parsed the "ad" object.
 * Missing fields stay "" and a missing "macros" object leaves the map empty.
 */
package sdk.core.ads.data.model;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * An interactive (VAST) ad: its own analytics data and the macro values its tracker URLs are
 * filled with.
 */
public class InteractiveAd extends AdCampaign {

    private final VastData vastData = new VastData();
    /**
     * Keys are unique because they come from a JSONObject. optString turns numbers and booleans
     * into their string form.
     */
    private final Map<String, String> macroValues = new HashMap<>();

    /**
     * @param interactive the ad's "interactive" object
     */
    public InteractiveAd(JSONObject ad, JSONObject interactive, String networkKey) {
        super(ad, networkKey);
        vastData.analyticsType = interactive.optString("analytics");
        vastData.analyticsKey = interactive.optString("analytics_key");
        vastData.analyticsData = interactive.optString("analytics_data");
        vastData.moatVastIds = interactive.optString("moat_vast_ids");

        JSONObject macros = interactive.optJSONObject("macros");
        if (macros != null) {
            Iterator<String> keys = macros.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                macroValues.put(key, macros.optString(key));
            }
        }
    }

    /**
     * Returns the VastData holder, not a campaign. It is the same mutable instance on every call.
     */
    public VastData getCampaign() {
        return vastData;
    }

    public Map<String, String> getMacroValues() {
        return macroValues;
    }

    /**
     * Analytics fields of the VAST document
     */
    public static class VastData implements Serializable {
        public String analyticsType = "";
        public String analyticsKey = "";
        public String analyticsData = "";
        public String moatVastIds = "";
    }
}
