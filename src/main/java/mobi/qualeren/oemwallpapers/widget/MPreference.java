/*
 * Preference row with its own layout, mw_m_preference. When the row view is built, the
 * preference's title and summary are copied into the platform title and summary TextViews, and the
 * summary line is collapsed when it has no text.
 */
package mobi.qualeren.oemwallpapers.widget;

import android.content.Context;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mobi.qualeren.oemwallpapers.R;

public class MPreference extends Preference{

	/**
	 * Both fields are reassigned on every onCreateView call, so they always point at the most
	 * recently built row.
	 */
	private TextView title;
	private TextView sum;

	public MPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.mw_m_preference, parent, false);
		title = (TextView)v.findViewById(android.R.id.title);
		sum = (TextView)v.findViewById(android.R.id.summary);
		// Text is copied here at creation time; this method does not update a row that already
		// exists.
		title.setText(getTitle());
		// hide the summary line when there is no summary text
		if(getSummary() == null || TextUtils.isEmpty(getSummary()))
			sum.setVisibility(View.GONE);
		else {
			sum.setText(getSummary());
			sum.setVisibility(View.VISIBLE);
		}
		return v;
	}

}
