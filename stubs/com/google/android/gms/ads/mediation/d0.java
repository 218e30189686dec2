// Stand-in for the Google Mobile Ads SDK (not served by a reachable registry): version of an adapter or SDK.
package com.google.android.gms.ads.mediation;

public class d0 {

    public final int major;
    public final int minor;
    public final int micro;

    public d0(int major, int minor, int micro) {
        this.major = major;
        this.minor = minor;
        this.micro = micro;
    }
}
