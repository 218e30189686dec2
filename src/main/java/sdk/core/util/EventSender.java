/*
 * Looks up the house network in AdManager's network list and queues one counted event for it
 * through NetworkEventTask, with no result callback.
 */
package sdk.core.util;

import android.content.Context;

import java.util.Collections;

import com.tellalin.sdk.adnetworks.AdNetwork;

import app.net.task.NetworkEventTask;
import app.sdk.core.tracking.TrackingEvent;
import sdk.core.AdManager;
import sdk.core.ads.data.model.AdCampaign;

/**
 * Reports the start of a house ad to the "network_event_tracker" as the event "house_view" of the
 * house network.
 */
public class EventSender {

    public static void send(Context context, AdCampaign campaign) {
        // Nothing is sent without a campaign or before the network list has been loaded.
        if (campaign == null || AdManager.getInstance().getAdNetworks() == null)
            return;
        for (AdNetwork network : AdManager.getInstance().getAdNetworks()) {
            if (network.getAdNetworkInfo().isHouseNetwork()) {
                TrackingEvent event = new TrackingEvent(network.getAdNetworkInfo().getId(), "house_view", 1);
                new NetworkEventTask(context, Collections.singletonList(event), null).execute();
                // Only the first house network gets the event; if there is none, nothing is sent.
                return;
            }
        }
    }
}
