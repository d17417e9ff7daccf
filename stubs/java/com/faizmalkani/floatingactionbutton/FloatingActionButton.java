/*
 * Stand-in for com.faizmalkani.floatingactionbutton.FloatingActionButton (not served by any
 * registry here): only the members this app calls.
 */
package com.faizmalkani.floatingactionbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageButton;

/**
 * A round, raised button for layouts: a circle in the theme's accent colour (android:colorAccent) with the icon from
 * android:src in its middle. Size it with layout_width/layout_height (e.g. 56dp).
 */
public class FloatingActionButton extends ImageButton {
    /** Used when the theme has no accent colour. */
    private static final int DEFAULT_COLOR = 0xff2196f3;

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        int color = a.getColor(0, DEFAULT_COLOR);
        a.recycle();
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        setBackground(circle);
        setScaleType(ScaleType.CENTER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The oval background gives the shadow its round outline.
            setElevation(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                    getResources().getDisplayMetrics()));
        }
    }
}
