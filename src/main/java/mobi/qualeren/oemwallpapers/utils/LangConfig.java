/*
 * Works out the app's display Locale from the stored "language" preference, which is an index into
 * the R.array.lang_list resource. Index 0 means following the device: entries from index 1 onward
 * are compared with WallzApplication.sDefaultLocale, and the choice is cached in mLang. Any other
 * index picks that entry directly. init must run before getInstance returns anything but null, and
 * getLocal parses the chosen "lang" or "lang-COUNTRY" string through getSettingLocale.
 */
package mobi.qualeren.oemwallpapers.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

import mobi.qualeren.oemwallpapers.WallzApplication;
import mobi.meldalio.wallz.R;

public class LangConfig {
    private Context mContext;
    private static LangConfig sInstance;

    private String mLang;

    public LangConfig(Context context) {
        mContext = context;
    }

    public static LangConfig getInstance() {
        return sInstance;
    }

    public static void init(Context context) {
        if (sInstance == null) {
            sInstance = new LangConfig(context);
        }
    }

    public void setLang(String lang) {
        mLang = lang;
    }

    public Locale getLocal() {
        // The preference is stored as a string. A non-numeric value throws NumberFormatException,
        // and an index past the array throws at listLang[pos].
        int pos = Integer.parseInt(Pref.getInstance().getString("language", "0"));
        String lang = null;
        String[] listLang = mContext.getResources().getStringArray(R.array.lang_list);

        if (pos == 0) {
            String deviceLanguage = WallzApplication.sDefaultLocale.getLanguage();
            String deviceIso3Country = null;
            try {
                // getISO3Country throws when no three-letter code exists, so the country stays
                // null and can never match.
                deviceIso3Country = WallzApplication.sDefaultLocale.getISO3Country();
            } catch (Exception ignored) {
            }

            // Every call ends in setLang, so the device search runs only while mLang is still
            // empty. Later calls with index 0 reuse the cached string, even if an earlier explicit
            // index set it.
            if (TextUtils.isEmpty(mLang)) {
                int check = 0;
                String[] array_lang = mContext.getResources().getStringArray(R.array.lang_list);
                for (int i = 1; i < array_lang.length; i++) {
                    String s = array_lang[i];
                    Locale locale = getSettingLocale(s);
                    String language = locale.getLanguage();
                    String iso3Country = null;
                    try {
                        iso3Country = locale.getISO3Country();
                    } catch (Exception ignored) {
                    }

                    // The first entry with the same language wins if it has no country or its
                    // country matches. For example, device en_US matches an "en" entry before any
                    // "en-US" entry listed after it.
                    if (language.equals(deviceLanguage)) {
                        if (TextUtils.isEmpty(iso3Country)) {
                            check = 1;
                            lang = s;
                            break;
                        } else if (iso3Country.equals(deviceIso3Country)) {
                            check = 1;
                            lang = s;
                            break;
                        }
                    }
                }
                if (check == 0) {
                    // When nothing matches, index 1 is the fallback, which needs at least two
                    // entries in the array.
                    lang = listLang[1];
                }
            } else {
                lang = mLang;
            }
        } else {
            lang = listLang[pos];
        }

        if (TextUtils.isEmpty(lang)) {
            lang = "en";
        }

        setLang(lang);
        return getSettingLocale(lang);
    }

    public Locale getSettingLocale(String lang) {
        String[] temp = null;
        if (lang.contains("-")) {
            temp = lang.split("-");
        }
        // For example, "zh-TW" gives new Locale("zh", "TW") and "en" gives new Locale("en"). With
        // more than one dash, parts after the second are dropped.
        return temp == null ? new Locale(lang) : new Locale(temp[0], temp[1]);
    }
}
