/*
 * Provides the SDK's default settings and seeds them into DeviceInfo's preferences without
 * overwriting. Also manages a file cache of downloaded media under the app's files directory.
 * Cache file names all come from getCachedFile, so checkCached and cacheMedia agree on where a URL
 * lives. cacheMedia downloads to a ".part" sibling and moves it to the real name only after a full
 * copy.
 */
package sdk.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import app.net.log.Logger;
import app.net.model.DeviceInfo;
import app.net.util.ApiEndpoints;
import sdk.core.ads.util.HttpClient;

/**
 * The SDK's default settings and its media cache (files under getFilesDir()/tellalin_cache).
 */
public class ConfigStore {

    public static final String CACHE_DIR = "tellalin_cache";

    public static JSONObject getDefault() {
        JSONObject defaults = new JSONObject();
        try {
            defaults.put("timeout_ms", DeviceInfo.DEFAULT_TIMEOUT_MS);
            defaults.put("volume_state", 0);
            defaults.put("feedback_preference", 0);
            defaults.put("reporting_enabled", true);
            defaults.put("feedback_url", ApiEndpoints.API_PREFIX + "media/feedback.html");
            defaults.put("idle_text", "Paused. Tap to continue watching.");
            defaults.put("branding_text", "Ads by Tellalin");
        } catch (Exception e) {
            // JSONObject.put can throw JSONException; any failure is logged and the defaults built
            // so far are returned.
            Logger.error(e);
        }
        return defaults;
    }

    /**
     * Stores each setting that is not stored yet, so saved values are kept.
     */
    public static void save(Context context, JSONObject settings) {
        // These are the same preferences that ConfigLoader writes.
        SharedPreferences prefs = DeviceInfo.getInstance(context).prefs;
        SharedPreferences.Editor editor = prefs.edit();
        Iterator<String> keys = settings.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // The first stored value wins: a later save never overwrites a key, even with a
            // different value.
            if (prefs.contains(key))
                continue;
            Object value = settings.opt(key);
            // Integer and Boolean values keep their types; anything else, such as a Long or a
            // Double, is stored as its string form.
            if (value instanceof Integer)
                editor.putInt(key, (Integer) value);
            else if (value instanceof Boolean)
                editor.putBoolean(key, (Boolean) value);
            else
                editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    public static String getCacheDir() {
        return CACHE_DIR;
    }

    /**
     * networkKey + "_" + hex of url.hashCode() + the url's extension, e.g. "tellalin_1a2b3c.mp4".
     */
    public static File getCachedFile(Context context, String url, String networkKey) {
        return getCachedFile(context, url, networkKey, getCacheDir());
    }

    public static File getCachedFile(Context context, String url, String networkKey, String cacheDir) {
        // Query and fragment are dropped only to find the extension, while the hash uses the whole
        // URL. For example, a URL ending in /v/clip.mp4?x=1 gives name clip.mp4 and extension
        // .mp4, so the file is networkKey_<hex>.mp4.
        String path = url.split("[?#]")[0];
        String name = path.substring(path.lastIndexOf('/') + 1);
        // A last segment without a dot gives no extension.
        String extension = name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
        return new File(new File(context.getFilesDir(), cacheDir), networkKey + "_" + Integer.toHexString(url.hashCode()) + extension);
    }

    public static boolean checkCached(Context context, String url, String networkKey, String cacheDir) {
        File file = getCachedFile(context, url, networkKey, cacheDir);
        // An empty file counts as not cached.
        return file.exists() && file.length() > 0;
    }

    /**
     * Downloads the url into the cache unless it is there already; returns the local path.
     */
    public static String cacheMedia(Context context, String url, String networkKey) throws IOException {
        File file = getCachedFile(context, url, networkKey);
        // A zero-length file is downloaded again.
        if (file.exists() && file.length() > 0)
            return file.getAbsolutePath();
        // The cache directory may not exist before the first download.
        file.getParentFile().mkdirs();

        // The same timeout applies to the connect and to each read.
        int timeout = DeviceInfo.getInstance(context).getTimeoutMs();
        HttpURLConnection conn = (HttpURLConnection) new URL(ApiEndpoints.resolve(url.trim())).openConnection();
        // Writing to a sibling file means the real name only appears after a complete copy, so a
        // cache check can't find half a download.
        File part = new File(file.getPath() + ".part");
        try {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            // A non-success status throws before anything is written.
            if (!HttpClient.isSuccess(conn.getResponseCode()))
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            HttpClient.copy(conn.getInputStream(), new FileOutputStream(part));
            if (!part.renameTo(file))
                throw new IOException("could not store " + file);
        } finally {
            // Removes the partial file after any failure; after a successful rename it no longer
            // exists.
            part.delete();
            conn.disconnect();
        }
        Logger.debug("cached " + url + " at " + file);
        return file.getAbsolutePath();
    }

    public static boolean deleteFile(String path) {
        // Returns false for null, for a missing file or when the delete fails.
        if (path == null)
            return false;
        File file = new File(path);
        return file.exists() && file.delete();
    }
}
