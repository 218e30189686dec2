/*
 * Groups one banner request's AdConfig with the banner views showing it and the AdNetwork that
 * filled it. The list starts with the view given to the constructor, and the getter returns the
 * list itself, so views added to it are kept here. network stays null until setNetwork is called.
 */
package app.ads.core.banner;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.adnetworks.AdNetwork;
import com.tellalin.sdk.banners.TellalinBannerView;

import java.util.ArrayList;
import java.util.List;

/**
 * One banner request: its config, the banner views that host it and the network that filled it.
 */
public class BannerContainer {

    private final AdConfig config;
    private final List<TellalinBannerView> bannerViews = new ArrayList<>();
    private AdNetwork network;

    public BannerContainer(AdConfig config, TellalinBannerView bannerView) {
        this.config = config;
        this.bannerViews.add(bannerView);
    }

    public AdConfig getConfig() {
        return config;
    }

    public List<TellalinBannerView> getBannerViews() {
        return bannerViews;
    }

    public AdNetwork getNetwork() {
        return network;
    }

    public void setNetwork(AdNetwork network) {
        this.network = network;
    }
}
