/*
 * A FrameLayout that, when enabled, derives one measured side from the other using aspectRatio
 * after the normal measure pass. The ratio, the enabled flag and the dominant side come from XML,
 * and the ratio can be changed later with setAspectRatio.
 */
package mobi.qualeren.oemwallpapers.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import mobi.meldalio.wallz.R;

public class AspectRatioFramelayout extends FrameLayout {

    private float aspectRatio;
    private boolean aspectRatioEnabled;
    private int dominantMeasurement;

    public AspectRatioFramelayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Shares the AspectRatioImageView styleable. The ratio defaults to 1, enabled to false, and
        // the dominant side is 0 width or 1 height (anything else throws).
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView);
        aspectRatio = a.getFloat(R.styleable.AspectRatioImageView_aspectRatio, 1);
        aspectRatioEnabled = a.getBoolean(R.styleable.AspectRatioImageView_aspectRatioEnabled, false);
        dominantMeasurement = a.getInt(R.styleable.AspectRatioImageView_dominantMeasurement, 0);
        a.recycle();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured with the original specs first. Only this layout's own size is
        // overridden afterward, and the children are not measured again.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!aspectRatioEnabled) {
            return;
        }

        int newWidth, newHeight;
        switch (dominantMeasurement) {
            case 0://Width
                newWidth = getMeasuredWidth();
                // For example, width 1000 and ratio 0.48 give a height of 480. The int cast
                // truncates any fraction.
                newHeight = (int) (newWidth * aspectRatio);
                break;
            case 1://Height
                newHeight = getMeasuredHeight();
                // In height mode the ratio is width over height, so height 500 and ratio 0.5 give
                // a width of 250.
                newWidth = (int) (newHeight * aspectRatio);
                break;
            default:
                throw new IllegalStateException("Unknown measurement with ID " + dominantMeasurement);
        }

        setMeasuredDimension(newWidth, newHeight);
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        if (aspectRatioEnabled) {
            // When disabled, the new ratio is only stored, and it takes effect only if the view is
            // measured with the feature enabled.
            requestLayout();
        }
    }
}
