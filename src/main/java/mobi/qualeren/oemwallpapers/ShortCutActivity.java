/*
 * Acts as an invisible target for a home-screen shortcut that advances the wallpaper. The first
 * launch while the live wallpaper service is not running is sent once to
 * SetupLiveWallpaperActivity. Every other launch broadcasts the next-wallpaper action to
 * AutoChangeReceiver and closes. createShortcut builds a shortcut that opens this activity,
 * through ShortcutManager on Android O and later and through the launcher install broadcast before
 * that.
 */
package mobi.qualeren.oemwallpapers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import com.google.android.apps.muzei.WallzWallpaperService;

import java.util.Arrays;

import mobi.qualeren.oemwallpapers.receiver.AutoChangeReceiver;
import mobi.qualeren.oemwallpapers.utils.Pref;

public class ShortCutActivity extends Activity {


    /**
     * Sends an explicit broadcast to AutoChangeReceiver, which has to react to the exact action
     * string action_next_wallpaper.
     */
    public static void nextWall(Context context) {
        Intent intent = new Intent(context, AutoChangeReceiver.class);
        intent.setAction("action_next_wallpaper");
        context.sendBroadcast(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(0, 0);
        // The flag is written before redirecting, so the setup prompt appears at most once. When
        // the service is already running, the flag stays unset and the wallpaper simply advances.
        if (!Pref.getInstance().getBool("key_first_next", false) && !WallzWallpaperService.isRunning(getApplicationContext())) {
            Pref.getInstance().setBool("key_first_next", true);
            finish();
            Intent i = new Intent(ShortCutActivity.this, SetupLiveWallpaperActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        } else {
            // Uses the application context because this activity finishes right after sending.
            nextWall(getApplicationContext());
            finish();
        }
    }

    public static void createShortcut(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The label string doubles as the shortcut id, so repeated calls refer to the same
            // shortcut.
            ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, context.getString(R.string.shortcut_next_wall));
            builder.setShortLabel(context.getString(R.string.shortcut_next_wall));
            builder.setLongLabel(context.getString(R.string.shortcut_next_wall));
            builder.setIcon(Icon.createWithResource(context, R.mipmap.ic_launcher_round));
            Intent intent = new Intent(context, ShortCutActivity.class);
            // ShortcutInfo requires its intent to carry an action, and onCreate does not read it.
            intent.setAction(Intent.ACTION_CREATE_SHORTCUT);
            builder.setIntent(intent);
            ShortcutInfo shortcutInfo = builder.build();
            ShortcutManager manager = context.getSystemService(ShortcutManager.class);
            // With a null callback, no notice comes back when the user accepts or declines the
            // pin.
            manager.requestPinShortcut(shortcutInfo, null);
            // Replaces all of this app's dynamic shortcuts with this single one.
            manager.setDynamicShortcuts(
                    Arrays.asList(shortcutInfo));
        } else {
            // Older launchers take the INSTALL_SHORTCUT broadcast carrying the target intent, name
            // and icon. A launcher that ignores it adds nothing, and sendBroadcast gives no sign
            // of that.
            Intent shortcutIntent = new Intent(context,
                    ShortCutActivity.class);
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            Intent intent = new Intent();
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.shortcut_next_wall));

            Parcelable icon = Intent.ShortcutIconResource.fromContext(context, R.mipmap.ic_launcher_round);

            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

            intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            context.sendBroadcast(intent);
        }
    }
}
