/*
 * A FrameLayout that holds a single padded TextView, created in the constructor. setStyles paints
 * the frame background and the text colour from a NativeAdStyles. setNativeAd copies the ad's
 * headline into the same TextView. The two setters are independent of each other, so they can be
 * called in any order once the view exists.
 */
package com.belmevo.libpro.ads.nativeads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Ad row content of the news list: shows a native ad's headline in the given styles.
 */
public class NativeAdTemplateView extends FrameLayout {

    private TextView headlineView;

    public NativeAdTemplateView(Context context) {
        this(context, null);
    }

    public NativeAdTemplateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NativeAdTemplateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // 12 dp converted with this view's density, and the cast truncates: at 2.0 it gives 24 px,
        // and at 1.33 it gives 15.96, which becomes 15.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        headlineView = new TextView(context);
        headlineView.setPadding(padding, padding, padding, padding);
        addView(headlineView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
    }

    public void setStyles(NativeAdStyles styles) {
        setBackgroundColor(styles.backgroundColor);
        headlineView.setTextColor(styles.headlineTextColor);
    }

    public void setNativeAd(NativeAd nativeAd) {
        headlineView.setText(nativeAd.getHeadline());
    }
}
