// Stand-in for the Google Mobile Ads SDK (not served by a reachable registry): mediation adapter base class, as TellalinRewardedVideoAdapter extends it.
package com.google.android.gms.ads.mediation;

import android.content.Context;

import java.util.List;

public abstract class a_2 {

    public abstract void initialize(Context context, b_2 initializationCompleteCallback, List<l> mediationConfigurations);

    public abstract d0 getSDKVersionInfo();

    public abstract d0 getVersionInfo();

    public abstract void loadRewardedAd(v adConfiguration, e_2<t, u> callback);
}
