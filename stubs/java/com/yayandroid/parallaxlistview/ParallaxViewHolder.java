/*
 * Stand-in for com.yayandroid.parallaxlistview.ParallaxViewHolder (not served by any registry
 * here): only the members this app calls.
 */
package com.yayandroid.parallaxlistview;

import android.view.View;

/**
 * Row holder for a {@link ParallaxListView}: the adapter sets it as the row view's tag, and the
 * list shifts its background image while scrolling.
 */
public class ParallaxViewHolder {
    /** The row view this holder belongs to. */
    public View itemView;
    private ParallaxImageView mBackgroundImage;

    public void setBackgroundImage(ParallaxImageView backgroundImage) {
        mBackgroundImage = backgroundImage;
    }

    public ParallaxImageView getBackgroundImage() {
        return mBackgroundImage;
    }
}
