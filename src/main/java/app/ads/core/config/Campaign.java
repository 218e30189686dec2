/*
 * Reads one network entry from a JSON object into final fields, a list of supported format names
 * and a map of string extras. Missing keys fall back to the opt defaults of the JSON library:
 * empty strings, 0 and false. isAdUnitSupported checks an AdConfig by looking up the name of its
 * format in the list.
 */
package app.ads.core.config;

import com.tellalin.sdk.AdConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One ad network from the network list: who it is, how it serves ads and which ad formats it
 * supports.
 */
public class Campaign implements Serializable {

    private final String id;
    private final String name;
    private final String network;
    private final int type;
    private final boolean mediation;
    private final boolean house;
    private final String networkKey;
    private final String adUnitKey;
    private final List<String> formats = new ArrayList<>();
    private final Map<String, Object> extras = new HashMap<>();

    public Campaign(JSONObject networkJson) {
        id = networkJson.optString("id");
        name = networkJson.optString("name");
        network = networkJson.optString("network");
        type = networkJson.optInt("type");
        mediation = networkJson.optBoolean("mediation");
        house = networkJson.optBoolean("house");
        networkKey = networkJson.optString("network_key");
        adUnitKey = networkJson.optString("ad_unit_key");

        JSONArray formatArray = networkJson.optJSONArray("formats");
        // A missing or non-array "formats" leaves the list empty, so isAdUnitSupported is false
        // for every config.
        for (int i = 0; formatArray != null && i < formatArray.length(); i++) {
            formats.add(formatArray.optString(i));
        }

        // Extras are kept as strings; a nested JSON value stays in its text form.
        JSONObject extrasJson = networkJson.optJSONObject("extras");
        if (extrasJson != null) {
            Iterator<String> keys = extrasJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                extras.put(key, extrasJson.optString(key));
            }
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNetwork() {
        return network;
    }

    public int getType() {
        return type;
    }

    public boolean isMediation() {
        return mediation;
    }

    public boolean isHouseNetwork() {
        return house;
    }

    public String getNetworkKey() {
        return networkKey;
    }

    public String getAdUnitKey() {
        return adUnitKey;
    }

    public boolean isAdUnitSupported(AdConfig config) {
        // A null config or format gives false. With formats ["BANNER"], a format whose name() is
        // "BANNER" matches, but "banner" would not, because the comparison is case-sensitive.
        return config != null && config.adFormat != null && formats.contains(config.adFormat.name());
    }

    public Map<String, Object> getExtras() {
        // Returns the map itself, so a caller's changes show in this campaign.
        return extras;
    }
}
