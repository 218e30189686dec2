/*
 * Writes the device id and the current connection type into DeviceInfo's shared preferences in one
 * editor batch. load keeps a device id once one is stored and refreshes the connection type on
 * every call.
 */
package sdk.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.util.UUID;

import app.net.model.DeviceInfo;
import app.net.util.StringUtils;

/**
 * Reads the device details (device id, connection type) into DeviceInfo.
 */
public class ConfigLoader {

    public final Context context;

    public ConfigLoader(Context context) {
        this.context = context;
    }

    public void load() {
        SharedPreferences.Editor editor = DeviceInfo.getInstance(context).prefs.edit();
        // An id that is already stored is kept, so the id stays stable across loads.
        if (!StringUtils.isNotEmpty(DeviceInfo.getInstance(context).getDeviceId())) {
            // the Android id, or a random id kept for this install where there is none
            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Uses ANDROID_ID when it is non-empty, else a random UUID.
            editor.putString("device_id", StringUtils.isNotEmpty(deviceId) ? deviceId : UUID.randomUUID().toString());
        }
        editor.putInt("connection_type", getConnectionType());
        // apply writes asynchronously, after this method returns.
        editor.apply();
    }

    public final int getConnectionType() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        // Gives -1 when there is no connection or no ConnectivityManager, 1 for Wi-Fi and 0 for
        // any other connected type.
        if (info == null || !info.isConnected())
            return -1;
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 0;
    }
}
