/*
 * Schedules a repeating wake-up alarm that broadcasts "action_auto_change_wall" to
 * AutoChangeReceiver every N hours, where N comes from MuzeiFragment.getUpdateTime. A single
 * PendingIntent is built in the constructor and reused by both startAlarm and stopAlarm. The
 * singleton keeps the first context it is given.
 */
package mobi.qualeren.oemwallpapers.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import mobi.qualeren.oemwallpapers.MuzeiFragment;
import mobi.qualeren.oemwallpapers.receiver.AutoChangeReceiver;

public class MyAlarmManager {
    public static int ONE_HOUR = 3600 * 1000;
    public static MyAlarmManager sInstance;

    private Context mContext;
    private AlarmManager mAlarmManager;

    private Intent mIntentAutoChange;
    private PendingIntent mPendingIntentAutoChange;

    public MyAlarmManager(Context context) {
        mContext = context;
        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        mIntentAutoChange = new Intent(mContext, AutoChangeReceiver.class);
        mIntentAutoChange.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntentAutoChange.setAction("action_auto_change_wall");
        // Request code 0 with the same intent gives the same PendingIntent identity each time, so
        // cancel matches whatever was set earlier.
        mPendingIntentAutoChange = PendingIntent.getBroadcast(mContext, 0, mIntentAutoChange, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static MyAlarmManager getIntance(Context context) {
        if (sInstance == null) {
            sInstance = new MyAlarmManager(context);
        }
        return sInstance;
    }

    public void startAlarm() {
        // Clears any existing schedule for this PendingIntent before the new interval is applied.
        stopAlarm();
        // 3 hours gives 10,800,000. The int product overflows above 596 hours.
        int intervalMillis = MuzeiFragment.getUpdateTime(mContext) * ONE_HOUR;
        // The first broadcast fires one interval from now and then repeats at that interval.
        // RTC_WAKEUP wakes the device to deliver it.
        mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + intervalMillis, intervalMillis, mPendingIntentAutoChange);
    }

    public void stopAlarm() {
        mAlarmManager.cancel(mPendingIntentAutoChange);
    }
}
