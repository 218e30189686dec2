/*
 * Watches screen-off and user-present broadcasts and turns them into ReportListener calls for the
 * ad being played. report() builds one static Callback, registered on the application context so
 * that it outlives any single screen. A player then calls attach, pause, resume, onRotation and
 * release on that shared instance. Its listener, paused flag and last rotation are the state those
 * calls share.
 */
package sdk.core.report;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import app.net.log.Logger;
import sdk.core.AdManager;

/**
 * Device-activity reporter. report() starts the shared callback, which tells the attached
 * ReportListener when the screen goes off (idle) and when the user is back (unlock, rotation,
 * resume).
 */
public class AdReporter {

    /**
     * Static, so every AdReporter uses the same receiver; it stays null until report() finds a
     * context.
     */
    public static Callback callback;

    public void report() {
        Context context = AdManager.getInstance().getContext();
        // Created at most once; later calls do nothing, even if the first call found no context
        // and this one does.
        if (callback == null && context != null)
            callback = new Callback(context.getApplicationContext());
    }

    public static class Callback extends BroadcastReceiver {
        public ReportListener listener;
        public boolean paused;
        /**
         * -1 means no rotation has been recorded yet, so the first onRotation only stores a value.
         */
        public int rotation = -1;

        public Callback(Context context) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            // Android 13 and later require the exported flag when a receiver is registered at
            // runtime.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
            else
                context.registerReceiver(this, filter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (listener == null)
                return;
            Logger.debug("AdReporter: " + intent.getAction());
            // Only two actions are in the filter, so any action other than screen off is the user
            // unlocking the device.
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
                listener.onIdle();
            else
                listener.onStartPlaybackTimer();
        }

        public void attach(ReportListener listener) {
            this.listener = listener;
            // A new attach clears a pause that the previous listener left behind.
            paused = false;
            listener.onStartPlayback();
        }

        public void pause() {
            paused = true;
        }

        public void resume() {
            // Only a resume that follows a pause restarts the timer; a resume without a pause does
            // nothing.
            if (paused && listener != null)
                listener.onStartPlaybackTimer();
            paused = false;
        }

        public void release() {
            // Resetting rotation makes the next listener's first rotation a baseline, not a
            // change.
            listener = null;
            rotation = -1;
        }

        public void onRotation(int rotation) {
            // Example: rotations 0, 0, then 1 call the timer once, on the change to 1; nothing
            // fires while paused or before the first value is known.
            if (listener != null && !paused && this.rotation != -1 && rotation != this.rotation)
                listener.onStartPlaybackTimer();
            this.rotation = rotation;
        }
    }
}
