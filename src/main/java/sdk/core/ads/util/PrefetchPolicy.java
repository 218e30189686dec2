package sdk.core.ads.util;

import app.net.util.StringUtils;
import sdk.core.ads.data.model.AdCampaign;
import sdk.core.ads.data.model.AdCard;

/**
 * Decides whether a card's page is fetched ahead of showing it.
 */
public class PrefetchPolicy {

    /**
     * Only a card that is not fetched yet is prefetched.
     */
    public static boolean shouldPrefetch(AdCampaign campaign, int position) {
        AdCard card = campaign != null ? campaign.getCard(position) : null;
        // A card with empty HTML counts as not yet fetched. A missing campaign or card gives
        // false.
        return card != null && !StringUtils.isNotEmpty(card.getHtml());
    }
}
