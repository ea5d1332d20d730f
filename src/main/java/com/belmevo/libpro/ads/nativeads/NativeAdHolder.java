package com.belmevo.libpro.ads.nativeads;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * One ad slot of the news list. The slot is created empty and its native ad arrives later.
 * Nothing assigns a position, so every holder answers 0 and a refresh by position redraws every
 * ad row.
 */
public class NativeAdHolder {

    private NativeAd nativeAd;
    private int position;

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public int getPosition() {
        return position;
    }
}
