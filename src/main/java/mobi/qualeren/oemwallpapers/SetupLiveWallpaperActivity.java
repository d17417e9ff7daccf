/*
 * Asks the user, in a dialog over a screen opened without animation, whether to set the app's live
 * wallpaper. OK asks the system to open its live wallpaper change screen with
 * WallzWallpaperService preselected, falls back to the general live wallpaper chooser, and then
 * closes. Not now closes and relaunches ShortCutActivity in a fresh task. ShortCutActivity sets
 * its key_first_next preference before sending the user here, so the relaunch takes its
 * next-wallpaper branch and does not come back.
 */
package mobi.qualeren.oemwallpapers;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.apps.muzei.WallzWallpaperService;

public class SetupLiveWallpaperActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the window open animation so that only the dialog appears.
        overridePendingTransition(0, 0);
        new MaterialDialog.Builder(this)
                .title(getString(R.string.set_as_wallpaper))
                .content(getString(R.string.perform_action_on) + getString(R.string.wallpaper))
                .negativeText(getString(R.string.not_now))
                .positiveText(getString(R.string.ok))
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {

                    }

                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Finishes first so that this screen is not left under the relaunched
                        // ShortCutActivity.
                        finish();
                        Intent i = new Intent(SetupLiveWallpaperActivity.this, ShortCutActivity.class);
                        // NEW_TASK together with CLEAR_TASK removes the task that was there, so
                        // ShortCutActivity starts alone and without animation.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        try {
                            // Names WallzWallpaperService inside this app's own package.
                            ComponentName componentName = new ComponentName(
                                    getPackageName(),
                                    WallzWallpaperService.class.getCanonicalName());
                            Intent intent = new Intent(
                                    WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, componentName);
                            // Any exception here, such as no screen handling the action, falls
                            // through to the chooser below.
                            startActivityForResult(intent, 12121);
                        } catch (Exception ignored) {
                            // Fall back to opening up the live wallpaper picker.
                            try {
                                // If the chooser is missing too, the ActivityNotFoundException is
                                // swallowed and nothing opens.
                                startActivity(new Intent(
                                        WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            } catch (ActivityNotFoundException ignoredAgain) {
                            }
                        }
                        // Reached on every OK path, whether or not a screen opened.
                        finish();
                    }
                })
                .show();
    }
}
