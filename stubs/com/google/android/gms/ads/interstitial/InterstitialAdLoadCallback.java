// Stand-in for the AdMob SDK class com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback.
// No ad server exists: loads only ever call onAdFailedToLoad with "no fill".
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {

    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
