/*
 * Tests "next wallpaper", from the drawer's next button and from the launcher shortcut. In both
 * cases the app downloads a random server wall with DownloadManager and sets it. Robolectric's
 * DownloadManager does no downloading, so finishDownloads copies each request's URI to its
 * destination and broadcasts DOWNLOAD_COMPLETE. AnyPublicDirRequest lets requests use the app's
 * own public folder. The tests cover the tip on the first click, the wallpaper and history record,
 * the button coming back after a failure, after a removed download and after a live wallpaper
 * change, and the shortcut's first-run offer of the live wallpaper.
 */
package mobi.qualeren.oemwallpapers;

import android.app.Application;
import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.apps.muzei.WallzWallpaperService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;

import mobi.qualeren.oemwallpapers.db.DbHelper;
import mobi.qualeren.oemwallpapers.model.Wall;
import mobi.qualeren.oemwallpapers.receiver.AutoChangeReceiver;
import mobi.qualeren.oemwallpapers.utils.Pref;
import mobi.qualeren.oemwallpapers.utils.WallzUtils;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "Next wallpaper" from the drawer and from the launcher shortcut. */
@Config(shadows = NextWallpaperTest.AnyPublicDirRequest.class)
public class NextWallpaperTest extends AppTestBase {

    /**
     * Host fix: Robolectric's DownloadManager takes only the standard public folders, a rule
     * Android applies to apps targeting API 29 or later; this app targets 28, where any folder of
     * the external storage is taken (AutoChangeReceiver uses "/Wallz/Temp").
     */
    @Implements(DownloadManager.Request.class)
    public static class AnyPublicDirRequest extends ShadowDownloadManager.ShadowRequest {
        /**
         * The real Request this shadow belongs to, so the destination is set through the real
         * setDestinationUri.
         */
        @RealObject
        private DownloadManager.Request mRequest;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            // The folder may not exist yet; the result of mkdirs is ignored because a folder that
            // is already there will do.
            File dir = Environment.getExternalStoragePublicDirectory(dirType);
            dir.mkdirs();
            // Stored as a file URI, which finishDownloads reads back from COLUMN_LOCAL_URI.
            return mRequest.setDestinationUri(Uri.fromFile(new File(dir, subPath)));
        }
    }

    /**
     * The DownloadManager's part, once the app has enqueued a request: fetches each request's URI
     * into its destination and broadcasts DOWNLOAD_COMPLETE. Returns the last request's URI.
     */
    static String finishDownloads() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The app enqueues its request after the click returns, so the test waits until the query
        // has a row.
        waitUntil("a download request", () -> manager.query(new DownloadManager.Query()).getCount() > 0);
        Cursor c = manager.query(new DownloadManager.Query());
        String uri = null;
        // Every queued request is fetched, including earlier ones still in the manager; uri ends
        // as the last row's.
        while (c.moveToNext()) {
            uri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));
            File to = new File(Uri.parse(c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath());
            // The destination's parent folder may not exist yet, so it is created before the copy.
            to.getParentFile().mkdirs();
            // REPLACE_EXISTING lets a destination written by an earlier call be overwritten
            // instead of throwing FileAlreadyExistsException.
            try (InputStream in = new URL(uri).openStream()) {
                Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            // The row's own id, so the app's receiver can match the completion to its request.
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID))));
        }
        c.close();
        return uri;
    }

    @Test
    public void drawerNextButtonShowsTipThenSetsARandomServerWallAndRecordsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The first click only shows the tip. After 1 s of main-looper time, the decor view's top
        // child is a MaterialShowcaseView and nothing is enqueued; the second click does the work.
        main.findViewById(R.id.iv_next).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        assertTrue("the tip", decor.getChildAt(decor.getChildCount() - 1) instanceof MaterialShowcaseView);
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, manager.query(new DownloadManager.Query()).getCount());

        main.findViewById(R.id.iv_next).performClick();
        String uri = finishDownloads();
        assertTrue(uri, uri.matches("http://images\\.example/\\w+/compressed/.+\\.jpg"));
        WallpaperManager wallpapers = WallpaperManager.getInstance(app);
        waitUntil("the wallpaper", () -> shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        Bitmap set = shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // inJustDecodeBounds reads only the size of the downloaded temp file; the wallpaper must
        // have the same size, so it was set without scaling.
        BitmapFactory.Options file = new BitmapFactory.Options();
        file.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(WallzUtils.WALLPAPER_PATH_TEMP, "wallz_live_temp.jpg").getPath(), file);
        assertEquals(file.outWidth + "x" + file.outHeight, set.getWidth() + "x" + set.getHeight());

        List<Wall> history = DbHelper.getInstance().getAllHistory();
        assertEquals(1, history.size());
        assertEquals(uri, "http://images.example/" + history.get(0).getLinkCompressed());
    }

    /** The drawer's next button is back after a failed change or download and after a change through the live wallpaper. */
    @Test
    public void nextButtonComesBackAfterAFailureAndAfterALiveWallpaperChange() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With this set, the first click acts at once instead of showing the tip as it does in the
        // test above.
        Pref.getInstance().setBool("key_show_tips_random", true);
        // offline: every plain http request goes to a proxy that isn't there
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
        View next;
        try {
            next = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.iv_next);
            next.performClick();
            // The button is hidden as soon as a change starts.
            assertEquals(View.GONE, next.getVisibility());
            waitUntil("the button after a failure", () -> next.getVisibility() == View.VISIBLE);
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }

        // the download is removed before it completes
        next.performClick();
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        waitUntil("a download request", () -> manager.query(new DownloadManager.Query()).getCount() > 0);
        Cursor c = manager.query(new DownloadManager.Query());
        c.moveToFirst();
        long id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
        c.close();
        manager.remove(id);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        waitUntil("the button after a removed download", () -> next.getVisibility() == View.VISIBLE);

        // With the app's live wallpaper set and the main looper idled so the app sees it, the next
        // change ends with WallzWallpaperService pointed at wallz_live_temp.jpg.
        shadowOf(app).grantPermissions(android.Manifest.permission.SET_WALLPAPER_COMPONENT);
        WallpaperManager.getInstance(app).setWallpaperComponent(new ComponentName(app, WallzWallpaperService.class));
        shadowOf(Looper.getMainLooper()).idle();
        next.performClick();
        assertEquals(View.GONE, next.getVisibility());
        finishDownloads();
        waitUntil("the button after a live wallpaper change", () -> next.getVisibility() == View.VISIBLE);
        assertTrue(WallzWallpaperService.getPathSelected().endsWith("wallz_live_temp.jpg"));
    }

    @Test
    public void shortcutFirstOffersTheLiveWallpaperThenSendsNext() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // On the first launch the shortcut finishes at once, starts SetupLiveWallpaperActivity,
        // and sends no next broadcast; that dialog's positive button opens the picker for this
        // app's service.
        ShortCutActivity first = Robolectric.buildActivity(ShortCutActivity.class).setup().get();
        assertTrue(first.isFinishing());
        Intent setup = shadowOf(first).getNextStartedActivity();
        assertEquals(SetupLiveWallpaperActivity.class.getName(), setup.getComponent().getClassName());
        SetupLiveWallpaperActivity prompt = Robolectric.buildActivity(SetupLiveWallpaperActivity.class, setup).setup().get();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Intent picker = shadowOf(prompt).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        assertEquals(new ComponentName(app, WallzWallpaperService.class),
                picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertFalse(sentNext(app));

        // On a later launch it starts no activity and sends action_next_wallpaper to
        // AutoChangeReceiver, which then enqueues a download.
        ShortCutActivity later = Robolectric.buildActivity(ShortCutActivity.class).setup().get();
        assertTrue(later.isFinishing());
        assertNull(shadowOf(later).getNextStartedActivity());
        assertTrue(sentNext(app));
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        waitUntil("the next wallpaper's download", () -> manager.query(new DownloadManager.Query()).getCount() > 0);
    }

    private static boolean sentNext(Application app) {
        // getBroadcastIntents keeps every broadcast sent so far, so once a matching one is sent
        // this stays true; only broadcasts addressed to AutoChangeReceiver count.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("action_next_wallpaper".equals(sent.getAction())
                    && AutoChangeReceiver.class.getName().equals(sent.getComponent().getClassName())) return true;
        }
        return false;
    }
}
