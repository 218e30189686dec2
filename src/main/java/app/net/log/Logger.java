/*
 * Static logger over android.util.Log under a single tag. debug, info, warn and verbose write only
 * while enabled is true, and it starts false; the error forms and exception always write. Messages
 * pass through String.valueOf, so a null message is logged as "null".
 */
package app.net.log;

import android.util.Log;

/**
 * SDK logger writing to android.util.Log with the tag "Tellalin"; only errors are written while
 * logging is disabled.
 */
public class Logger {

    public static final String TAG = "Tellalin";

    /**
     * Public and static, so it can be set directly as well as through setEnabled.
     */
    public static boolean enabled = false;

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    public static boolean isLoggingEnabled() {
        return enabled;
    }

    public static void debug(String message) {
        if (enabled)
            Log.d(TAG, String.valueOf(message));
    }

    public static void info(String message) {
        if (enabled)
            Log.i(TAG, String.valueOf(message));
    }

    public static void warn(String message) {
        if (enabled)
            Log.w(TAG, String.valueOf(message));
    }

    public static void verbose(String message) {
        if (enabled)
            Log.v(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    /**
     * Uses the throwable's string form as the message and also logs its stack trace.
     */
    public static void error(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }

    public static void error(String message, Throwable t) {
        Log.e(TAG, String.valueOf(message), t);
    }

    public static void exception(Throwable t) {
        error(t);
    }
}
