// Stand-in for the Google Mobile Ads SDK (not served by a reachable registry): a reward (type and amount s()).
package com.google.android.gms.ads.reward;

public interface RewardItem {

    String getType();

    int s();
}
