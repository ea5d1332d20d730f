package com.belmevo.libpro.ads.nativeads;

import android.graphics.Color;

/**
 * Look of a NativeAdTemplateView. The builder takes no settings in this app, so it gives the
 * template's defaults.
 */
public class NativeAdStyles {

    final int backgroundColor;
    final int headlineTextColor;

    private NativeAdStyles(NativeAdStylesBuilder builder) {
        this.backgroundColor = builder.backgroundColor;
        this.headlineTextColor = builder.headlineTextColor;
    }

    public static class NativeAdStylesBuilder {
        private int backgroundColor = Color.WHITE;
        private int headlineTextColor = Color.BLACK;

        public NativeAdStyles build() {
            return new NativeAdStyles(this);
        }
    }
}
