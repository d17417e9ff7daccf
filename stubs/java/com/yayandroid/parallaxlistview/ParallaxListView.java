/*
 * Stand-in for com.yayandroid.parallaxlistview.ParallaxListView (not served by any registry
 * here): only the members this app calls.
 */
package com.yayandroid.parallaxlistview;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that, whenever it scrolls or lays out its rows, shifts the background image of every
 * visible row against the scroll. Rows are found by their tag, a {@link ParallaxViewHolder}.
 * A scroll listener set by the app is still called.
 */
public class ParallaxListView extends ListView {
    private OnScrollListener mOnScrollListener;

    public ParallaxListView(Context context) {
        super(context);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                shiftRows();
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mOnScrollListener = l;
    }

    private void shiftRows() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Object tag = child.getTag();
            if (tag instanceof ParallaxViewHolder) {
                ParallaxImageView image = ((ParallaxViewHolder) tag).getBackgroundImage();
                if (image != null) {
                    image.doParallax();
                }
            }
        }
    }
}
