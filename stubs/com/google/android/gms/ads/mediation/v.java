// Stand-in for the Google Mobile Ads SDK (not served by a reachable registry): configuration of a rewarded ad request: a() context, b() server parameters.
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

public class v {

    private final Context context;
    private final Bundle serverParameters;

    public v(Context context, Bundle serverParameters) {
        this.context = context;
        this.serverParameters = serverParameters;
    }

    public Context a() {
        return context;
    }

    public Bundle b() {
        return serverParameters;
    }
}
