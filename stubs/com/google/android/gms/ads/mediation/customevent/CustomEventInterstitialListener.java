// Stand-in for the Google Mobile Ads SDK (not served by a reachable registry): listener of an interstitial custom event.
package com.google.android.gms.ads.mediation.customevent;

/** m loaded, v failed with an error code, l opened, o clicked, p closed. */
public interface CustomEventInterstitialListener {

    void m();

    void v(int errorCode);

    void l();

    void o();

    void p();
}
