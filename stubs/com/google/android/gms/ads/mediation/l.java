// Stand-in for the Google Mobile Ads SDK (not served by a reachable registry): configuration of one mediation placement.
package com.google.android.gms.ads.mediation;

public class l {
}
