// Stand-in for the Google Mobile Ads SDK (not served by a reachable registry): listener of a banner custom event.
package com.google.android.gms.ads.mediation.customevent;

import android.view.View;

/** b loaded (with the banner view), v failed with an error code, o clicked. */
public interface CustomEventBannerListener {

    void b(View view);

    void v(int errorCode);

    void o();
}
