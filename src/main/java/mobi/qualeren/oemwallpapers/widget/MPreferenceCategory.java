/*
 * Category header for a preference screen that inflates mw_m_preference_category and writes the
 * category title into it.
 */
package mobi.qualeren.oemwallpapers.widget;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mobi.qualeren.oemwallpapers.R;

public class MPreferenceCategory extends PreferenceCategory {

    private TextView title;

    public MPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.mw_m_preference_category, parent, false);
        // This looks up the app's own R.id.title, not android.R.id.title. The layout must define
        // that id, or findViewById returns null and setText throws.
        title = (TextView)v.findViewById(R.id.title);
        title.setText(getTitle());
        return v;
    }

}
