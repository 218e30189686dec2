/*
 * Logs each connectivity broadcast it receives, with the intent's action and whether DeviceUtils
 * reports a network as available. It holds no state, so registering or unregistering it has no
 * other effect.
 */
package ads.sdk.core.sensor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ad.card.MraidController;
import app.net.log.Logger;
import sdk.core.ads.util.DeviceUtils;

/**
 * Registered by the MRAID controller while its ad shows; logs connectivity changes.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    public ConnectivityReceiver(MraidController controller) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("MRAID connectivity changed: " + intent.getAction()
                + ", network available: " + DeviceUtils.isNetworkAvailable(context));
    }
}
