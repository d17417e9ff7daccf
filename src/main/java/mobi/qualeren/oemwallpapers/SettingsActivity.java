/*
 * Opens the settings screen and supplies BaseSettingActivity with SettingsFragment as content, the
 * setting layout and title, an action bar with an up button and no header, and the default colour
 * for both bars.
 */
package mobi.qualeren.oemwallpapers;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceFragment;

public class SettingsActivity extends BaseSettingActivity {
	/**
	 * Uses plain startActivity, so no result comes back.
	 */
	public static void start(Activity activity) {
		Intent intent = new Intent(activity, SettingsActivity.class);
		activity.startActivity(intent);
	}
	
	@Override
	public String getTvTitle() {
		return getString(R.string.settings);
	}

	@Override
	public PreferenceFragment getFragment() {
		return new SettingsFragment();
	}

	@Override
	public int getContentView() {
		return R.layout.activity_setting;
	}

	@Override
	public boolean isHasActionbar() {
		return true;
	}

	@Override
	public boolean isHomeAsUp() {
		return true;
	}

	@Override
	public boolean isHasHeader() {
		return false;
	}

	@Override
	public int getActionbarColor() {
		return R.color.actionbar_color_default;
	}

	@Override
	public int getStatusBarColor() {
		return R.color.actionbar_color_default;
	}
}
