/*
 * Preference row whose whole view is inflated from the mw_divider_full layout, created from
 * preference XML through its two-argument constructor.
 */
package mobi.qualeren.oemwallpapers.widget;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mobi.qualeren.oemwallpapers.R;

public class DividerFullPreference extends Preference {

    public DividerFullPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing false leaves attaching the row to the caller; parent is used only so the
        // layout's parameters resolve against it.
        return inflater.inflate(R.layout.mw_divider_full, parent, false);
    }

}
