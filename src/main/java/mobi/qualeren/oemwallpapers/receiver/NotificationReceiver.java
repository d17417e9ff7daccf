/*
 * Shows a notification that opens the app's main screen whenever this receiver gets a broadcast
 * and notifications are enabled in settings. It uses id 124, the same id FireBaseReceiver posts
 * with, so it replaces any of those notifications still shown.
 */
package mobi.qualeren.oemwallpapers.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import mobi.qualeren.oemwallpapers.MainActivity;
import mobi.qualeren.oemwallpapers.R;
import mobi.qualeren.oemwallpapers.SettingsFragment;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SettingsFragment.isNotification(context)) {
            return;
        }
        showNotificationOpenApp(context,
                context.getString(R.string.app_name),
                context.getString(R.string.msg_notification_click_to_open_text));
    }

    private void showNotificationOpenApp(final Context context, final String title, final String text) {
        try {
            NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
            // Lollipop and later get ic_notification_logo; older versions get
            // ic_stat_notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBuilder.setSmallIcon(R.drawable.ic_notification_logo);
            } else {
                mBuilder.setSmallIcon(R.drawable.ic_stat_notification);
            }
            mBuilder.setWhen(System.currentTimeMillis());
            mBuilder.setContentTitle(title);
            mBuilder.setAutoCancel(true);
            mBuilder.setContentText(text);
            Intent intent = new Intent(context, MainActivity.class);
            // The main screen starts in a fresh task that replaces the app's current one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addNextIntent(intent);
            mBuilder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));
            // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent each time; any
            // error while building or posting is swallowed.
            mNotifyMgr.notify(124, mBuilder.build());
        } catch (Exception e) {
        }
    }
}
