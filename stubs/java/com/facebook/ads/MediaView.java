/*
 * Stand-in for com.facebook.ads.MediaView (the audience network SDK is not rebuilt here): only
 * the members this app calls. A plain view; no ad media is shown.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A plain, empty FrameLayout for the ad card's layout.
 */
public class MediaView extends FrameLayout {

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
