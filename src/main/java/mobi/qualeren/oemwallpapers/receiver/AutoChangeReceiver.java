/*
 * Handles the broadcasts that drive automatic and manual wallpaper changes and carries each change
 * through download and apply. A wallpaper-changed or Muzei artwork-changed broadcast refreshes
 * widgets, restarts the auto-change alarm when it is enabled and clears the pending-change flag.
 * An auto or next-wallpaper action, or a set pending flag, asks WallzUtils for a random wallpaper,
 * which is applied directly when local or queued with DownloadManager when remote. The
 * download-complete broadcast that matches the stored id moves the file and applies it, either
 * through the live wallpaper service or by decoding it with Glide and setting it as the system
 * wallpaper.
 */
package mobi.qualeren.oemwallpapers.receiver;

import android.app.DownloadManager;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.apps.muzei.WallzWallpaperService;
import com.google.android.apps.muzei.event.CurrentArtworkDownloadedEvent;

import de.greenrobot.event.EventBus;

import java.io.File;

import mobi.qualeren.oemwallpapers.BaseActivity;
import mobi.qualeren.oemwallpapers.R;
import mobi.qualeren.oemwallpapers.SettingsFragment;
import mobi.qualeren.oemwallpapers.muzei.OEMMuzei;
import mobi.qualeren.oemwallpapers.utils.Blur;
import mobi.qualeren.oemwallpapers.utils.MyAlarmManager;
import mobi.qualeren.oemwallpapers.utils.WallzUtils;

public class AutoChangeReceiver extends BroadcastReceiver {

    /**
     * Id of the download this receiver waits for, or -1 when there is none. It is static so the id
     * is shared between receiver instances from enqueue to completion. Only one download is
     * tracked, and a later enqueue replaces the id.
     */
    private static long mDownloadId = -1;

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_WALLPAPER_CHANGED.equals(action)
                || "com.google.android.apps.muzei.ACTION_ARTWORK_CHANGED".equals(action)) {
            WidgetReceiver.updateWidget(context, "extra_change_completed");
            // Stopping before starting makes the auto-change interval restart from this change.
            if (SettingsFragment.isAutoChange(context)) {
                MyAlarmManager.getIntance(context).stopAlarm();
                MyAlarmManager.getIntance(context).startAlarm();
            }
            // Any broadcast that reaches the else branch would otherwise start another change
            // while the flag is still set.
            WallzUtils.getInstance(context).setRequestChangeWall(false);
        } else {
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                long downloadId = extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
                // Completions for other downloads, including ones not queued here, are ignored.
                if (mDownloadId == downloadId) {
                    DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    DownloadManager.Query q = new DownloadManager.Query();
                    q.setFilterById(downloadId);
                    Cursor c = manager.query(q);
                    // The column index is read even when no row is found; the path is then null
                    // and handled below.
                    boolean isFound = c.moveToFirst();
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                    String path = isFound ? c.getString(columnIndex) : null;
                    c.close();
                    // A failed download has no local file and a removed one no row: the change
                    // ends as failed.
                    if (TextUtils.isEmpty(path)) {
                        mDownloadId = -1;
                        WidgetReceiver.updateWidget(context, "extra_change_completed");
                        WallzUtils.getInstance(context).sendActionChangeFailed();
                        return;
                    }
                    path = path.replace("file://", "");
                    File file = new File(WallzUtils.WALLPAPER_PATH_TEMP, "wallz_live_temp.jpg");
                    if (file.exists()) {
                        file.deleteOnExit();
                    }
                    File sourceFile = new File(path);
                    // When the move fails, the download itself is used.
                    if (!sourceFile.renameTo(file)) file = sourceFile;
                    path = file.getAbsolutePath();
                    if (!TextUtils.isEmpty(path)) {
                        changeWallpaper(context, path);
                    }
                    BaseActivity.clearMemory();
                    // Resetting the id after applying makes a repeated completion broadcast for
                    // the same download be ignored.
                    mDownloadId = -1;
                }
            } else {
                // A set pending flag lets any other broadcast reaching this branch retry a change
                // that has not completed.
                if ("action_auto_change_wall".equals(action) || "action_next_wallpaper".equals(action)
                        || WallzUtils.getInstance(context).isRequestChangeWall()) {
                    if ("action_next_wallpaper".equals(action)) {
                        // A manual request always shows the wait toast. While Muzei is the active
                        // source, it hands the change to OEMMuzei instead of changing the
                        // wallpaper here.
                        Toast.makeText(context, context.getString(R.string.pls_wait_change_to_next_wall), Toast.LENGTH_LONG).show();
                        if (OEMMuzei.isMuzeiRunning(context)) {
                            OEMMuzei.start(context, "action_manual_random");
                            return;
                        }
                    } else if ("action_auto_change_wall".equals(action)) {
                        // Automatic changes are skipped while Muzei runs, since OEMMuzei schedules
                        // its own updates; otherwise the pending flag stays set until a random
                        // wallpaper arrives.
                        if (OEMMuzei.isMuzeiRunning(context)) return;
                        WallzUtils.getInstance(context).setRequestChangeWall(true);
                    }
                    // Only onCompleted clears the pending flag. After onFailed it stays set, so
                    // the next broadcast reaching this branch tries again.
                    WallzUtils.getInstance(context).randomWall(
                            new WallzUtils.OnRandom() {
                                @Override
                                public void onFailed() {
                                    WidgetReceiver.updateWidget(context, "extra_change_completed");
                                    WallzUtils.getInstance(context).sendActionChangeFailed();
                                }

                                @Override
                                public void onCompleted(String link) {
                                    WallzUtils.getInstance(context).setRequestChangeWall(false);
                                    BaseActivity.clearMemory();
                                    if (!TextUtils.isEmpty(link)) {
                                        // Local files are applied directly, remote links are downloaded first
                                        if (link.indexOf("file://") != -1) {
                                            changeWallpaper(context, link);
                                        } else {
                                            downloadWall(context, link);
                                        }
                                    }
                                }
                            });
                }
            }
        }
    }

    /**
     * Applies a local path. If the live wallpaper service is running, the path is handed to it, a
     * sticky event is posted that a subscriber registered later still receives, and success is
     * reported at once. Otherwise a background thread adds the file scheme and change decodes and
     * sets the bitmap.
     */
    private void changeWallpaper(final Context context, final String link) {
        WallzWallpaperService.setPathSelected(link);
        if (WallzWallpaperService.isRunning(context)) {
            EventBus.getDefault().postSticky(new CurrentArtworkDownloadedEvent());
            WidgetReceiver.updateWidget(context, "extra_change_completed");
            WallzUtils.getInstance(context).sendActionChangeSuccess();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String newPath = link;
                    if (newPath.indexOf("file://") == -1) {
                        newPath = "file://" + newPath;
                    }
                    change(context, newPath);
                }
            }).start();
        }
    }

    /**
     * Queues the file to the public "Wallz/Temp" folder, named with the current time in
     * milliseconds plus ".jpg", and stores the id so only this download's completion is applied.
     */
    private void downloadWall(Context context, String url) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(context.getString(R.string.app_name));
        request.setDestinationInExternalPublicDir("/Wallz/Temp", System.currentTimeMillis() + ".jpg");
        request.allowScanningByMediaScanner();
        mDownloadId = downloadManager.enqueue(request);
    }

    private static void change(final Context context, final String newPath) {
        // Posting to the main looper makes the Glide request start on the main thread, even when
        // the caller is the worker thread from changeWallpaper.
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A signature built from the current time gives each load a new cache key, and
                // disk caching is off, so a file replaced at the same path is decoded fresh.
                Glide.with(context).asBitmap()
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .load(newPath)
                        .centerInside()
                        .signature(new ObjectKey(System.currentTimeMillis()))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(false)
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                // Returning false lets Glide handle the failure, so the wallpaper
                                // stays unchanged; the change ends as failed.
                                WidgetReceiver.updateWidget(context, "extra_change_completed");
                                WallzUtils.getInstance(context).sendActionChangeFailed();
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                try {
                                    Bitmap bitmap = resource;
                                    // Blur is applied only when the setting is on; otherwise the
                                    // decoded bitmap is set as it is.
                                    if (SettingsFragment.isBlur(context)) {
                                        bitmap = Blur.getBlurBitmap(context, resource);
                                    }
                                    WallzUtils.getInstance().setWallpaper(bitmap);
                                    // Widgets are refreshed only after setWallpaper returns. An
                                    // exception from blur or set ends the change as failed.
                                    update(context);
                                } catch (Exception e) {
                                    WidgetReceiver.updateWidget(context, "extra_change_completed");
                                    WallzUtils.getInstance(context).sendActionChangeFailed();
                                }
                                return false;
                            }
                        })
                        .submit();
            }
        });
    }


    /**
     * Broadcasts the app-widget update action with no target component and no widget ids set.
     */
    public static void update(Context context) {
        Intent intent = new Intent();
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        context.sendBroadcast(intent);
    }

}
