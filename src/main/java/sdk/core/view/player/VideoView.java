package sdk.core.view.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import ad.card.VideoAdPresenter;
import app.net.log.Logger;
import sdk.core.listener.PlaybackListener;
import sdk.core.types.PlayerState;

/**
 * Video player view. It plays the ad video through MediaPlayer and reports to its PlaybackListener.
 * start() opens the video; playback begins when the state is set to play once it is prepared, and
 * every (re)start reports onPlaybackStarted so the presenter runs its progress timer.
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener {

    /**
     * The state the player was last asked to be in
     */
    public PlayerState state;

    /**
     * True once the video has played to its end
     */
    public boolean ended = false;

    public MediaPlayer player;
    public boolean prepared = false;
    /**
     * True once playback has started, so a later start is a resume
     */
    public boolean started = false;
    public Uri videoUri;
    public boolean audioEnabled = true;
    /**
     * Position and duration in milliseconds, saved from the player when it is released.
     */
    public int lastPosition = 0;
    public int lastDuration = 0;
    public int lastBufferPercent = 0;
    /**
     * Width / height of the video; 0 until known
     */
    public float aspectRatio = 0;
    /**
     * True to fill the view (cropping), false to fit the video inside it
     */
    public boolean fill = false;
    public SurfaceHolder surfaceHolder;
    public PlaybackListener listener;
    public VideoAdPresenter presenter;

    /**
     * The holder callback tracks the surface, whether the player is created before or after it.
     */
    public VideoView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public void setPlaybackListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public void setPresenter(VideoAdPresenter presenter) {
        this.presenter = presenter;
    }

    public void setVideoURI(Uri uri) {
        videoUri = uri;
    }

    /**
     * Open the video and prepare it
     */
    public void start() {
        // Releases any earlier player first (saving its position and duration), so start() can be
        // called again to reopen the video.
        suspend();
        ended = false;
        started = false;
        lastBufferPercent = 0;
        try {
            player = new MediaPlayer();
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.setOnInfoListener(this);
            player.setOnBufferingUpdateListener(this);
            // With no surface yet, surfaceCreated attaches the display later.
            if (surfaceHolder != null) {
                player.setDisplay(surfaceHolder);
            }
            player.setDataSource(getContext(), videoUri);
            // Volume is set before preparing so a muted ad does not start with sound.
            applyVolume();
            // Returns at once; onPrepared is called when the player can start.
            player.prepareAsync();
        } catch (final Exception e) {
            Logger.error("Video open failed: " + videoUri, e);
            // Reported after the caller's own setup has run, as a player error would be.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onError("open failed: " + e.getMessage());
                    }
                }
            });
        }
    }

    public void setVideoPlayerState(PlayerState newState) {
        state = newState;
        if (player == null || !prepared) {
            // Applied in onPrepared's turn: the presenter sets the state again then.
            return;
        }
        if (newState == PlayerState.VIDEO_PLAYER_PLAY) {
            // Once ended, PLAY does nothing until restart() or start() clears ended. A player that
            // is already playing reports nothing again.
            if (!ended && !player.isPlaying()) {
                player.start();
                // onVideoResumed is reported only for starts after the first; onPlaybackStarted is
                // reported on every start.
                if (started && listener != null) {
                    listener.onVideoResumed();
                }
                started = true;
                if (listener != null) {
                    listener.onPlaybackStarted();
                }
            }
        } else if (newState == PlayerState.VIDEO_PLAYER_PAUSE) {
            // Pausing a player that is not playing reports nothing.
            if (player.isPlaying()) {
                player.pause();
                if (listener != null) {
                    listener.onVideoPaused();
                }
            }
        }
    }

    public void pause() {
        setVideoPlayerState(PlayerState.VIDEO_PLAYER_PAUSE);
    }

    public void resume() {
        setVideoPlayerState(PlayerState.VIDEO_PLAYER_PLAY);
    }

    /**
     * Play again from the beginning
     */
    public void restart() {
        // Cleared first, so the start below reports onPlaybackStarted without onVideoResumed.
        ended = false;
        started = false;
        if (player != null && prepared) {
            player.seekTo(0);
            setVideoPlayerState(PlayerState.VIDEO_PLAYER_PLAY);
        } else {
            // Without a prepared player the video is reopened, and playback waits for a PLAY state
            // after onPrepared.
            start();
        }
    }

    /**
     * Release the player, keeping its last position and duration
     */
    public void suspend() {
        // Read only from a prepared player, so getCurrentPosition and getDuration keep answering
        // after the release.
        if (player != null) {
            if (prepared) {
                lastPosition = player.getCurrentPosition();
                lastDuration = player.getDuration();
            }
            player.release();
            player = null;
        }
        prepared = false;
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    public boolean isAtEnd() {
        return ended;
    }

    public int getCurrentPosition() {
        // After suspend(), this returns the value saved at release.
        return player != null && prepared ? player.getCurrentPosition() : lastPosition;
    }

    public int getDuration() {
        return player != null && prepared ? player.getDuration() : lastDuration;
    }

    public void setAudioEnabled(boolean enabled) {
        audioEnabled = enabled;
        applyVolume();
    }

    public final void applyVolume() {
        if (player != null) {
            // Muting sets both channels to 0; playback keeps running.
            float volume = audioEnabled ? 1f : 0f;
            player.setVolume(volume, volume);
        }
    }

    public void setAspectRatio(float aspectRatio, boolean fill) {
        this.aspectRatio = aspectRatio;
        this.fill = fill;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // An unknown ratio (0) or a zero-sized spec keeps the given size.
        if (aspectRatio > 0 && width > 0 && height > 0) {
            // Example: a 1000x500 view with ratio 16/9 (about 1.78) is wider than the video. To
            // fit (fill false), width becomes 500 * 1.78 = 888. To fill, height becomes 1000 /
            // 1.78 = 562, which is taller than the view and gets cropped.
            boolean viewIsWider = (float) width / height > aspectRatio;
            if (viewIsWider != fill) {
                width = (int) (height * aspectRatio);
            } else {
                height = (int) (width / aspectRatio);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // Saved now so getDuration has a value even before any suspend().
        lastDuration = mp.getDuration();
        applyVolume();
        if (listener != null) {
            // The stored state is not applied here; playback starts only when PLAY is set after
            // this call.
            listener.onPrepared(mp);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The state now matches the stopped player, so it no longer says PLAY.
        state = PlayerState.VIDEO_PLAYER_PAUSE;
        if (listener != null) {
            listener.onVideoComplete();
        }
        // Set after the report, so only a second completion (after a replay) finds the view ended.
        ended = true;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.error("Video playback error " + what + ", " + extra);
        if (listener != null) {
            listener.onError("playback error " + what + ", " + extra);
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (listener != null) {
            listener.onInfo(what);
        }
        // False: the info is passed on, not consumed.
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // The buffer is reported only when it is full, or when playback has caught up with it.
        int duration = getDuration();
        // Percent of the video played, e.g. 30 s of 60 s gives 50. 100L keeps the product in long;
        // in int it would overflow past 21,474,836 ms (about 6 h).
        int played = duration > 0 ? (int) (100L * getCurrentPosition() / duration) : 0;
        // Example with 50 played: percent 40 is reported, 60 is not. 100 is reported once, and
        // again only after a value below 100 came in between.
        if (listener != null && ((percent >= 100 && lastBufferPercent < 100) || (percent < 100 && percent <= played))) {
            // Values above 100 are reported as 100.
            listener.onBufferingUpdate(Math.min(percent, 100));
        }
        lastBufferPercent = percent;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (player != null) {
            // A player created before the surface gets the display now.
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (player != null) {
            // Detached so the player does not draw on the destroyed surface; playback itself is
            // not paused here.
            player.setDisplay(null);
        }
    }
}
