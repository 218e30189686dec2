// Stand-in for the Google Mobile Ads SDK (not served by a reachable registry): a loaded rewarded ad of an adapter.
package com.google.android.gms.ads.mediation;

import android.content.Context;

public interface t {

    void showAd(Context context);
}
