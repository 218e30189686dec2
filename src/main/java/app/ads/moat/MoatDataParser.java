/*
 * Turns an ad's analytics JSON into a string map for the tracking code. parseMoatData reads seven
 * fixed keys and keeps only the non-empty ones. Both apply methods first require the analytics
 * type "MOATANALYTICS". They then copy the analytics key, parse the data string with
 * parseMoatData, and attach the map to their target only when it has at least one entry. The VAST
 * variant also writes the campaign's moatVastIds into that map.
 */
package app.ads.moat;

import app.net.log.Logger;
import app.ads.sdk.model.ad.AdDataHolder;
import sdk.core.ads.data.model.InteractiveAd;
import app.net.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MoatDataParser {

    /**
     * Each key missing from the JSON gives optString's empty default and is skipped, and keys
     * outside the seven are ignored. For example, {"level1":"x","foo":"y"} yields {level1=x}. A
     * failure is caught and logged, and the map built so far is returned. Since the JSON is parsed
     * before any key is read, malformed input returns an empty map instead of throwing.
     */
    public static Map<String, String> parseMoatData(String analyticsValue) {

        Logger.debug("Moat Analytics Data " + analyticsValue);

        Map<String, String> analyticsMap = new HashMap<>();

        try {

            JSONObject jsonAnalyticsValue = new JSONObject(analyticsValue);

            String value = null;
            String key = null;

            key = "level1";
            value = jsonAnalyticsValue.optString(key);
            if (StringUtils.isNotEmpty(value)) {
                analyticsMap.put(key, value);
            }

            key = "level2";
            value = jsonAnalyticsValue.optString(key);
            if (StringUtils.isNotEmpty(value)) {
                analyticsMap.put(key, value);
            }

            key = "level3";
            value = jsonAnalyticsValue.optString(key);
            if (StringUtils.isNotEmpty(value)) {
                analyticsMap.put(key, value);
            }

            key = "level4";
            value = jsonAnalyticsValue.optString(key);
            if (StringUtils.isNotEmpty(value)) {
                analyticsMap.put(key, value);
            }

            key = "slicer1";
            value = jsonAnalyticsValue.optString(key);
            if (StringUtils.isNotEmpty(value)) {
                analyticsMap.put(key, value);
            }

            key = "slicer2";
            value = jsonAnalyticsValue.optString(key);
            if (StringUtils.isNotEmpty(value)) {
                analyticsMap.put(key, value);
            }

            key = "zMoatVASTIDs";
            value = jsonAnalyticsValue.optString(key);
            if (StringUtils.isNotEmpty(value)) {
                analyticsMap.put(key, value);
            }
        } catch (Exception e) {
            Logger.error("Failed To Parse Moat Data !", e);
        }
        return analyticsMap;
    }


    public static void applyAnalyticsData(AdDataHolder dataHolder, JSONObject jsonObject) {
        // optString returns an empty string for a missing field, so trim() is safe here. The
        // comparison is exact and case-sensitive. Any other type leaves the holder untouched and
        // logs nothing.
        if ("MOATANALYTICS".equals(jsonObject.optString("analytics").trim())) {
            // The key is set before the data is checked, so it is stored even when the data is
            // empty or fails to parse.
            dataHolder.setAnalyticsKey(jsonObject.optString("analytics_key").trim());
            String analyticsValue = jsonObject.optString("analytics_data").trim();
            if (StringUtils.isNotEmpty(analyticsValue)) {
                Map<String, String> analyticsMap = parseMoatData(analyticsValue);
                // A parse failure or a JSON with none of the known keys gives an empty map, which
                // leaves the holder's existing map as it was.
                if (analyticsMap.size() > 0) {
                    dataHolder.setAnalyticsMap(analyticsMap);
                }
            } else {
                Logger.info("MOAT data is Empty");
            }
        }
    }

    public static void applyVastAnalyticsData(InteractiveAd interactiveAd) {
        // Unlike applyAnalyticsData, the campaign's type, key and data are used without trimming.
        // The else branch logs for any non-matching type, not for empty data.
        if ("MOATANALYTICS".equals(interactiveAd.getCampaign().analyticsType)) {
            interactiveAd.setAnalyticsKey(interactiveAd.getCampaign().analyticsKey);
            String analyticsValue = interactiveAd.getCampaign().analyticsData;
            if (StringUtils.isNotEmpty(analyticsValue)) {
                Map<String, String> analyticsMap = parseMoatData(analyticsValue);
                if (!analyticsMap.isEmpty()) {
                    // This runs only inside the non-empty check, so the campaign's moatVastIds is
                    // added only when the parsed data produced some other entry. When it is set,
                    // it replaces any zMoatVASTIDs value parsed from the data.
                    if (StringUtils.isNotEmpty(interactiveAd.getCampaign().moatVastIds)) {
                        analyticsMap.put("zMoatVASTIDs", interactiveAd.getCampaign().moatVastIds);
                    }
                    interactiveAd.setAnalyticsMap(analyticsMap);

                }
            }
        } else {
            Logger.info("MOAT data is Empty");
        }
    }
}
