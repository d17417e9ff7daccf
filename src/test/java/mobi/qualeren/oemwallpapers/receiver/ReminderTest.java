/*
 * Takes, from the alarms scheduled at start, the one whose PendingIntent targets
 * NotificationReceiver, and checks that it repeats daily. It fires the alarm and checks that the
 * notification opens MainActivity. It then turns the notification setting off and fires the alarm
 * again, expecting nothing to be posted.
 */
package mobi.qualeren.oemwallpapers.receiver;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import mobi.qualeren.oemwallpapers.AppTestBase;
import mobi.qualeren.oemwallpapers.MainActivity;
import mobi.qualeren.oemwallpapers.utils.Pref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The daily reminder set at start posts the "open the app" notification when it fires. */
public class ReminderTest extends AppTestBase {

    @Test
    public void firedReminderOpensTheAppUnlessNotificationsAreOff() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PendingIntent reminder = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Alarms are matched by the component class name of their saved intent. If several
            // match, the last one is used, and each must repeat every day.
            if (NotificationReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
                reminder = alarm.operation;
            }
        }
        assertNotNull(reminder);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // send delivers the broadcast, and idling the main looper runs the receiver before the
        // check.
        reminder.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf(notifications).getNotification(124);
        assertEquals("New wallpapers are waiting. Tap to open.", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent target = shadowOf(notification.contentIntent).getSavedIntents()[0];
        assertEquals(MainActivity.class.getName(), target.getComponent().getClassName());

        // Clears the first notification so the null check below measures only the second firing.
        notifications.cancelAll();
        // The stored notification flag gates the reminder. With it false, the receiver posts
        // nothing.
        Pref.getInstance().setBool("notification", false);
        reminder.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(notifications).getNotification(124));
    }
}
