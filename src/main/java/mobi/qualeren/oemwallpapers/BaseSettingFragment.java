package mobi.qualeren.oemwallpapers;

import android.preference.PreferenceFragment;

/**
 * Base of the app's preference screens: a framework PreferenceFragment, shown by
 * BaseSettingActivity.
 */
public class BaseSettingFragment extends PreferenceFragment {
}
