/*
 * Static facade over the AdManager singleton: configuration, caching, showing and banner calls are
 * passed straight through, and the class itself keeps only a weak reference to the activity given
 * at setup. Cached and full-screen ads are requested with an AdConfig built from the screen id
 * alone, so format, rewarded and full-screen take the AdConfig defaults. The nested interfaces are
 * the public callbacks, and ConsentInfo and Debugging are the public settings.
 */
package com.tellalin;

import sdk.core.AdManager;
import app.net.log.Logger;
import app.net.util.MacroUtils;

import android.app.Activity;
import android.content.Context;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.banners.TellalinBannerView;
import com.tellalin.sdk.models.TellalinAdViewConfig;
import com.tellalin.sdk.models.TellalinUserDetails;
import com.tellalin.sdk.pokktnativead.TellalinNativeAd;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Public entry point of the SDK; every call is handed to AdManager.
 */
public final class TellalinAds {

    /**
     * Weak so the SDK does not keep the host activity alive; it starts empty, so getActivity
     * returns null before setup.
     */
    private static WeakReference<Activity> activity = new WeakReference<>(null);

    /**
     * Private so the class is used only through its static methods.
     */
    private TellalinAds() {
    }

    public static void setTellalinConfig(String appId, String appKey, Activity activity) {
        // Each call replaces the stored activity; only the latest one is returned by getActivity.
        TellalinAds.activity = new WeakReference<>(activity);
        AdManager.getInstance().init(appId, appKey, activity);
    }

    /**
     * The activity given to setTellalinConfig, or null once it is gone.
     */
    public static Activity getActivity() {
        return activity.get();
    }

    public static void cacheAd(String screenId, TellalinAdDelegate delegate) {
        // A new AdConfig means a video, rewarded, full-screen request; since AdConfig equality
        // covers those fields, a later showAd with the same screen id builds an equal config.
        AdManager.getInstance().cacheAd(new AdConfig(screenId), delegate);
    }

    /**
     * Shows a banner in bannerView when one is given, otherwise the full-screen ad of the screen.
     */
    public static void showAd(String screenId, TellalinAdDelegate delegate, TellalinBannerView bannerView) {
        if (bannerView != null) {
            // The banner path hands over the screen id alone, not an AdConfig.
            AdManager.getInstance().loadBanner(screenId, bannerView, delegate);
        } else {
            AdManager.getInstance().showAd(new AdConfig(screenId), delegate);
        }
    }

    public static void requestNativeAd(String screenId, NativeAdsDelegate delegate) {
        // Native ads go through the screen-level caching call with the screen id alone.
        AdManager.getInstance().cacheScreenAd(screenId, delegate);
    }

    public static void destroyBanner(TellalinBannerView bannerView) {
        AdManager.getInstance().destroyBanner(bannerView);
    }

    public static void setDataAccessConsent(ConsentInfo consentInfo) {
        AdManager.getInstance().setConsentInfo(consentInfo);
    }

    public static ConsentInfo getDataAccessConsent() {
        return AdManager.getInstance().getConsentInfo();
    }

    public static void setThirdPartyUserId(String userId) {
        AdManager.getInstance().setUserId(userId);
    }

    public static void setUserDetails(TellalinUserDetails userDetails) {
        AdManager.getInstance().setUserDetails(userDetails);
    }

    public static void setEncodedParams(Map<String, String> params) {
        AdManager.getInstance().setEncodedParams(params);
    }

    public static void setAdPlayerViewConfig(TellalinAdViewConfig adViewConfig) {
        AdManager.getInstance().setAdViewConfig(adViewConfig);
    }

    public static void requestPermission(int requestCode, String permission) {
        AdManager.getInstance().requestPermission(requestCode, permission);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, TellalinBannerView bannerView) {
        AdManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults, bannerView);
    }

    public static void clearCache() {
        AdManager.getInstance().clearCache();
    }

    public static String getSDKVersion() {
        // The same constant is sent as sdk= in ad requests and filled into [SDK_VERSION].
        return MacroUtils.SDK_VERSION;
    }

    /**
     * Base of every delegate the SDK keeps per AdConfig.
     */
    public interface AdDelegate {
    }

    public interface TellalinAdDelegate extends AdDelegate {
        void adCachingResult(String screenId, boolean isSuccess, double timeTaken, String errorMessage);

        void adDisplayedResult(String screenId, boolean isSuccess, String errorMessage);

        void adClosed(String screenId, boolean isRewarded);

        void adClicked(String screenId);

        void adGratified(String screenId, double reward);
    }

    /**
     * Extends TellalinAdDelegate, so a banner delegate also receives every caching, display,
     * close, click and gratify callback.
     */
    public interface BannerAdDelegate extends TellalinAdDelegate {
        void bannerExpanded(String screenId);

        void bannerResized(String screenId);

        void bannerCollapsed(String screenId);
    }

    public interface NativeAdsDelegate extends AdDelegate {
        void adReady(String screenId, TellalinNativeAd nativeAd);

        void adFailed(String screenId, String errorMessage);

        void adClosed(String screenId, boolean isRewarded);
    }

    /**
     * Only a holder for IGADelegate; the private constructor keeps it from being created.
     */
    public static final class InGameAd {
        private InGameAd() {
        }

        public interface IGADelegate {
            void igaAssetsReady(String screenId, String html);

            void igaAssetsFailed(String screenId, String error);
        }
    }

    /**
     * GDPR state of the user; restricted means GDPR applies and no consent was given.
     */
    public static class ConsentInfo {
        /**
         * Both flags start false, so a new ConsentInfo is not restricted.
         */
        private boolean gdprApplicable = false;
        private boolean gdprConsentAvailable = false;

        public boolean isGDPRApplicable() {
            return gdprApplicable;
        }

        public void setGDPRApplicable(boolean gdprApplicable) {
            this.gdprApplicable = gdprApplicable;
        }

        public boolean isGDPRConsentAvailable() {
            return gdprConsentAvailable;
        }

        public void setGDPRConsentAvailable(boolean gdprConsentAvailable) {
            this.gdprConsentAvailable = gdprConsentAvailable;
        }

        public boolean isGDPRRestricted() {
            // Only applicable without consent is restricted: true and false gives true, while true
            // and true, or false with either value, gives false.
            return gdprApplicable && !gdprConsentAvailable;
        }
    }

    public static final class Debugging {
        private Debugging() {
        }

        public static void shouldDebug(Context context, boolean enabled) {
            // The context is not used; only the logger switch changes.
            Logger.setEnabled(enabled);
        }
    }
}
