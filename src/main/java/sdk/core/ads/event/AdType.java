package sdk.core.ads.event;

/**
 * The card a view belongs to: the card before the video or the card after it.
 */
public enum AdType {
    /**
     * Pairs with AdCard.POSITION_START and POSITION_END.
     */
    AD_TYPE_START_CARD,
    AD_TYPE_END_CARD
}
