package mobi.qualeren.oemwallpapers.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings store. It is the default SharedPreferences, the same file the preference
 * screens write, so a key set there (autoChange, notification, language, ...) reads back here.
 */
public class Pref {
    private static Pref sInstance;

    private SharedPreferences mPreferences;

    private Pref(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Called from WallzApplication.attachBaseContext, before anything reads a setting.
     */
    public static void init(Context context) {
        sInstance = new Pref(context);
    }

    /**
     * Null until init has run.
     */
    public static Pref getInstance() {
        return sInstance;
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void setString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public boolean getBool(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void setBool(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public void setInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    public void setLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }
}
