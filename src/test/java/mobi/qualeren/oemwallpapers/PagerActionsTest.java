/*
 * Opens PagerActivity on the first wall of the first bundled category, then presses the set and
 * download buttons on the page it shows. The wall list goes into DataHolder, and the wall,
 * category and extra_type 1 go into the intent. Setting is checked through the WallpaperManager
 * shadow and a toast. Downloading is checked through the DownloadManager request, which the test
 * completes itself, and through the DownloadActivity list, which refreshes when the completion
 * broadcast arrives.
 */
package mobi.qualeren.oemwallpapers;

import android.app.Application;
import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

import mobi.qualeren.oemwallpapers.model.Category;
import mobi.qualeren.oemwallpapers.model.DataHolder;
import mobi.qualeren.oemwallpapers.model.Wall;
import mobi.qualeren.oemwallpapers.utils.JsonUtils;
import mobi.qualeren.oemwallpapers.utils.WallzUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Set as wallpaper and download from the pager, on the first wall of a category. */
public class PagerActionsTest extends AppTestBase {
    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * DataHolder gets the same list the intent's wall is taken from, before the activity is built;
     * PagerTest.page gives the fragment of the page being shown.
     */
    private View openPagerOnFirstWall() {
        Category category = JsonUtils.getCategory(mApp).get(0);
        ArrayList<Wall> walls = JsonUtils.getWalls(mApp, category);
        DataHolder.setData(walls);
        Intent intent = new Intent(mApp, PagerActivity.class).putExtra("extra_wall", walls.get(0))
                .putExtra("extra_category", category).putExtra("extra_type", 1);
        return PagerTest.page(Robolectric.buildActivity(PagerActivity.class, intent).setup().get()).getView();
    }

    @Test
    public void setAsWallpaperHandsTheWallToWallpaperManagerAndToasts() throws Exception {
        WallpaperManager wallpapers = WallpaperManager.getInstance(mApp);
        assertNull(shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM));

        openPagerOnFirstWall().findViewById(R.id.fab_set).performClick();

        // Waits until the latest toast shows the string with this resource id, and reads the
        // wallpaper only after that.
        waitUntil("toast", () -> mApp.getString(2131624279).equals(ShadowToast.getTextOfLatestToast()));
        Bitmap set = shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // The set bitmap's width over height must be 9/16 = 0.5625, within 0.01.
        assertEquals("the wall's 9:16 image", 9 / 16.0, set.getWidth() / (double) set.getHeight(), 0.01);
    }

    @Test
    public void downloadGoesToWallzFolderAndRefreshesDownloadedList() throws Exception {
        // DownloadActivity is built first and has finished loading an empty list, so the refresh
        // below is seen on this live activity.
        DownloadActivity downloaded = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        waitUntil("downloaded list", () -> downloaded.mLoadingView.getVisibility() == View.GONE);
        assertEquals(0, downloaded.mWalls.size());

        openPagerOnFirstWall().findViewById(R.id.fab_download).performClick();
        // A static counter in PagerFragment that goes up with the click.
        assertEquals(1, PagerFragment.sDownloadCount);

        // the DownloadManager's part: fetch the request's URI into its destination, then broadcast
        DownloadManager manager = (DownloadManager) mApp.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor queued = manager.query(new DownloadManager.Query());
        assertTrue(queued.moveToFirst());
        long id = queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID));
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(id));
        File file = new File(request.getDestination().getPath());
        // The download's destination must lie directly in WALLPAPER_PATH.
        assertEquals(new File(WallzUtils.WALLPAPER_PATH), file.getParentFile());
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.copy(in, file.toPath());
        }
        mApp.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));

        // After the refresh, the list holds two entries: a day header with an empty link, then the
        // downloaded file's absolute path.
        waitUntil("refreshed list", () -> downloaded.mWalls.size() == 2);
        assertEquals("the day's header", "", downloaded.mWalls.get(0).getLink());
        assertEquals(file.getAbsolutePath(), downloaded.mWalls.get(1).getLink());
    }
}
