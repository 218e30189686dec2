/*
 * Process-wide singleton that fronts ad loading: it holds the app credentials, the application
 * taken in init, user, consent and view settings, and the ad network list once fetched. Banner,
 * show, cache and in-game content requests all go through loadAdNetworks. It checks context,
 * connectivity, permission and app details, then reuses an already-fetched network list or waits
 * for StringUtils.prepare and runs initAdNetworks to fetch and store one. The list is then handed
 * to AdLoader, BannerManager or PermissionHandler. Outcomes return to apps through the shared
 * DelegateDispatcher, where delegates are keyed by AdConfig before loading starts. Until init has
 * been given a non-null activity, each request routed through loadAdNetworks fails with the
 * invalid-context error.
 */
package sdk.core;

import sdk.analytics.AnalyticsTracker;
import sdk.core.banner.BannerManager;
import app.net.task.ResultCallback;
import app.ads.core.config.Campaign;
import sdk.core.common.SdkUtils;
import app.net.constant.ErrorCode;
import sdk.core.loader.AdLoader;
import app.net.log.Logger;
import app.net.model.DeviceInfo;
import sdk.core.permission.PermissionHandler;
import sdk.core.report.AdReporter;
import sdk.core.task.NetworkFetcher;
import sdk.core.util.ConfigLoader;
import sdk.core.util.ConfigStore;
import sdk.core.ads.util.DeviceUtils;
import app.net.util.MacroUtils;
import app.net.util.StringUtils;
import sdk.iga.IgaServiceImpl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.tellalin.TellalinAds;
import com.tellalin.igaservice.IGAServiceProvider;
import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.adnetworks.AdNetwork;
import com.tellalin.sdk.banners.TellalinBannerView;
import com.tellalin.sdk.models.TellalinAdViewConfig;
import com.tellalin.sdk.models.TellalinUserDetails;
import com.tellalin.sdk.pokktnativead.TellalinNativeAd;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class AdManager
{
    private static AdManager instance;

    /**
     * Set only by init from the activity; getContext derives from it, so while this is null every
     * context-dependent step bails out.
     */
    private Application   application;

    /**
     * Query-string form of the map given to setEncodedParams; stays empty until a non-empty map
     * has been encoded without error.
     */
    private String encodedParams = "";

    /**
     * Null until the first successful network fetch; once set, loadAdNetworks hands it back
     * without fetching again, and clearCache does not reset it.
     */
    private List<AdNetwork> adNetworks = null;

    private String appId = null;
    private String appKey = null;
    private String userId = "";

    private TellalinAdViewConfig adViewConfig = new TellalinAdViewConfig();
    private TellalinUserDetails  userDetails  = new TellalinUserDetails();
    private AdLoader adLoader = new AdLoader();
    private BannerManager bannerManager = new BannerManager();
    private PermissionHandler permissionHandler = new PermissionHandler();
    private IGAServiceProvider igaService = new IgaServiceImpl();
    private DelegateDispatcher delegateDispatcher = new DelegateDispatcher();

    public static List<String> sessionKeys = new ArrayList<>();
    //Consent Information
    private TellalinAds.ConsentInfo consentInfo = new TellalinAds.ConsentInfo();

    private AdManager()
    {
    }

    /**
     * Lazily creates the one instance; synchronized so two concurrent first calls cannot each
     * create one.
     */
    public static synchronized AdManager getInstance()
    {
        if(instance == null)
            instance = new AdManager();

        return instance;
    }

    /**
     * Credentials are stored before the activity check, so they are kept even when the call is
     * rejected for a null activity.
     */
    public void init(String appId, String appKey, Activity activity)
    {
        this.appId = appId;
        this.appKey = appKey;
        // A null activity is logged and leaves the application as it was.
        if (activity == null) {
            Logger.warn( ErrorCode.ERROR_INVALID_CONTEXT.toString() );
            return;
        }

        // Keeps the application rather than the activity, so the stored context is not tied to the
        // activity passed in.
        application = activity.getApplication();

    }

    /**
     * Joins each entry as key=encoded value with & between entries: {a→x, b→y} becomes "a=" +
     * encode(x) + "&b=" + encode(y), in the map's key iteration order. A null or empty map, or any
     * Throwable, leaves the previous value because the field is assigned only once the whole
     * string is built.
     */
    public void setEncodedParams(Map<String, String> params) {
        try {
            if (params != null && params.size() > 0) {
                StringBuilder stringBuilder = new StringBuilder();
                Iterator iterator = params.keySet().iterator();
                while (iterator.hasNext()) {
                    Object key = iterator.next();
                    stringBuilder.append(key).append("=").append(MacroUtils.encode(params.get(key))).append("&");
                }
                if (stringBuilder.length() > 0) {
                    // Drops the & appended after the last entry.
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                    this.encodedParams = stringBuilder.toString();
                }
            }
        } catch (Throwable e) {
            Logger.error("Encoded params replacement failed", e);
        }
    }

    public String getEncodedParams()
    {
        return encodedParams;
    }

    public TellalinAds.ConsentInfo getConsentInfo() {
        return consentInfo;
    }

    public Application getApplication() {
        return application;
    }

    /**
     * Null until init has set the application.
     */
    public Context getContext()
    {
        return application != null ? application.getApplicationContext() : null;
    }

    public String getAppId()
    {
        return appId;
    }

    public DelegateDispatcher getDelegateDispatcher() {
        return delegateDispatcher;
    }

    public IGAServiceProvider getIgaService() {
        return igaService;
    }

    public void setIgaService(IGAServiceProvider igaService) {
        this.igaService = igaService;
    }

    public String getAppKey()
    {
        return appKey;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public TellalinUserDetails getUserDetails()
    {
        return userDetails;
    }

    /**
     * Initialises SdkUtils at most once and only when a context exists; loadAdNetworks calls it
     * just before starting the first fetch.
     */
    private void initUtils()
    {
        if(AdManager.getInstance().getContext() != null && !SdkUtils.isInitialized())
        {
            SdkUtils.initialize( getContext() );
        }
    }

    /**
     * Clears the loader's state only; the fetched network list stays, so the next request skips
     * the fetch.
     */
    public void clearCache() {
        adLoader.clear();
    }

    /**
     * Passes the current network list, which is still null if no fetch has completed; no fetch is
     * triggered here.
     */
    public TellalinNativeAd getNativeAd(AdConfig config) {
        Logger.debug("get TellalinNativeAd for " + config.toStringForLog());
        return adLoader.getNativeAd(config, adNetworks);
    }

    public List<AdNetwork> getAdNetworks() {
        return adNetworks;
    }

    /**
     * Does nothing when init has not provided a context.
     */
    public void requestPermission(int code, String permission) {
        if(getContext() != null) {
            permissionHandler.request(getContext(), code, permission);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults, final TellalinBannerView container) {
        bannerManager.onPermissionResult(requestCode, permissions, grantResults, container);
    }

    /**
     * A null container is rejected before any network work; a loadAdNetworks failure reaches the
     * delegate as a failed display with the error text appended.
     */
    public void loadBanner(final String screenId,final TellalinBannerView bannerView,final TellalinAds.TellalinAdDelegate adDelegate)
    {
        if(bannerView == null) {
            Logger.warn("Invalid banner container");
            return;
        }
        Logger.debug("loading banner for screen : " + screenId);

        loadAdNetworks(screenId, new ResultCallback<List<AdNetwork>, String>() {
            @Override
            public void onSuccess(List<AdNetwork> adNetworks) {
                bannerManager.loadBanner( screenId, bannerView, adNetworks, adDelegate );
            }

            @Override
            public void onFailure(String error) {
                if(adDelegate != null)
                {
                    adDelegate.adDisplayedResult( screenId, false, "Banner Load Failed ! "+ error );
                }
            }
        });
    }

    /**
     * Prepares device utilities and configuration, saving the default config, then asks
     * NetworkFetcher for the network list using appId and appKey. It is reached from
     * loadAdNetworks only after StringUtils.prepare reports readiness.
     */
    void initAdNetworks(final ResultCallback<List<AdNetwork>, String> callback)
    {
        String error;

        if(AdManager.getInstance().getContext() == null)
        {
            error = "Invalid Context";
            callback.onFailure(error);
        }

        DeviceUtils.init( getContext(), null );
        new ConfigLoader( getContext() ).load();
        ConfigStore.save( getContext(), ConfigStore.getDefault() );

        NetworkFetcher.NetworkFetchListener fetchListener = new NetworkFetcher.NetworkFetchListener()
        {
            @Override
            public void onSuccess( List<AdNetwork> adNetworks )
            {
                // Checked again on completion; when there is no context the list is not stored and
                // the caller receives onFailure instead.
                if(AdManager.getInstance().getContext() == null){
                    this.onFailure("Invalid Context");
                    return;
                }

                // Storing the list here is what lets later loadAdNetworks calls return at once
                // without fetching.
                AdManager.this.adNetworks = adNetworks;
                AnalyticsTracker.start( getContext() );
                AnalyticsTracker.launch( getContext() );
                AnalyticsTracker.config( getContext() );
                // The caller is notified after analytics start, launch and config and before
                // events, reporting and timers are set up, with the list already stored.
                callback.onSuccess( adNetworks );
                SdkUtils.initEvents( getContext() );
                SdkUtils.initReporting( getContext() );
                SdkUtils.initTimers( getContext() );
                // The AdReporter report is sent only when the device info reports itself enabled.
                if( DeviceInfo.getInstance( getContext() ).isEnabled() )
                {
                    new AdReporter().report();
                }

                AnalyticsTracker.session( getContext() );
                AnalyticsTracker.end( getContext() );
            }

            @Override
            public void onFailure( String error )
            {
                callback.onFailure(error);
            }
        };
        NetworkFetcher.fetch( getContext(), appId, appKey, fetchListener );
    }

    /**
     * One-method hook that StringUtils.prepare invokes when its setup is done; loadAdNetworks uses
     * it to start the fetch.
     */
    public interface ReadyCallback
    {
        public void onReady();
    }

    /**
     * Checks run in order: context, connectivity, permission, app details. The first one that
     * fails reports its ErrorCode text and stops. A cached list is returned, or a fetch started,
     * only after all pass, so an offline device fails even when networks were fetched earlier.
     */
    private void loadAdNetworks(final String screenId, final ResultCallback<List<AdNetwork>, String> callback)
    {
        Logger.debug("fetching ad networks...");
        String error;
        if(getContext() == null)
        {
            Logger.warn("Please call setTellalinConfig.");
            error = ErrorCode.ERROR_INVALID_CONTEXT.toString();
            callback.onFailure(error);
            return;
        }

        if(!StringUtils.isConnected( getContext()) )
        {
            error = ErrorCode.ERROR_NO_CONNECTION.toString();
            callback.onFailure(error);
            return;
        }

        if( !StringUtils.hasPermission( getContext() ) )
        {
            error = ErrorCode.ERROR_MISSING_PERMISSION.toString();
            callback.onFailure(error);
            return;
        }

        if(!StringUtils.isAppDetailValid())
        {
            error = ErrorCode.ERROR_INVALID_APP_DETAIL.toString();
            callback.onFailure(error);
            return;
        }

        if( adNetworks != null )
        {
            Logger.debug("ad networks already available!");
            callback.onSuccess(adNetworks);
            return;
        }

        initUtils();

        Logger.debug("ad networks not available, requesting...");
        // The fetch is deferred until StringUtils.prepare signals readiness.
        StringUtils.prepare(getContext(), new ReadyCallback()
        {
            @Override
            public void onReady()
            {
                initAdNetworks(callback);
            }


        });

    }

    /**
     * Same null-list case as getNativeAd: before the first fetch the loader is given null.
     */
    public boolean isAdAvailable(AdConfig config)
    {
        Logger.debug("check ad availability for " + config.toStringForLog());
        return adLoader.isAvailable(config, adNetworks);
    }

    /**
     * Builds a non-full-screen config, so the dispatcher routes results to the native-ads delegate
     * interface rather than the full-screen one.
     */
    public void cacheScreenAd(String screenId, TellalinAds.AdDelegate cacheDelegate)
    {
        AdConfig config = new AdConfig( screenId );
        config.isFullScreen = false;
        cacheAd(config, cacheDelegate);
    }

    /**
     * Failures, including a missing context after loading, are only logged; no delegate is told.
     */
    public void fetchIgaContents(final String screenId)
    {
        Logger.debug("fetching IGA contents...");
        loadAdNetworks(screenId, new ResultCallback<List<AdNetwork>, String>() {
            @Override
            public void onSuccess(List<AdNetwork> list) {

                if(getContext() != null) {
                    permissionHandler.loadIgaContents(getContext(), list, screenId);
                }
                else {
                    this.onFailure("Invalid Context");
                }
            }

            @Override
            public void onFailure(String error) {
                Logger.debug("failed to fetch IGA contents: " + error);
            }
        });
    }

    /**
     * The delegate is registered before loading so that callbacks raised during the load find it;
     * a load failure goes through failAd, which releases loader state and unregisters that
     * delegate.
     */
    public void showAd(final AdConfig config, TellalinAds.AdDelegate delegate)
    {
        Logger.debug("attempting to show " + config.toStringForLog());

        if(delegate != null)
        {
            delegateDispatcher.delegates.put(config, delegate);
        }

        loadAdNetworks(config.screenId, new ResultCallback<List<AdNetwork>, String>() {
            @Override
            public void onSuccess(List<AdNetwork> list)
            {
                adLoader.show(config, adNetworks);
            }

            @Override
            public void onFailure(String error)
            {
                failAd(config, "failed to show ad: " + error, null);
            }
        });
    }

    /**
     * Registers the delegate first, like showAd. A load failure is reported through onAdCached
     * with zero time, a "0" passback and no campaign, so no cache-success event is tracked and the
     * delegate's outcome rests on hasError for the error text.
     */
    public void cacheAd(final AdConfig config, TellalinAds.AdDelegate delegate)
    {
        Logger.debug("starting to cache " + config.toStringForLog());

        if(delegate != null)
        {
            delegateDispatcher.delegates.put(config, delegate);
        }

        loadAdNetworks(config.screenId, new ResultCallback<List<AdNetwork>, String>() {
            @Override
            public void onSuccess(List<AdNetwork> list) {
                adLoader.cache(config, list);
            }

            @Override
            public void onFailure(String error) {
                String errorMsg = "failed to cache ad: " + error;
                delegateDispatcher.onAdCached(config, 0.0d, "0", null, errorMsg );
            }
        });
    }

    /**
     * Releases both the shown ad and its cache before telling the delegate; the registration stays
     * because onAdClosed does not remove it.
     */
    public void onCampaignFinished(AdConfig config, Campaign campaign, boolean gratified)
    {
        Logger.debug("########## CAMPAIGN LIFE CYCLE FINISHED ##########");
        adLoader.releaseAd(config);
        adLoader.releaseCache(config);
        delegateDispatcher.onAdClosed(config, campaign, gratified);
    }

    /**
     * Same release as onCampaignFinished, then onAdFailed, which also unregisters the delegate for
     * this config.
     */
    public void failAd(AdConfig config, String error, Campaign campaign)
    {
        adLoader.releaseAd(config);
        adLoader.releaseCache(config);
        delegateDispatcher.onAdFailed(config, error, campaign);
    }


    public void destroyBanner(TellalinBannerView bannerView)
    {
        bannerManager.destroy(bannerView);
    }

    /**
     * Null is ignored, keeping the previous view config (initially a default instance).
     */
    public void setAdViewConfig(TellalinAdViewConfig adViewConfig) {
        if(adViewConfig != null) {
            this.adViewConfig = adViewConfig;
        }
    }

    public TellalinAdViewConfig getAdViewConfig() {
        return adViewConfig;
    }

    /**
     * Unlike setAdViewConfig, a null value is stored as given.
     */
    public void setUserDetails(TellalinUserDetails userDetails)
    {
        this.userDetails = userDetails;
    }

    //Setting the Consent Info
    public void setConsentInfo(TellalinAds.ConsentInfo consentInfo) {
        // Stores the consent and pushes it to each already-fetched network; networks fetched later
        // are not notified by this method.
        this.consentInfo = consentInfo;
        if (adNetworks != null) {
            for (AdNetwork adNetwork : adNetworks) {
                adNetwork.notifyDataConsentChanged(consentInfo);
            }
        }
        Logger.debug("Setting GDPR consent info : Applicable : " + consentInfo.isGDPRApplicable() + " Consent Given : " + consentInfo.isGDPRConsentAvailable());
    }

    /**
     * Forwards in-game asset results to the delegate set through setIgaDelegate; without one the
     * dispatcher only logs.
     */
    public void notifyIgaAssetsReady(final AdConfig config, final String html)
    {
        delegateDispatcher.onIgaAssetsReady(config, html);
    }

    public void notifyIgaAssetsFailed(AdConfig config, String error)
    {
        delegateDispatcher.onIgaAssetsFailed(config, error);
    }

    public void setIgaDelegate(TellalinAds.InGameAd.IGADelegate igaDelegate)
    {
        delegateDispatcher.setIgaDelegate(igaDelegate);
    }

}
