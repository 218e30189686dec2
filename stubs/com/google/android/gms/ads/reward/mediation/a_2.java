// Stand-in for the Google Mobile Ads SDK (not served by a reachable registry): listener of a legacy rewarded video adapter.
package com.google.android.gms.ads.reward.mediation;

import com.google.android.gms.ads.z.b_2;

/** e0 initialized, b0 initialization failed, a0 loaded, X failed to load, Y and Z on display, d0 clicked, c0 rewarded, g0 closed. */
public interface a_2 {

    void e0(MediationRewardedVideoAdAdapter adapter);

    void b0(MediationRewardedVideoAdAdapter adapter, int errorCode);

    void a0(MediationRewardedVideoAdAdapter adapter);

    void X(MediationRewardedVideoAdAdapter adapter, int errorCode);

    void Y(MediationRewardedVideoAdAdapter adapter);

    void Z(MediationRewardedVideoAdAdapter adapter);

    void d0(MediationRewardedVideoAdAdapter adapter);

    void c0(MediationRewardedVideoAdAdapter adapter, b_2 rewardItem);

    void g0(MediationRewardedVideoAdAdapter adapter);
}
