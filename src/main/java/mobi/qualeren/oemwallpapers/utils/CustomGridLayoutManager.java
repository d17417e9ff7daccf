/*
 * A GridLayoutManager that adds nothing of its own; its constructor only forwards context and span
 * count.
 */
package mobi.qualeren.oemwallpapers.utils;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

public class CustomGridLayoutManager extends GridLayoutManager {

    public CustomGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
