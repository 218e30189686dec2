// Stand-in for the Google Mobile Ads SDK (not served by a reachable registry): version of an adapter or SDK.
package com.google.android.gms.ads.mediation;

public class d0 {

    /**
     * Numbers discarded; the SDK keeps them for its getters.
     */
    public d0(int major, int minor, int micro) {
    }
}
