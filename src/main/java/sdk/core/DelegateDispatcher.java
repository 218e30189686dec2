/*
 * Routes ad lifecycle outcomes to the app's delegates, stored per AdConfig by AdManager.showAd,
 * cacheAd or registerDelegate, plus one separate in-game-ad delegate. Each callback looks up the
 * delegate for the config and casts it by kind. Banner events go to the banner interface;
 * otherwise the config's isFullScreen flag picks the full-screen or native-ads interface. Tracking
 * and revenue side effects run first inside try blocks that swallow any Throwable, so they never
 * stop the delegate call. A missing delegate is logged at info level and the event is dropped;
 * onAdFailed is the only callback that removes a registration.
 */
package sdk.core;

import app.ads.core.config.Campaign;
import sdk.core.common.EventType;
import sdk.core.common.SdkUtils;
import app.net.log.Logger;
import app.net.model.RevenueEvent;
import app.net.task.GratificationTask;
import app.net.util.StringUtils;

import com.tellalin.TellalinAds;
import com.tellalin.sdk.AdConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DelegateDispatcher
{
    /**
     * Package-visible so AdManager can put entries directly. ConcurrentHashMap rejects null keys
     * and values, which is why registrations check the delegate first. Lookups use AdConfig
     * equality, so callbacks must pass the config used at registration or an equal one.
     */
    Map<AdConfig, TellalinAds.AdDelegate> delegates = new ConcurrentHashMap<AdConfig, TellalinAds.AdDelegate>();

    /**
     * Single delegate for in-game asset events, separate from the per-config map; each
     * setIgaDelegate call replaces it.
     */
    private TellalinAds.InGameAd.IGADelegate igaDelegate;

    public void setIgaDelegate(TellalinAds.InGameAd.IGADelegate igaDelegate)
    {
        this.igaDelegate = igaDelegate;
    }

    /**
     * For requests made outside AdManager.showAd/cacheAd (banners).
     */
    public void registerDelegate(AdConfig config, TellalinAds.AdDelegate delegate)
    {
        if(delegate != null)
            delegates.put(config, delegate);
    }

    /**
     * Expects a banner delegate under this config, and the cast fails for any other kind; the
     * campaign is not used. Collapsed and resized follow the same pattern.
     */
    public void onBannerExpanded(AdConfig config, Campaign campaign)
    {
        TellalinAds.AdDelegate delegate = delegates.get( config );
        if(delegate == null)
        {
            Logger.info( "BannerAdDelegate is not implemented!" );
            return;
        }

        ((TellalinAds.BannerAdDelegate) delegate).bannerExpanded( config.screenId );

    }

    public void onBannerCollapsed(AdConfig config, Campaign campaign)
    {
        TellalinAds.AdDelegate delegate = delegates.get( config );
        if(delegate == null)
        {
            Logger.info( "BannerAdDelegate is not implemented!" );
            return;
        }

        ((TellalinAds.BannerAdDelegate) delegate).bannerCollapsed( config.screenId );
    }

    public void onBannerResized(AdConfig config, Campaign campaign)
    {
        TellalinAds.AdDelegate delegate = delegates.get( config );
        if(delegate == null)
        {
            Logger.info( "BannerAdDelegate is not implemented!" );
            return;
        }

        ((TellalinAds.BannerAdDelegate) delegate).bannerResized( config.screenId );
    }

    /**
     * Uses the single in-game delegate rather than the map, so the config only supplies the screen
     * id.
     */
    public void onIgaAssetsReady(AdConfig config, String html)
    {
        if(igaDelegate == null)
        {
            Logger.info( "TellalinAdDelegate is not implemented!" );
            return;
        }

        igaDelegate.igaAssetsReady( config.screenId, html );
    }

    public void onIgaAssetsFailed(AdConfig config, String error)
    {
        if(igaDelegate == null)
        {
            Logger.info( "TellalinAdDelegate is not implemented!" );
            return;
        }

        igaDelegate.igaAssetsFailed( config.screenId, error );
    }

    /**
     * Records a displayed event when both context and campaign exist, then notifies only
     * full-screen delegates; native configs get no display callback.
     */
    public void onAdDisplayed(AdConfig config, Campaign campaign)
    {
        //Tracking the display
        try {
            if (AdManager.getInstance().getContext() != null && campaign != null) {
                SdkUtils.trackEvent(AdManager.getInstance().getContext(), campaign.getId(), EventType.MEDIATION_NETWORK_DISPLAYED);
            }
        }catch(Throwable e){
            // tracking failures are ignored
        }

        TellalinAds.AdDelegate delegate = delegates.get( config );

        if(delegate == null)
        {
            Logger.info( "AdDelegate is not implemented!:"+ "Format"+ config.adFormat + " tellalinNativeAdType:" + !config.isFullScreen );
            return;
        }

        if(config.isFullScreen)
        { ((TellalinAds.TellalinAdDelegate) delegate).adDisplayedResult( config.screenId, true, "" ); }
    }

    /**
     * Tracks a defaulted event, notifies by kind, then removes the registration, so any later
     * callback for this config finds no delegate and is only logged.
     */
    public void onAdFailed(AdConfig config, String error, Campaign campaign)
    {
        try {
            if (AdManager.getInstance().getContext() != null && campaign != null) {
                SdkUtils.trackEvent(AdManager.getInstance().getContext(), campaign.getId(), EventType.MEDIATION_NETWORK_DEFAULTED);
            }
        }catch(Throwable e){
            // tracking failures are ignored
        }

        TellalinAds.AdDelegate delegate = delegates.get( config );
        if(delegate == null)
        {
            Logger.info( "AdDelegate is not implemented!:" + "Format" + config.adFormat + " tellalinNativeAdType:" + !config.isFullScreen );
            return;
        }

        if(config.isFullScreen)
        {
            ((TellalinAds.TellalinAdDelegate) delegate).adDisplayedResult( config.screenId, false, error );
        }
        else
        {
            ((TellalinAds.NativeAdsDelegate) delegate).adFailed(config.screenId, error);
        }

        delegates.remove(config);
    }

    /**
     * Keeps the registration, so this config can still receive later callbacks.
     */
    public void onAdClosed(AdConfig config, Campaign campaign, boolean gratified)
    {

        TellalinAds.AdDelegate delegate = delegates.get( config );
        if(delegate == null)
        {
            Logger.info( "AdDelegate is not implemented!:" + "Format" + config.adFormat + " tellalinNativeAdType:" + !config.isFullScreen );
            return;
        }

        if(config.isFullScreen) {
            ((TellalinAds.TellalinAdDelegate) delegate).adClosed(config.screenId, gratified);
        } else {
            ((TellalinAds.NativeAdsDelegate) delegate).adClosed(config.screenId, gratified);
        }

    }

    /**
     * Only full-screen delegates hear about clicks; native configs stop after the lookup.
     */
    public void onAdClicked(AdConfig config, Campaign campaign)
    {
        TellalinAds.AdDelegate delegate = delegates.get( config );
        if(delegate == null)
        {
            Logger.info( "AdDelegate is not implemented!:" + "Format" + config.adFormat + " tellalinNativeAdType:" + !config.isFullScreen );
            return;
        }

        if(config.isFullScreen)
        {
            ((TellalinAds.TellalinAdDelegate) delegate).adClicked( config.screenId );
        }

    }

    /**
     * Revenue side effects run before the delegate lookup, so they happen even with no delegate
     * registered. Mediation campaigns add the revenue as a float, and campaigns of type 2 on the
     * "SDK" network also send a RevenueEvent through GratificationTask.
     */
    public void onAdGratified(AdConfig config, Campaign campaign, double revenue)
    {
        if (AdManager.getInstance().getContext() != null && (campaign != null)) {
            try {

                //Gratification Tracking
                if(campaign.isMediation()){
                    SdkUtils.addGratification(AdManager.getInstance().getContext(), (float) revenue);
                }

                //Making the Gratification call here
                if(campaign.getType() == 2 && "SDK".equalsIgnoreCase(campaign.getNetwork())){
                    RevenueEvent event = new RevenueEvent();
                    event.setId(campaign.getId());
                    event.setValue(revenue);
                    new GratificationTask(AdManager.getInstance().getContext(), event).execute();
                }
            }catch(Throwable e){
                // tracking failures are ignored
            }
        }

        TellalinAds.AdDelegate delegate = delegates.get( config );
        if(delegate == null)
        {
            Logger.info( "AdDelegate is not implemented!:" + "Format" + config.adFormat + " tellalinNativeAdType:" + !config.isFullScreen );
            return;
        }

        ((TellalinAds.TellalinAdDelegate) delegate).adGratified( config.screenId,revenue);
    }

    /**
     * Success or failure is decided by StringUtils.hasError(error); the cache-success event is
     * tracked whenever context and campaign exist, before that check. Native configs get adFailed,
     * or adReady with the ad from AdManager.getNativeAd, and full-screen configs get
     * adCachingResult with the flag and timeTaken. Example: cacheAd's failure path passes a null
     * campaign, so nothing is tracked.
     */
    public void onAdCached(AdConfig config, double timeTaken, String passback, Campaign campaign, String error)
    {
        try {

            if (AdManager.getInstance().getContext() != null && (campaign != null)) {
                // The passback string is what is logged as seconds here, not timeTaken.
                Logger.info( campaign.getName() + " Caching Completed In " + passback + " secs" );
                SdkUtils.trackEvent(AdManager.getInstance().getContext(), campaign.getId(), EventType.MEDIATION_NETWORK_CACHE_SUCCESS);
            }
        }catch(Throwable e){
            // tracking failures are ignored
        }

        TellalinAds.AdDelegate delegate = delegates.get( config );
        if(delegate == null)
        {
            Logger.info("AdDelegate is not implemented!:" + "Format" + config.adFormat + " tellalinNativeAdType:" + !config.isFullScreen);
            return;
        }

        if( StringUtils.hasError( error ))
        {
            if( !config.isFullScreen )
            {
                ((TellalinAds.NativeAdsDelegate) delegate).adFailed( config.screenId, error );
            }
            else
            {
                ((TellalinAds.TellalinAdDelegate) delegate).adCachingResult( config.screenId, false, timeTaken, error );
            }
        }
        else
        {
            if( !config.isFullScreen )
            {
                ((TellalinAds.NativeAdsDelegate) delegate).adReady( config.screenId, AdManager.getInstance().getNativeAd( config ) );
            }
            else
            {
                ((TellalinAds.TellalinAdDelegate) delegate).adCachingResult( config.screenId, true, timeTaken, error );
            }
        }
    }
}
