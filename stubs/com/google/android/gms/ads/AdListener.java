// Stand-in for the AdMob SDK class com.google.android.gms.ads.AdListener. No ad server exists:
// loads only ever call onAdFailedToLoad with "no fill".
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
