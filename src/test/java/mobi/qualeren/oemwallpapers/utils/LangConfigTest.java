package mobi.qualeren.oemwallpapers.utils;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import mobi.qualeren.oemwallpapers.AppTestBase;
import mobi.qualeren.oemwallpapers.WallzApplication;

import static org.junit.Assert.assertEquals;

/** LangConfig's choice: index 0 follows the device locale (English when unlisted), others the listed code. */
public class LangConfigTest extends AppTestBase {

    private Locale chosen(String index, Locale device) {
        Context app = RuntimeEnvironment.getApplication();
        Pref.getInstance().setString("language", index);
        WallzApplication.sDefaultLocale = device;
        return new LangConfig(app).getLocal();
    }

    @Test
    public void localeFollowsTheStoredIndex() {
        assertEquals(new Locale("fr", "FR"), chosen("0", Locale.FRANCE));
        assertEquals(new Locale("en", "US"), chosen("0", new Locale("de", "AT")));
        assertEquals(new Locale("en", "US"), chosen("0", Locale.JAPAN));
        assertEquals(new Locale("pt", "BR"), chosen("5", Locale.FRANCE));
    }
}
