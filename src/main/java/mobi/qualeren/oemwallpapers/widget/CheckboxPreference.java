/*
 * Replaces the standard checkbox row with a custom layout. The constructors inflate it once, and
 * onCreateView fills the title, summary and checkbox from the preference's stored state, then
 * returns that same view. A click on the row container flips the value and reports it to the
 * change listener, and onCheckedChanged stores and reports a given new state.
 */
package mobi.qualeren.oemwallpapers.widget;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import mobi.qualeren.oemwallpapers.R;

public class CheckboxPreference extends CheckBoxPreference implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private View mView;
    private TextView mTvTitle;
    private TextView mTvSum;
    private CheckBox mSwitch;

    public CheckboxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public CheckboxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CheckboxPreference(Context context) {
        super(context);
        initView();
    }

    /**
     * Inflated without a parent, so every later onCreateView call hands back this one view; the
     * fields keep direct references to its children.
     */
    private void initView() {
        mView = LayoutInflater.from(getContext()).inflate(R.layout.view_checkbox_preference, null);
        mView.findViewById(R.id.rlContainer).setOnClickListener(this);
        mTvTitle = (TextView) mView.findViewById(R.id.title);
        mTvSum = (TextView) mView.findViewById(R.id.summary);
        mSwitch = (CheckBox) mView.findViewById(R.id.checkbox);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        mTvTitle.setText(getTitle());
        // The summary line is hidden when summary, summaryOn and summaryOff are all empty.
        // Otherwise a plain summary wins, and only when it is empty does the checked state pick
        // summaryOn or summaryOff.
        if (TextUtils.isEmpty(getSummary()) && TextUtils.isEmpty(getSummaryOn())
                && TextUtils.isEmpty(getSummaryOff())) {
            mTvSum.setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(getSummary())) {
            mTvSum.setVisibility(View.VISIBLE);
            if (isChecked()) {
                mTvSum.setText(getSummaryOn());
            } else {
                mTvSum.setText(getSummaryOff());
            }
        } else {
            mTvSum.setVisibility(View.VISIBLE);
            mTvSum.setText(getSummary());
        }
        mSwitch.setChecked(isChecked());
        return mView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        setChecked(isChecked);
        getOnPreferenceChangeListener().onPreferenceChange(this, isChecked);
    }

    @Override
    public void onClick(View v) {
        // Toggles first, then reads isChecked() back so the listener gets the value just stored: a
        // stored false becomes true, and true is reported.
        setChecked(!isChecked());
        getOnPreferenceChangeListener().onPreferenceChange(this, isChecked());
    }
}
