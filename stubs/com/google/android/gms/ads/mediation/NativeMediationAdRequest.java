// Stand-in for the Google Mobile Ads SDK (not served by a reachable registry): targeting of a native custom event request (k: audio enabled).
package com.google.android.gms.ads.mediation;

public interface NativeMediationAdRequest extends MediationAdRequest {

    boolean k();
}
