/*
 * An AppCompatImageView that applies the same rule: when enabled, one measured side is set to the
 * other times aspectRatio. It reads the same styleable attributes with the same defaults, and any
 * dominantMeasurement value other than 0 or 1 throws during measure.
 */
package mobi.qualeren.oemwallpapers.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import mobi.meldalio.wallz.R;

public class AspectRatioImageView extends AppCompatImageView {

    private float aspectRatio;
    private boolean aspectRatioEnabled;
    private int dominantMeasurement;

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView);
        aspectRatio = a.getFloat(R.styleable.AspectRatioImageView_aspectRatio, 1);
        aspectRatioEnabled = a.getBoolean(R.styleable.AspectRatioImageView_aspectRatioEnabled, false);
        dominantMeasurement = a.getInt(R.styleable.AspectRatioImageView_dominantMeasurement, 0);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The drawable-based measurement from the superclass runs first and provides the dominant
        // side.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!aspectRatioEnabled) {
            return;
        }

        int newWidth, newHeight;
        switch (dominantMeasurement) {
            case 0://Width
                newWidth = getMeasuredWidth();
                // In width mode the ratio is height over width, so width 720 and ratio 1.5 give a
                // height of 1080, truncated to an int.
                newHeight = (int) (newWidth * aspectRatio);
                break;
            case 1://Height
                newHeight = getMeasuredHeight();
                // In height mode the ratio is width over height, so height 400 and ratio 0.75 give
                // a width of 300.
                newWidth = (int) (newHeight * aspectRatio);
                break;
            default:
                throw new IllegalStateException("Unknown measurement with ID " + dominantMeasurement);
        }

        setMeasuredDimension(newWidth, newHeight);
    }

}
