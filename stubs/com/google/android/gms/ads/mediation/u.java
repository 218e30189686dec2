// Stand-in for the Google Mobile Ads SDK (not served by a reachable registry): callback of a shown rewarded ad.
package com.google.android.gms.ads.mediation;

/** l, P0 and q on display, r clicked, R0 rewarded, Q0 completed, p closed. */
public interface u {

    void l();

    void P0();

    void q();

    void r();

    void R0(com.google.android.gms.ads.a0.a_2 rewardItem);

    void Q0();

    void p();
}
