/*
 * Holds one tracker URL, an optional playback offset and a fired flag. parseMap turns a JSON
 * tracking object into lists of these, one list per event key. The fired flag lets a caller mark a
 * tracker as sent and skip it later. The offset is fixed at construction, while the URL can be
 * replaced.
 */
package sdk.core.tracking;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One tracker URL of an event; progress trackers also carry an offset in milliseconds.
 */
public class TrackingUrl implements Serializable {

    private String url;
    private final Number offset;
    /**
     * Starts false; only setFired changes it.
     */
    private boolean fired = false;

    public TrackingUrl(String url, Number offset) {
        this.url = url;
        this.offset = offset;
    }

    /**
     * Reads a "tracking" object, {"eventKey":[{"url":"...","offset":5000}, ...], ...}, into the
     * event key -> URLs map. A missing object gives an empty map.
     */
    public static Map<String, List<TrackingUrl>> parseMap(JSONObject tracking) {
        Map<String, List<TrackingUrl>> map = new HashMap<>();
        // A null object gives an empty map, never null.
        if (tracking == null) {
            return map;
        }
        Iterator<String> keys = tracking.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // A key whose value isn't an array still gets an entry, with an empty list.
            JSONArray array = tracking.optJSONArray(key);
            List<TrackingUrl> urls = new ArrayList<>();
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    // A present offset becomes a Double, and a non-numeric one becomes NaN through
                    // optDouble; an absent offset stays null.
                    Number offset = item.has("offset") ? Double.valueOf(item.optDouble("offset")) : null;
                    // A missing url gives an empty string.
                    urls.add(new TrackingUrl(item.optString("url"), offset));
                }
            }
            map.put(key, urls);
        }
        return map;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Number getOffset() {
        return offset;
    }

    public boolean isFired() {
        return fired;
    }

    public void setFired(boolean fired) {
        this.fired = fired;
    }
}
