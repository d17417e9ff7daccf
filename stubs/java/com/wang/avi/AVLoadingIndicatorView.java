/*
 * Stand-in for com.wang.avi.AVLoadingIndicatorView (not served by any registry here): only the
 * members this app calls.
 */
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AnimationUtils;

/**
 * A loading spinner for layouts: a rotating arc, redrawn every frame while the view is shown.
 * Shown and hidden with setVisibility.
 */
public class AVLoadingIndicatorView extends View {
    /** One full turn takes this many milliseconds. */
    private static final int TURN_MILLIS = 1000;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcBounds = new RectF();
    private final int mDefaultSize;

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDefaultSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                getResources().getDisplayMetrics());
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // wrap_content gets a 40dp square instead of all the room the parent offers.
        setMeasuredDimension(resolveSize(mDefaultSize + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(mDefaultSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        if (size <= 0) {
            return;
        }
        float stroke = size / 10f;
        mPaint.setStrokeWidth(stroke);
        float left = getPaddingLeft() + (width - size) / 2f + stroke / 2f;
        float top = getPaddingTop() + (height - size) / 2f + stroke / 2f;
        mArcBounds.set(left, top, left + size - stroke, top + size - stroke);
        long now = AnimationUtils.currentAnimationTimeMillis();
        float angle = (now % TURN_MILLIS) * 360f / TURN_MILLIS;
        canvas.drawArc(mArcBounds, angle, 270f, false, mPaint);
        // Only a drawn (visible, attached) spinner asks for the next frame.
        postInvalidateOnAnimation();
    }
}
