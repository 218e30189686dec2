package sdk.core.types;

/**
 * The state the video player is asked to be in
 */
public enum PlayerState {
    /**
     * VideoView also sets PAUSE by itself when the video completes.
     */
    VIDEO_PLAYER_PLAY,
    VIDEO_PLAYER_PAUSE
}
