/*
 * Exposes a view's background colour as a Property so an animator can read and write it.
 */
package mobi.qualeren.oemwallpapers.utils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Property;
import android.view.View;

public class ViewUtils {

    /**
     * A view's background colour, for animators (e.g. ObjectAnimator.ofArgb).
     */
    public static final Property<View, Integer> BACKGROUND_COLOR =
            new Property<View, Integer>(Integer.class, "backgroundColor") {
                @Override
                public void set(View view, Integer value) {
                    view.setBackgroundColor(value);
                }

                @Override
                public Integer get(View view) {
                    // Only a ColorDrawable background has a single colour to report; any other or
                    // missing background reads as transparent, so an animation started on such a
                    // view begins from transparent.
                    Drawable background = view.getBackground();
                    if (background instanceof ColorDrawable) {
                        return ((ColorDrawable) background).getColor();
                    }
                    return Color.TRANSPARENT;
                }
            };
}
