// Stand-in for the Google Mobile Ads SDK (not served by a reachable registry): rewarded video listener, under the names VideoCache overrides.
package com.google.android.gms.ads.reward;

/** a1 loaded, U0 opened, u0 started (the stand-in calls it after U0 on show), T0 closed; H is never called here. */
public interface RewardedVideoAdListener {

    void a1();

    void U0();

    void u0();

    void onRewarded(RewardItem rewardItem);

    void onRewardedVideoCompleted();

    void T0();

    void H();

    void onRewardedVideoAdFailedToLoad(int errorCode);
}
