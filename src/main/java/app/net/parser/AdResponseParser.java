package app.net.parser;

import com.tellalin.sdk.AdConfig;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.exception.TrackingException;

/**
 * Reads the ad server's answer to an ad request: {"success":true,"ad":{...}} or
 * {"success":false,"message":"..."}.
 */
public class AdResponseParser {

    /**
     * @return the "ad" object as JSON text
     * @throws TrackingException when the answer is not JSON, is not a success or carries no ad
     */
    public static String parse(String response, AdConfig config) throws TrackingException {
        JSONObject json;
        try {
            json = new JSONObject(response);
        } catch (JSONException e) {
            // Only the screen id names the failure; the response text is not included.
            throw new TrackingException("invalid ad response for " + config.screenId);
        }
        JSONObject ad = json.optJSONObject("ad");
        // A success flag without an "ad" object fails as well. The fallback text is used only when
        // "message" is absent, so an empty message gives "".
        if (!json.optBoolean("success") || ad == null) {
            throw new TrackingException(json.optString("message", "no ad for " + config.screenId));
        }
        return ad.toString();
    }
}
