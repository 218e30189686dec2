package sdk.core.ads.data.model;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.ads.core.config.Campaign;
import sdk.core.tracking.TrackingUrl;

/**
 * A card of a campaign: an image or an HTML page shown before the video (start card) or after
 * it (end card). An ad without a video shows its end card.
 */
public class AdCard implements Serializable {

    /**
     * Values from the "type" field.
     */
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_HTML = 2;

    /**
     * Match the positions AdCampaign.getCard is called with.
     */
    public static final int POSITION_START = 1;
    public static final int POSITION_END = 2;

    private final int cardType;
    private final int position;
    private final String url;
    private final String clickUrl;
    private final int delaySeconds;
    private final int triggerPercent;
    private final Map<String, String> calendarEvent;
    private final Map<String, List<TrackingUrl>> trackingUrls;

    /**
     * Empty until setHtml stores the fetched page.
     */
    private String html = "";
    /**
     * Null until setCachedPath is called.
     */
    private String cachedPath;

    public AdCard(JSONObject json) {
        // Any type but "html", including a missing one, makes an image card.
        cardType = "html".equals(json.optString("type")) ? TYPE_HTML : TYPE_IMAGE;
        // Any position but "start", including a missing one, makes an end card.
        position = "start".equals(json.optString("position")) ? POSITION_START : POSITION_END;
        url = json.optString("url");
        clickUrl = json.optString("click_url");
        // A missing delay gives 0, so the card stays open.
        delaySeconds = json.optInt("delay");
        // Default 100 fetches the HTML end card only when the video has played to its end.
        triggerPercent = json.optInt("trigger_percent", 100);
        trackingUrls = TrackingUrl.parseMap(json.optJSONObject("tracking"));

        JSONObject calendar = json.optJSONObject("calendar");
        // Values are copied as strings; without a "calendar" object the map is null and
        // CalendarUtils.addEvent does nothing.
        if (calendar != null) {
            calendarEvent = new HashMap<>();
            Iterator<String> keys = calendar.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                calendarEvent.put(key, calendar.optString(key));
            }
        } else {
            calendarEvent = null;
        }
    }

    /**
     * TYPE_IMAGE or TYPE_HTML
     */
    public int getCardType() {
        return cardType;
    }

    /**
     * POSITION_START or POSITION_END
     */
    public int getPosition() {
        return position;
    }

    /**
     * The remote URL of the card's image or HTML page (the file that is cached)
     */
    public String getUrl() {
        return url;
    }

    /**
     * The HTML of the page once fetched from getUrl() ahead of showing, empty before
     */
    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    /**
     * Seconds after which the card closes by itself; 0 keeps it open
     */
    public int getDelaySeconds() {
        return delaySeconds;
    }

    /**
     * Watched percentage of the video at which an HTML end card is fetched ahead
     */
    public int getTriggerPercent() {
        return triggerPercent;
    }

    /**
     * The event the card adds to the calendar (title, description, location, start, end), or null
     */
    public Map<String, String> getCalendarEvent() {
        return calendarEvent;
    }

    public Map<String, List<TrackingUrl>> getTrackingUrls() {
        return trackingUrls;
    }

    /**
     * Local path of the cached card file, or null if it is not cached
     */
    public String getCachedPath(Campaign networkInfo) {
        return cachedPath;
    }

    public void setCachedPath(String cachedPath) {
        this.cachedPath = cachedPath;
    }
}
