/*
 * Shows Muzei settings from R.xml.muzei_settings: a refresh interval seek bar from 1 to 72 hours
 * and a Wi-Fi-only checkbox. The interval is saved to Pref as refreshDrurationValue through the
 * onPersist callback. When the fragment pauses with a value different from the one read in
 * onCreate, OEMMuzei is started with action_update_schedule. The static getters read the same Pref
 * keys, with defaults of 12 hours and true.
 */
package mobi.qualeren.oemwallpapers;

import android.content.Context;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.pavelsikun.seekbarpreference.Persistable;
import com.pavelsikun.seekbarpreference.SeekBarPreference;

import mobi.qualeren.oemwallpapers.muzei.OEMMuzei;
import mobi.qualeren.oemwallpapers.utils.Pref;

public class MuzeiFragment extends BaseSettingFragment implements Preference.OnPreferenceChangeListener, Persistable {
    private SeekBarPreference mPrefRefreshDuration;
    /**
     * Value read at creation. onPause compares against it, and since it is never updated, every
     * pause after a change starts the reschedule again.
     */
    private int mCurrentValue;
    private CheckBoxPreference mPrefUseWifiOnly;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(getResource());

        mPrefRefreshDuration = (SeekBarPreference) findPreference("refreshDruration");
        mPrefRefreshDuration.getController().setOnPersistListener(this);
        mPrefRefreshDuration.setEnabled(true);
        
        mCurrentValue = Pref.getInstance().getInt("refreshDrurationValue", 12);
        
        mPrefRefreshDuration.setDefaultValue(1);
        mPrefRefreshDuration.setCurrentValue(mCurrentValue);
        mPrefRefreshDuration.setMinValue(1);
        mPrefRefreshDuration.setMaxValue(72);

        // Runs after setCurrentValue, so the unit label matches the stored value. A value of 1
        // gets the singular hour string, and any other value gets the plural.
        setRefreshUnit(mPrefRefreshDuration.getCurrentValue());

        mPrefUseWifiOnly = (CheckBoxPreference) findPreference("useWifi");
        mPrefUseWifiOnly.setOnPreferenceChangeListener(this);
    }
    

    @Override
    public void onPause() {
        super.onPause();
        if (mCurrentValue != mPrefRefreshDuration.getCurrentValue()) {
            OEMMuzei.start(getActivity(), "action_update_schedule");
        }
    }

    /**
     * Reads the checkbox's key from Pref and returns true when nothing has been stored yet.
     */
    public static boolean isUseWifiOnly(Context context) {
        return Pref.getInstance().getBool("useWifi", true);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return true;
    }

    public int getResource() {
        return R.xml.muzei_settings;
    }

    @Override
    public void onPersist(int value) {
        Pref.getInstance().setInt("refreshDrurationValue", value);
        setRefreshUnit(value);
    }

    public void setRefreshUnit(int value) {
        boolean singular = value==1;
        if (singular) {
            mPrefRefreshDuration.setMeasurementUnit(" " + getString(R.string.hour));
        } else {
            mPrefRefreshDuration.setMeasurementUnit(" " + getString(R.string.hours));
        }
    }
    
    public static int getUpdateTime(Context context) {
        return Pref.getInstance().getInt("refreshDrurationValue", 12);
    }

}
