// Stand-in for the ad SDK's MobileAds (not served by the registry): only the members this app
// calls. There is no ad service: nothing is set up.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    /** Does nothing: there is no ad service to start. */
    public static void initialize(Context context, String applicationId) {
    }
}
