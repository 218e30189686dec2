// Stand-in for the Google Mobile Ads SDK (not served by a reachable registry): reward item passed to a rewarded ad callback.
package com.google.android.gms.ads.a0;

public interface a_2 {

    String getType();

    int s();
}
