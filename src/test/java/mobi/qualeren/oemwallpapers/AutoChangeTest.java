/*
 * Drives the auto change setting end to end. With a refresh interval of 3 preset, clicking the
 * setting's row on, off and on again schedules, cancels and reschedules a repeating alarm. Firing
 * that alarm while the app's live wallpaper service is set downloads a new image for the live
 * wallpaper and leaves the system bitmap untouched. A wallpaper-changed broadcast then times the
 * next trigger from the broadcast. The test relies on NextWallpaperTest for its shadow and its
 * download helper.
 */
package mobi.qualeren.oemwallpapers;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.widget.ListView;

import com.google.android.apps.muzei.WallzWallpaperService;
import com.google.android.apps.muzei.event.CurrentArtworkDownloadedEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;

import de.greenrobot.event.EventBus;
import mobi.qualeren.oemwallpapers.utils.MyAlarmManager;
import mobi.qualeren.oemwallpapers.utils.Pref;
import mobi.qualeren.oemwallpapers.utils.WallzUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The auto change setting, its alarm, and the change the alarm makes. */
@Config(shadows = NextWallpaperTest.AnyPublicDirRequest.class)
public class AutoChangeTest extends AppTestBase {

    /**
     * The alarm is recognised by the action saved in its pending intent. Null means no such alarm
     * is scheduled, which is what a cancel must leave.
     */
    private static ShadowAlarmManager.ScheduledAlarm autoChangeAlarm(ShadowAlarmManager alarms) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if ("action_auto_change_wall".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) return alarm;
        }
        return null;
    }

    @Test
    public void settingSchedulesTheRefreshIntervalAndTheAlarmChangesTheLiveWallpaper() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Stored before the activity is built, so the settings screen reads a value of 3, which
        // the interval check below multiplies by ONE_HOUR.
        Pref.getInstance().setInt("refreshDrurationValue", 3);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsFragment fragment = (SettingsFragment) activity.getFragmentManager().findFragmentById(R.id.setting_container);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        Preference autoChange = fragment.findPreference("autoChange");
        // Walks the adapter rows until it reaches the autoChange preference object itself; that
        // row's view holds the clickable container.
        int row = 0;
        while (list.getAdapter().getItem(row) != autoChange) row++;
        View toggle = list.getAdapter().getView(row, null, list).findViewById(R.id.rlContainer);

        // Read before the click, so the trigger time can be checked within 1000 ms of this moment
        // plus one interval.
        long now = System.currentTimeMillis();
        toggle.performClick();
        ShadowAlarmManager.ScheduledAlarm alarm = autoChangeAlarm(alarms);
        assertEquals(3 * MyAlarmManager.ONE_HOUR, alarm.interval);
        assertEquals(now + alarm.interval, alarm.triggerAtTime, 1000);
        // The second click turns the setting off and must cancel the alarm. The third turns it on
        // again, and that alarm is the one fired below.
        toggle.performClick();
        assertNull(autoChangeAlarm(alarms));
        toggle.performClick();
        alarm = autoChangeAlarm(alarms);

        // Setting a live wallpaper component needs this permission. With the app's service as the
        // live wallpaper, the change goes to that service, and the system bitmap stays null, as
        // checked below.
        shadowOf(app).grantPermissions(Manifest.permission.SET_WALLPAPER_COMPONENT);
        WallpaperManager.getInstance(app).setWallpaperComponent(new ComponentName(app, WallzWallpaperService.class));
        alarms.fireAlarm(alarm);
        // The returned uri is the one the alarm's change asked for. It must name a jpg under a
        // compressed path on the images host.
        String uri = NextWallpaperTest.finishDownloads();
        assertTrue(uri, uri.matches("http://images\\.example/\\w+/compressed/.+\\.jpg"));
        // The new artwork is announced as a sticky event, so the check still sees it even if it
        // was posted before the poll.
        waitUntil("the live wallpaper's new image",
                () -> EventBus.getDefault().getStickyEvent(CurrentArtworkDownloadedEvent.class) != null);
        // The image goes to a fixed temp file, which the service reports as its selected path and
        // which must not be empty.
        File image = new File(WallzUtils.WALLPAPER_PATH_TEMP, "wallz_live_temp.jpg");
        assertEquals(image.getPath(), WallzWallpaperService.getPathSelected());
        assertTrue(image.length() > 0);
        assertNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));

        // the system reports the change: the next one is timed from now, not from the alarm's time
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        // Idling delivers the broadcast to the app's receiver.
        shadowOf(Looper.getMainLooper()).idle();
        // This is checked against the current time, not the fired alarm's time: after the
        // broadcast, the alarm is one interval from now.
        assertEquals(System.currentTimeMillis() + alarm.interval, autoChangeAlarm(alarms).triggerAtTime, 1000);
    }
}
