// Stand-in for the Google Mobile Ads SDK (not served by a reachable registry): reward item passed to a legacy rewarded video listener.
package com.google.android.gms.ads.z;

public interface b_2 {

    String getType();

    int s();
}
