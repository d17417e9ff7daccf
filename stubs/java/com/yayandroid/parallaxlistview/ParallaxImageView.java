/*
 * Stand-in for com.yayandroid.parallaxlistview.ParallaxImageView (not served by any registry
 * here): only the members this app calls.
 */
package com.yayandroid.parallaxlistview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * An ImageView whose picture, when taller than the view, is shifted vertically by where the view
 * sits in its list: at the bottom of the list the picture's bottom shows, at the top its top, so
 * the picture moves more slowly than the rows. The picture is scaled to cover the view.
 */
public class ParallaxImageView extends ImageView {
    /** -1 when the view is at the top of the list, 0 in the middle, 1 at the bottom. */
    private float mFraction;
    private final Matrix mMatrix = new Matrix();

    public ParallaxImageView(Context context) {
        this(context, null);
    }

    public ParallaxImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ParallaxImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Called after the row was bound to new content: places the picture for where the row is
     * now. A row that is not (yet) in a list gets the centred picture until the list lays it out.
     */
    public void reuse() {
        doParallax();
    }

    /**
     * Recomputes the shift from this view's position in the nearest ListView ancestor.
     */
    void doParallax() {
        float top = 0;
        View child = this;
        ViewParent parent = getParent();
        while (parent instanceof View && !(parent instanceof ListView)) {
            top += child.getTop();
            child = (View) parent;
            parent = parent.getParent();
        }
        float fraction = 0;
        if (parent instanceof ListView) {
            top += child.getTop();
            int listHeight = ((ListView) parent).getHeight();
            int height = getHeight();
            if (listHeight > 0 && height > 0) {
                float centre = top + height / 2f;
                fraction = (centre - listHeight / 2f) / ((listHeight + height) / 2f);
                fraction = Math.max(-1f, Math.min(1f, fraction));
            }
        }
        if (fraction != mFraction) {
            mFraction = fraction;
            updateMatrix();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    private void updateMatrix() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        if (drawableWidth <= 0 || drawableHeight <= 0) {
            // No size of its own (e.g. a colour): ImageView stretches it over the view.
            return;
        }
        float scale = Math.max((float) viewWidth / drawableWidth, (float) viewHeight / drawableHeight);
        float extra = drawableHeight * scale - viewHeight;
        float dx = (viewWidth - drawableWidth * scale) / 2f;
        float dy = -extra / 2f * (1f + mFraction);
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate(Math.round(dx), Math.round(dy));
        setImageMatrix(mMatrix);
    }
}
