/*
 * Publishes a random wallpaper as a Muzei art source and keeps its next update scheduled. Callers
 * use start with an action: "action_manual_random" runs an immediate update when the source is
 * enabled, and any other action reschedules the next update. onTryUpdate asks WallzUtils for a
 * random wallpaper; on success it publishes it, schedules the next update and refreshes widgets.
 * onEnabled and onDisabled copy Muzei's enable state into the "key_muzei_enable" preference, which
 * isMuzeiRunning combines with a scan of running services.
 */
package mobi.qualeren.oemwallpapers.muzei;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.apps.muzei.api.Artwork;
import com.google.android.apps.muzei.api.RemoteMuzeiArtSource;

import mobi.qualeren.oemwallpapers.MuzeiFragment;
import mobi.qualeren.oemwallpapers.receiver.WidgetReceiver;
import mobi.qualeren.oemwallpapers.utils.MyAlarmManager;
import mobi.qualeren.oemwallpapers.utils.Pref;
import mobi.qualeren.oemwallpapers.utils.WallzUtils;

public class OEMMuzei extends RemoteMuzeiArtSource {

    /**
     * True only when the enable preference is set and the Muzei wallpaper service is among the
     * running services. The loop checks every entry rather than stopping at the first match, and
     * either condition alone gives false.
     */
    public static boolean isMuzeiRunning(Context c) {
        boolean isRunning = false;
        ActivityManager manager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.google.android.apps.muzei.MuzeiWallpaperService".equals(service.service.getClassName())) {
                isRunning = true;
            }
        }
        return Pref.getInstance().getBool("key_muzei_enable", false) && isRunning;
    }

    /**
     * onStartCommand reads the action set here to choose between an immediate update and a
     * reschedule.
     */
    public static void start(Context context, String action) {
        Intent intent = new Intent(context, OEMMuzei.class);
        intent.setAction(action);
        context.startService(intent);
    }

    public OEMMuzei() {
        super("OEM Wallpapers");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registers only the built-in next-artwork command, so Muzei offers its skip action for
        // this source.
        setUserCommands(BUILTIN_COMMAND_ID_NEXT_ARTWORK);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if ("action_manual_random".equals(action)) {
            // When the source is not enabled in Muzei, nothing is fetched and an
            // "action_not_enable" broadcast is sent instead.
            if (isEnabled()) {
                try {
                    // Update errors, including RetryException, are only printed, so the command
                    // still reaches the base class below.
                    onTryUpdate(UPDATE_REASON_OTHER);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Intent intentApply = new Intent();
                intentApply.setAction("action_not_enable");
                sendBroadcast(intentApply);
            }
        } else {
            // The pending update is cleared and the next one is set to now plus getUpdateTime
            // hours; for example, a value of 3 gives now + 3 * ONE_HOUR.
            unscheduleUpdate();
            scheduleUpdate(System.currentTimeMillis() + MuzeiFragment.getUpdateTime(getApplicationContext()) * MyAlarmManager.ONE_HOUR);
        }
        // The intent is passed on to the base class after either branch.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onNetworkAvailable() {
        super.onNetworkAvailable();
    }

    @Override
    protected void onEnabled() {
        super.onEnabled();
        Pref.getInstance().setBool("key_muzei_enable", true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onDisabled() {
        super.onDisabled();
        Pref.getInstance().setBool("key_muzei_enable", false);
    }

    @Override
    protected void onTryUpdate(int reason) throws RetryException {
        WallzUtils.getInstance(getApplicationContext()).getRandomWall(
                new WallzUtils.OnRandom() {
                    @Override
                    public void onCompleted(String url) {
                        // An empty URL ends the update silently: nothing is published, no update
                        // is scheduled and widgets are not refreshed.
                        if (!TextUtils.isEmpty(url)) {
                            publishArtwork(new Artwork.Builder()
                                    .imageUri(Uri.parse(url))
                                    .build());
                            // The next update is scheduled only after a successful publish;
                            // onFailed schedules none.
                            scheduleUpdate(System.currentTimeMillis() + MuzeiFragment.getUpdateTime(getApplicationContext()) * MyAlarmManager.ONE_HOUR);
                            WidgetReceiver.updateWidget(getApplicationContext(), "extra_change_completed");
                        }
                    }

                    @Override
                    public void onFailed() {
                        // Failure is reported through WallzUtils, and widgets get the same
                        // completed extra as on success.
                        WallzUtils.getInstance(getApplicationContext()).sendActionChangeFailed();
                        WidgetReceiver.updateWidget(getApplicationContext(), "extra_change_completed");
                    }
                });
    }
}
