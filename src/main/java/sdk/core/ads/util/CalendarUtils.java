/*
 * Fills an ACTION_INSERT intent for calendar events from a card's event map and starts it, so the
 * calendar app opens with the event prefilled.
 */
package sdk.core.ads.util;

import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

import app.net.log.Logger;

/**
 * Opens the calendar app to add a card's event (title, description, location, start and end as
 * "yyyy-MM-dd HH:mm").
 */
public class CalendarUtils {

    public static void addEvent(Context context, Map<String, String> event) {
        // A null map starts nothing. Missing keys only put null extras.
        if (event == null)
            return;
        Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
        intent.putExtra(CalendarContract.Events.TITLE, event.get("title"));
        intent.putExtra(CalendarContract.Events.DESCRIPTION, event.get("description"));
        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, event.get("location"));
        // The pattern is read in the device's default time zone, so the same string gives
        // different instants on devices in different zones.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        // If the start time fails to parse, the end is never read. The intent still starts without
        // times.
        try {
            if (event.get("start") != null)
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, format.parse(event.get("start")).getTime());
            if (event.get("end") != null)
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, format.parse(event.get("end")).getTime());
        } catch (Exception e) {
            Logger.warn("Invalid calendar event time: " + e.getMessage());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // This call is not guarded: with no calendar app, ActivityNotFoundException reaches the
        // caller.
        context.startActivity(intent);
    }
}
