package ad.card;

/**
 * The host of the ad cards (the ad activity): the cards report their display, start and close to it.
 */
public interface CardHost {

    /**
     * The card has closed; the host shows the next card or ends the ad
     *
     * @param isOnBackPressed  true when the user closed the card with back
     * @param showConfirmation the card's second close flag (ran to its end / closed by the creative)
     */
    void closeView(boolean isOnBackPressed, boolean showConfirmation);

    /**
     * The card is on screen
     */
    void notifyCardShown();

    /**
     * The video has started playing
     */
    void onVideoStart();

    /**
     * The video could not be played
     */
    void onPlaybackFailed();
}
