// Stand-in for the AdMob SDK class com.google.android.gms.ads.AdRequest (play-services-ads is not
// served here). No ad server exists: every load made with a request answers "no fill".
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
