// Stand-in for the AdMob SDK class com.google.android.gms.ads.AdSize. Sizes are in dp. No ad
// server exists, so no banner is ever drawn at these sizes: every load answers "no fill".
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    /** Height in dp given to an anchored adaptive banner. */
    private static final int ANCHORED_BANNER_HEIGHT = 50;

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getInlineAdaptiveBannerAdSize(int width, int maxHeight) {
        return new AdSize(width, maxHeight);
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, ANCHORED_BANNER_HEIGHT);
    }
}
