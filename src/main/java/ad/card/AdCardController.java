package ad.card;

/**
 * What every ad card offers its host besides its view: an optional bridge object the host hands to
 * the card's web view.
 */
public interface AdCardController {

    /**
     * Create the JavaScript bridge for the card's web view
     *
     * @return the bridge, or null when the card has none
     */
    CardBridge createBridge();

    /**
     * Marker for the objects a card exposes to its page's JavaScript
     */
    interface CardBridge {
    }
}
