package sdk.core.view.player.screen;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * The player's play/pause button. Its state is 1 while playing (shows "Pause"), 2 while paused
 * (shows "Play") and 3 at the end (shows "Replay"); a tap hands the current state to the callback.
 */
public class PlayButton extends TextView implements View.OnClickListener {

    /**
     * 1 playing, 2 paused, 3 ended. Any other value shows "Replay".
     */
    public int state = 1;

    public Callback callback;

    public PlayButton(Context context) {
        super(context);
        setTag("tellalin_tag_os_play_image");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(0x99000000);
        setTextSize(18);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setOnClickListener(this);
        // Field initialisation sets no text, so this call gives the button its first label.
        setState(1);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        setText(state == 1 ? "Pause" : state == 2 ? "Play" : "Replay");
    }

    public void setPlaybackControl(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        if (callback != null) {
            // A tap never changes the state. The callback's side must call setState.
            callback.onPlaybackControl(state);
        }
    }

    public interface Callback {
        /**
         * @param mode the button's state when tapped: 1 pause, 2 resume, 3 restart
         */
        void onPlaybackControl(int mode);
    }
}
