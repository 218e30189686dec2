package app.net.validation;

import android.content.Context;
import android.content.pm.PackageManager;

import app.net.log.Logger;
import app.net.util.StringUtils;
import sdk.core.ads.data.model.AdCampaign;

/**
 * Decides whether a served campaign must not be shown.
 */
public class CampaignValidator {

    /**
     * Invalid: an install (CPI) ad for an app that is already installed, or an ad with nothing
     * to play (no video, MRAID, VPAID or card).
     */
    public static boolean isInvalid(AdCampaign campaign, Context context) {
        String installPackage = campaign.getInstallPackage();
        if (StringUtils.isNotEmpty(installPackage)) {
            try {
                // The lookup succeeds only for an installed package, and an installed target
                // filters the ad.
                context.getPackageManager().getPackageInfo(installPackage, 0);
                Logger.info("Campaign filtered, " + installPackage + " is already installed");
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed: the install ad can be shown
            }
        }
        // A campaign with any one of video, MRAID, VPAID or cards passes; the payloads are read
        // with the context.
        if (!StringUtils.isNotEmpty(campaign.getVideoUrl())
                && !StringUtils.isNotEmpty(campaign.getMraidPayload(context))
                && !StringUtils.isNotEmpty(campaign.getVpaidPayload(context))
                && campaign.getCardCount() == 0) {
            Logger.info("Campaign has nothing to play");
            return true;
        }
        return false;
    }
}
