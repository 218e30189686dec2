package sdk.core.ads.emotion;

import android.content.Context;
import android.media.MediaPlayer;

import app.net.log.Logger;

/**
 * Follows the viewer's reaction while a video plays. Without a camera it records nothing: it only
 * keeps its session state (started, paused, released) and the player it is attached to.
 */
public class EmotionHandler {

    public final String name;
    public final String creativeId;
    public Context context;
    public MediaPlayer player;
    public boolean running = false;
    public boolean released = false;

    public EmotionHandler(String name, Context context, String creativeId) {
        this.name = name;
        this.context = context;
        this.creativeId = creativeId;
    }

    public void start(Context context) {
        this.context = context;
        // Once released the handler cannot run again; start and resume leave running false.
        running = !released;
        Logger.debug(name + " started for creative " + creativeId);
    }

    public void stop() {
        running = false;
    }

    public void resume() {
        running = !released;
    }

    public void release() {
        running = false;
        released = true;
        // Dropping the player after release keeps the handler from holding on to it.
        player = null;
        Logger.debug(name + " released");
    }

    public void attach(MediaPlayer mp) {
        if (!released) {
            // Ignored after release, so a released handler never holds a player.
            player = mp;
        }
    }
}
