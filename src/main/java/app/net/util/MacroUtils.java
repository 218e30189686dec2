/*
 * Builds request URLs and bodies in two ways. buildAdUrl assembles the ad query directly from
 * encoded values. Every other builder takes a fresh map from getMacros, adds its own keys and runs
 * the template through fill, escaping values for JSON or encoding them for a URL. The session,
 * category and event builders splice their raw text into the template before fill runs.
 */
package app.net.util;

import android.content.Context;
import android.os.Build;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import com.tellalin.sdk.AdConfig;

import app.net.model.DeviceInfo;
import app.net.model.FeedbackForm;
import app.net.model.RevenueEvent;
import sdk.core.AdManager;
import sdk.core.ads.util.HttpClient;
import sdk.core.common.SdkUtils;

/**
 * Builds the SDK's requests. Provider endpoints are templates whose [MACRO] tokens are filled here:
 * the common ones ([APP_ID], [APP_KEY], [USER_ID], [DEVICE_ID], [ADVERTISING_ID], [SESSION_ID],
 * [SDK_VERSION], [OS_VERSION], [PACKAGE], [TIMESTAMP]) in every template, plus those of each
 * request. String values are JSON-escaped (the templates are JSON bodies), JSON values go in as
 * they are, and the failed-tracker query is URL-encoded.
 */
public class MacroUtils {

    /**
     * Sent as sdk= in the ad request, filled into the [SDK_VERSION] macro, and returned by
     * TellalinAds.getSDKVersion.
     */
    public static final String SDK_VERSION = "8.0.0";

    public static String buildUrl(Context context, String template) {
        return fill(template, getMacros(context), false);
    }

    /**
     * The ad request: API prefix + "ad?appId=..&appKey=..&userId=..&screen=..&format=..&rewarded=..&unit=..&device=..&sdk=.."
     * followed by the publisher's encoded params.
     */
    public static String buildAdUrl(Context context, String unitKey, AdConfig config) {
        AdManager manager = AdManager.getInstance();
        // String values pass through encode; format is the constant's name, or empty when null,
        // and rewarded prints as "true" or "false", e.g. "&format=VIDEO&rewarded=true".
        StringBuilder url = new StringBuilder(ApiEndpoints.API_PREFIX).append("ad")
                .append("?appId=").append(encode(manager.getAppId()))
                .append("&appKey=").append(encode(manager.getAppKey()))
                .append("&userId=").append(encode(manager.getUserId()))
                .append("&screen=").append(encode(config.screenId))
                .append("&format=").append(config.adFormat != null ? config.adFormat.name() : "")
                .append("&rewarded=").append(config.isRewarded)
                .append("&unit=").append(encode(unitKey))
                .append("&device=").append(encode(DeviceInfo.getInstance(context).getDeviceId()))
                .append("&sdk=").append(SDK_VERSION);
        // The publisher's params are appended as they are after one "&"; blank params add nothing.
        if (StringUtils.isNotEmpty(manager.getEncodedParams()))
            url.append("&").append(manager.getEncodedParams());
        return url.toString();
    }

    public static String buildFeedbackUrl(Context context, String template, FeedbackForm form) {
        Map<String, String> macros = getMacros(context);
        // These keys join the common macros in the same map, so they are escaped for JSON like the
        // rest.
        macros.put("[OFFER_ID]", form.getOfferId());
        macros.put("[AGE]", form.getAge());
        macros.put("[GENDER]", form.getGender());
        macros.put("[REASON]", form.getReason());
        macros.put("[COMMENT]", form.getComment());
        return fill(template, macros, false);
    }

    public static String buildRevenueUrl(Context context, String template, RevenueEvent event) {
        Map<String, String> macros = getMacros(context);
        macros.put("[NETWORK_ID]", event.getId());
        // String.valueOf prints the double in Java's form, e.g. 2 becomes "2.0" and 0.25 stays
        // "0.25".
        macros.put("[VALUE]", String.valueOf(event.getValue()));
        return fill(template, macros, false);
    }

    public static String buildIgaUrl(Context context, String template, String payload, float minutes) {
        Map<String, String> macros = getMacros(context);
        macros.put("[PAYLOAD]", payload);
        macros.put("[MINUTES]", String.valueOf(minutes));
        return fill(template, macros, false);
    }

    public static String buildCategoryCountUrl(Context context, String template, String categories) {
        // [CATEGORIES] is replaced as it is, before fill, so the categories text is neither
        // escaped nor encoded; the same holds for the session JSON and the events array below.
        return fill(template.replace("[CATEGORIES]", categories), getMacros(context), false);
    }

    public static String buildSessionBody(Context context, String template, String sessionJson) {
        return fill(template.replace("[SESSION_DETAILS]", sessionJson), getMacros(context), false);
    }

    public static String buildNetworkEventBody(Context context, String template, JSONArray events) {
        return fill(template.replace("[EVENTS]", events.toString()), getMacros(context), false);
    }

    /**
     * The failed-tracker query appended to the provider URL, e.g. "?app_id=..&url=..&params=..".
     */
    public static String fillFailedUrl(Context context, String template, String trackerUrl, String trackingParams) {
        Map<String, String> macros = getMacros(context);
        macros.put("[TRACKER_URL]", trackerUrl);
        macros.put("[TRACKING_PARAMS]", trackingParams);
        // Every value is URL-encoded here; a "?" is put in front unless the query already starts
        // with "?" or "&", e.g. "app_id=x" becomes "?app_id=x".
        String query = fill(template, macros, true);
        return query.startsWith("?") || query.startsWith("&") ? query : "?" + query;
    }

    /**
     * Fills the common macros and the given ones (keys with or without brackets) into a tracker
     * URL or creative, URL-encoded.
     */
    public static String replaceMacros(String text, Context context, Map<String, String> values) {
        Map<String, String> macros = getMacros(context);
        if (values != null) {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                String key = entry.getKey();
                // A bare key is wrapped, e.g. "KEY" becomes "[KEY]"; because the caller's values
                // are put after the common ones, a caller key such as "[USER_ID]" overrides the
                // common value.
                macros.put(key.startsWith("[") ? key : "[" + key + "]", entry.getValue());
            }
        }
        return fill(text, macros, true);
    }

    /**
     * Milliseconds as "HH:mm:ss.SSS", e.g. 18000 gives "00:00:18.000".
     */
    public static String formatTime(long millis) {
        // Negative input is clamped to zero. Each field comes from division and remainder, e.g.
        // 3723004 gives 1 hour, 62 % 60 = 2 minutes, 3723 % 60 = 3 seconds and 4 ms, so
        // "01:02:03.004". Hours above 99 print more than two digits.
        millis = Math.max(0, millis);
        return String.format(Locale.US, "%02d:%02d:%02d.%03d", millis / 3600000, millis / 60000 % 60, millis / 1000 % 60, millis % 1000);
    }

    public static String encode(String value) {
        return HttpClient.encode(value);
    }

    /**
     * Returns a new map on each call, so builders can add request keys without touching other
     * requests; the timestamp is read at that moment.
     */
    public static Map<String, String> getMacros(Context context) {
        AdManager manager = AdManager.getInstance();
        DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
        UUID sessionId = SdkUtils.getSessionId();
        Map<String, String> macros = new HashMap<>();
        macros.put("[APP_ID]", manager.getAppId());
        macros.put("[APP_KEY]", manager.getAppKey());
        macros.put("[USER_ID]", manager.getUserId());
        macros.put("[DEVICE_ID]", deviceInfo.getDeviceId());
        macros.put("[ADVERTISING_ID]", deviceInfo.getAdvertisingId());
        // With no session yet, the macro is filled with empty text.
        macros.put("[SESSION_ID]", sessionId != null ? sessionId.toString() : "");
        macros.put("[SDK_VERSION]", SDK_VERSION);
        macros.put("[OS_VERSION]", Build.VERSION.RELEASE);
        macros.put("[PACKAGE]", context.getPackageName());
        macros.put("[TIMESTAMP]", String.valueOf(System.currentTimeMillis()));
        return macros;
    }

    public static String fill(String template, Map<String, String> macros, boolean urlEncode) {
        if (template == null)
            return "";
        for (Map.Entry<String, String> macro : macros.entrySet()) {
            // Keys absent from the template are skipped, so only the macros it uses are escaped or
            // encoded.
            if (!template.contains(macro.getKey()))
                continue;
            String value = macro.getValue() != null ? macro.getValue() : "";
            if (urlEncode) {
                value = encode(value);
            } else {
                // quote returns the value wrapped in double quotes with JSON escapes; cutting the
                // first and last character leaves text that fits inside a JSON string, e.g. a"b
                // becomes a\"b.
                String quoted = JSONObject.quote(value);
                value = quoted.substring(1, quoted.length() - 1);
            }
            template = template.replace(macro.getKey(), value);
        }
        return template;
    }
}
