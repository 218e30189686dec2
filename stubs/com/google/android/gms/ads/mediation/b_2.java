// Stand-in for the Google Mobile Ads SDK (not served by a reachable registry): initialization callback of an adapter (T succeeded, t0 failed).
package com.google.android.gms.ads.mediation;

public interface b_2 {

    void T();

    void t0(String error);
}
