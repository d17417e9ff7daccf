/*
 * Starts the app as the launcher does and checks MainActivity's first screen along with the setup
 * the application runs at start. It checks that the launcher intent resolves to MainActivity, then
 * builds the activity and takes its first fragment as an OEMFragment. It polls with waitUntil
 * because categories and weekly tags load in the background. It then checks the category order
 * rules, the tags stored in Pref, the seeded pins, the default resolution, the folders and the
 * reminder alarm.
 */
package mobi.qualeren.oemwallpapers;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.List;

import mobi.qualeren.oemwallpapers.db.DbHelper;
import mobi.qualeren.oemwallpapers.model.Category;
import mobi.qualeren.oemwallpapers.receiver.NotificationReceiver;
import mobi.qualeren.oemwallpapers.utils.Pref;
import mobi.qualeren.oemwallpapers.utils.WallzUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher opens MainActivity with the OEM categories; the application sets itself up. */
public class StartTest extends AppTestBase {

    @Test
    public void launcherShowsHotThenNamedCategoriesAndAppIsSetUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        // found.get(0) is the first matching activity, and it must be MainActivity.
        assertEquals(MainActivity.class.getName(), found.get(0).activityInfo.name);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first fragment in the support fragment manager must be an OEMFragment, or the cast
        // fails.
        final OEMFragment fragment = (OEMFragment) activity.getSupportFragmentManager().getFragments().get(0);
        waitUntil("categories", () -> fragment.mCategoryAdapter.getCount() > 0);

        // filtered holds what the adapter shows: 12 categories, three hot ones first and the named
        // ones after them.
        List<Category> shown = fragment.mCategoryAdapter.filtered;
        assertEquals(12, shown.size());
        for (int i = 0; i < shown.size(); i++) {
            // The hot entries run newest first. After them, names rise strictly in
            // case-insensitive order, so two names equal apart from case would fail. Every entry
            // from index 3 on is no newer than the third hot one.
            assertEquals("hot: the three newest", i < 3, shown.get(i).isHot());
            if (i > 0 && i < 3) assertTrue(shown.get(i - 1).getLastUpdate() >= shown.get(i).getLastUpdate());
            // The check starts at i = 4 because index 3 is the first named entry and has no named
            // entry before it. For example, i = 4 compares the names at indexes 3 and 4.
            if (i > 3) assertTrue(shown.get(i - 1).getName().compareToIgnoreCase(shown.get(i).getName()) < 0);
            if (i >= 3) assertTrue(shown.get(2).getLastUpdate() >= shown.get(i).getLastUpdate());
        }

        // the tags of the week arrive in the background
        waitUntil("tags", () -> Pref.getInstance().getString("key_tags_week_new", null) != null);
        // The weekly tags are stored as a JSON array string with 8 entries.
        assertEquals(8, new JSONArray(Pref.getInstance().getString("key_tags_week_new", null)).length());

        // the application: pins seeded once, resolution tier, folders, the reminder alarm
        assertEquals(5, DbHelper.getInstance().getPins().size());
        assertEquals("0", Pref.getInstance().getString("resolution", null)); // 320 px wide by default
        assertTrue(new File(WallzUtils.WALLPAPER_PATH_TEMP, ".nomedia").exists());
        assertTrue(new File(WallzUtils.WALLPAPER_PATH_BLUR).isDirectory());
        // Looks for any scheduled alarm whose PendingIntent targets NotificationReceiver. Each
        // saved intent needs a component, or getComponent returns null and the test fails.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE));
        boolean reminder = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent sent = shadowOf(alarm.operation).getSavedIntent();
            reminder |= NotificationReceiver.class.getName().equals(sent.getComponent().getClassName());
        }
        assertTrue(reminder);
        assertFalse(activity.isFinishing());
    }
}
