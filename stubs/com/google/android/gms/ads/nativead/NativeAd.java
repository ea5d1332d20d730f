// Stand-in for the AdMob SDK class com.google.android.gms.ads.nativead.NativeAd. No ad server
// exists: every native load answers "no fill", so the stand-in never makes one.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public abstract String getHeadline();

    public abstract void destroy();
}
