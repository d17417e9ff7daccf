package mobi.qualeren.oemwallpapers.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import mobi.qualeren.oemwallpapers.receiver.NotificationReceiver;

/**
 * Schedules the daily "open the app" reminder that NotificationReceiver posts.
 */
public class AlarmHelper {
    private static AlarmHelper sInstance;

    private Context mContext;
    private AlarmManager mAlarmManager;

    private AlarmHelper(Context context) {
        mContext = context;
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    public static AlarmHelper getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new AlarmHelper(appContext);
        }
        return sInstance;
    }

    /**
     * Sets a repeating alarm that broadcasts to NotificationReceiver once a day, the first a day
     * from now. The PendingIntent is the same on every call, so a new schedule replaces the old.
     */
    public void startschedule() {
        Intent intent = new Intent(mContext, NotificationReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mAlarmManager.cancel(pendingIntent);
        mAlarmManager.setInexactRepeating(AlarmManager.RTC,
                System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }
}
