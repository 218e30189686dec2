// Stand-in for the Google consent library (not served by a reachable registry): the stored consent; setConsentStatus stands for the user's choice.
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {

    private static ConsentInformation instance;
    private ConsentStatus consentStatus = ConsentStatus.UNKNOWN;

    public static synchronized ConsentInformation e(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    /** The current consent status. */
    public ConsentStatus b() {
        return consentStatus;
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        // Held in memory only; the library persists it.
        this.consentStatus = consentStatus;
    }
}
