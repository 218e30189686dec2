package sdk.core.mraid;

/**
 * Callbacks from the MRAID controller to the card that shows the MRAID content.
 */
public interface MraidViewListener {

    /**
     * All four callbacks return nothing, so the controller gets no answer back from the card.
     */
    void onCardTapped();

    void onPageLoaded();

    void onCardReady();

    void onAdClosed();
}
