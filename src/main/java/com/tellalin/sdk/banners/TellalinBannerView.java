package com.tellalin.sdk.banners;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * The app's banner slot; the SDK puts the banner ad's view inside it.
 */
public class TellalinBannerView extends RelativeLayout {

    /**
     * There is only the Context constructor, so the view is made in code, not inflated from XML.
     */
    public TellalinBannerView(Context context) {
        super(context);
    }
}
