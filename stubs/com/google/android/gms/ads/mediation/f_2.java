// Stand-in for the Google Mobile Ads SDK (not served by a reachable registry): targeting of a legacy rewarded video request.
package com.google.android.gms.ads.mediation;

public interface f_2 {
}
