// Stand-in for the Google Mobile Ads SDK (not served by a reachable registry): listener of banner and interstitial ads.
package com.google.android.gms.ads;

/** Callbacks under the names the loaders override: k loaded, onAdFailedToLoad, l opened, f closed, j left the application. */
public abstract class AdListener {

    public void k() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void l() {
    }

    public void f() {
    }

    public void j() {
    }
}
