// Stand-in for the Google Mobile Ads SDK (not served by a reachable registry): legacy rewarded video adapter, as TellalinCustomRewardedVideoLegacy implements it.
package com.google.android.gms.ads.reward.mediation;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.f_2;

public interface MediationRewardedVideoAdAdapter {

    void initialize(Context context, f_2 mediationAdRequest, String userId, a_2 listener, Bundle serverParameters, Bundle networkExtras);

    void loadAd(f_2 mediationAdRequest, Bundle serverParameters, Bundle networkExtras);

    void showVideo();

    boolean isInitialized();

    void onPause();

    void onResume();

    void onDestroy();
}
