/*
 * Follows the same pattern as the checkbox row but with a SwitchCompat. The constructors inflate a
 * custom layout once, and onCreateView refreshes the title, summary and switch from stored state
 * and returns that view. Row clicks flip the value and notify the change listener.
 */
package mobi.qualeren.oemwallpapers.widget;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import mobi.qualeren.oemwallpapers.R;

public class TogglePreference extends CheckBoxPreference implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private View mView;
	private TextView mTvTitle;
	private TextView mTvSum;
	private SwitchCompat mSwitch;

	public TogglePreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	public TogglePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public TogglePreference(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		mView = LayoutInflater.from(getContext()).inflate(R.layout.view_toggle_preference, null);
		mView.findViewById(R.id.rlContainer).setOnClickListener(this);
		mTvTitle = (TextView) mView.findViewById(R.id.title);
		mTvSum = (TextView) mView.findViewById(R.id.summary);
		mSwitch = (SwitchCompat) mView.findViewById(R.id.switchCompat);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		mTvTitle.setText(getTitle());
		// The branches are ordered differently from the checkbox row but pick the same text. If
		// all three summaries are empty the line is hidden, a non-empty summary is shown as is,
		// and otherwise summaryOn or summaryOff is chosen by checked state.
		if (TextUtils.isEmpty(getSummary())
				&& TextUtils.isEmpty(getSummaryOn())
				&& TextUtils.isEmpty(getSummaryOff())) {
			mTvSum.setVisibility(View.GONE);
		} else if (!TextUtils.isEmpty(getSummary())) {
			mTvSum.setVisibility(View.VISIBLE);
			mTvSum.setText(getSummary());
		} else {
			mTvSum.setVisibility(View.VISIBLE);
			if (isChecked()) {
				mTvSum.setText(getSummaryOn());
			} else {
				mTvSum.setText(getSummaryOff());
			}
		}
		// Synced on every view request so the switch shows the currently stored value.
		mSwitch.setChecked(isChecked());
		return mView;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Stores the received state before notifying, so the listener sees the preference already
		// updated.
		setChecked(isChecked);
		getOnPreferenceChangeListener().onPreferenceChange(this, isChecked);
	}

	@Override
	public void onClick(View v) {
		setChecked(!isChecked());
		getOnPreferenceChangeListener().onPreferenceChange(this, isChecked());
	}
}
