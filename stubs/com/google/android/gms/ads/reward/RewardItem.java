// Stand-in for the Google Mobile Ads SDK (not served by a reachable registry): a reward (its amount s()).
package com.google.android.gms.ads.reward;

public interface RewardItem {

    int s();
}
