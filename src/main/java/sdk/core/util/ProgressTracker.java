package sdk.core.util;

import android.content.Context;
import android.content.Intent;

import sdk.core.ads.data.model.AdCampaign;

/**
 * Publishes the playback progress of the shown video, once per second, as the app-local broadcast
 * ACTION_PROGRESS (extras "campaign_id", "position" in milliseconds).
 */
public class ProgressTracker {

    public static final String ACTION_PROGRESS = "com.tellalin.sdk.PROGRESS";

    /**
     * Static, so the once-per-second limit is shared by every caller in the process.
     */
    public static String lastCampaignId;
    public static int lastSecond = -1;

    public static void trackProgress(Context context, int position, AdCampaign campaign) {
        int second = position / 1000;
        // The same campaign within the same whole second sends nothing. Positions 1200 and 1900 ms
        // both map to second 1, so only the first is broadcast.
        if (campaign == null || (campaign.getCampaignId().equals(lastCampaignId) && second == lastSecond))
            return;
        lastCampaignId = campaign.getCampaignId();
        lastSecond = second;
        Intent intent = new Intent(ACTION_PROGRESS);
        // setPackage limits delivery to receivers in this app.
        intent.setPackage(context.getPackageName());
        intent.putExtra("campaign_id", campaign.getCampaignId());
        intent.putExtra("position", position);
        context.sendBroadcast(intent);
    }
}
