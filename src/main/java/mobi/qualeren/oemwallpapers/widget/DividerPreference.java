/*
 * Preference row whose view is inflated from the mw_divider layout. Its three constructors only
 * hand their arguments to Preference, so the row can be declared in XML, with or without a style
 * attribute, or created in code.
 */
package mobi.qualeren.oemwallpapers.widget;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mobi.qualeren.oemwallpapers.R;

public class DividerPreference extends Preference {

	public DividerPreference(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public DividerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DividerPreference(Context context) {
		super(context);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing false leaves attaching the row to the caller; parent is used only so the layout
		// parameters in mw_divider resolve.
		return inflater.inflate(R.layout.mw_divider, parent, false);
	}

}
