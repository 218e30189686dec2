// Stand-in for the Google Mobile Ads SDK (not served by a reachable registry): listener of a native custom event.
package com.google.android.gms.ads.mediation.customevent;

import com.google.android.gms.ads.mediation.c0;

/** a loaded (with the ad mapper), v failed with an error code. */
public interface CustomEventNativeListener {

    void a(c0 mapper);

    void v(int errorCode);
}
