// Stand-in for the ad SDK's AdRequest (not served by the registry): only the members this app
// calls. A request carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    /** The error code given to a listener when no ad is there to load (always, here). */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
