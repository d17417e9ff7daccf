package mobi.qualeren.oemwallpapers.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

/**
 * Applies the language chosen in the settings (through LangConfig) to a context.
 */
public class LocaleHelper {

    /**
     * Returns context with LangConfig's locale applied; the locale also becomes the default and
     * is set on context's own resources. Pref and LangConfig must be initialised first.
     */
    public static Context onAttach(Context context) {
        Locale locale = LangConfig.getInstance().getLocal();
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }
        // activities' resources start from the same package resources, so they get it as well
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return context.createConfigurationContext(configuration);
        }
        return context;
    }
}
