/*
 * Stand-in for com.facebook.ads.NativeAdLayout (the audience network SDK is not rebuilt here):
 * only the members this app calls. A plain container; no ads are loaded.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A plain FrameLayout for the ad card's layout.
 */
public class NativeAdLayout extends FrameLayout {

    public NativeAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
