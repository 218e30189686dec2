// Stand-in for the Google Mobile Ads SDK (not served by a reachable registry): load callback of an adapter: a(ad) returns the ad's callback, O(error) reports a failed load.
package com.google.android.gms.ads.mediation;

public interface e_2<A, C> {

    C a(A ad);

    void O(String error);
}
