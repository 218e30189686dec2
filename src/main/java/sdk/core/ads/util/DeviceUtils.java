/*
 * Static helpers for network and permission checks, device type, the user agent and location. Two
 * static fields carry state across calls: a cached user agent, and the single location listener
 * that startLocationUpdates registers and stopLocationUpdates removes.
 */
package sdk.core.ads.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebSettings;

import ads.sdk.api.MraidListener;
import app.net.log.Logger;
import app.net.util.StringUtils;

/**
 * Device helpers: network, permissions, device type, user agent and location updates.
 */
public class DeviceUtils {

    /**
     * Shared across the process. It is set by init, or filled on the first getUserAgent call.
     */
    public static String userAgent;
    /**
     * Non-null from a startLocationUpdates call that passed its checks until stopLocationUpdates.
     * isLocationTracking reads only this.
     */
    public static LocationListener locationListener;

    /**
     * Keeps the given user agent; with null it is read from the WebView settings when needed.
     */
    public static void init(Context context, String agent) {
        // A null agent leaves any earlier value in place.
        if (agent != null)
            userAgent = agent;
    }

    public static boolean isNetworkAvailable(Context context) {
        return StringUtils.isConnected(context);
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * "TABLET" for large screens and above, otherwise "PHONE".
     */
    public static String getDeviceType(Context context) {
        // Masks out the size bits: LARGE and XLARGE give "TABLET", while SMALL, NORMAL and
        // UNDEFINED give "PHONE".
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "TABLET" : "PHONE";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getUserAgent(Context context) {
        if (userAgent == null) {
            try {
                // The WebView call can throw. The fallback reads the http.agent system property,
                // or "" when it is unset.
                userAgent = WebSettings.getDefaultUserAgent(context);
            } catch (Throwable t) {
                userAgent = System.getProperty("http.agent", "");
            }
        }
        return userAgent;
    }

    public static boolean hasLocationPermission(Context context) {
        // Either permission is enough.
        return hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @SuppressLint("MissingPermission")
    public static Location getLastLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Returns null without the service or a location permission.
        if (manager == null || !hasLocationPermission(context))
            return null;
        Location best = null;
        // Looks only at enabled providers and keeps the newest fix by time. Returns null when no
        // provider has one.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime()))
                best = location;
        }
        return best;
    }

    /**
     * Passes location changes to the listener until stopLocationUpdates.
     */
    @SuppressLint("MissingPermission")
    public static void startLocationUpdates(Context context, final MraidListener listener) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null || !hasLocationPermission(context))
            return;
        // Removes any earlier listener first, so at most one stays registered and repeated calls
        // do not stack updates.
        stopLocationUpdates(context);
        // Forwards each new fix to the given MraidListener and ignores provider status changes.
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        try {
            // Asks every enabled provider for updates at least 60000 ms and 10 metres apart,
            // delivered on the main looper. On failure the error is logged and locationListener
            // stays assigned.
            for (String provider : manager.getProviders(true))
                manager.requestLocationUpdates(provider, 60000, 10, locationListener, Looper.getMainLooper());
        } catch (Throwable t) {
            Logger.error("Location updates failed", t);
        }
    }

    public static void stopLocationUpdates(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null && locationListener != null)
            manager.removeUpdates(locationListener);
        // Cleared even when there is no location service.
        locationListener = null;
    }

    public static boolean isLocationTracking() {
        return locationListener != null;
    }
}
