/*
 * Robolectric tests that drive PagerActivity the way a wall list launches it, with the walls
 * passed through the static DataHolder and the chosen wall, type and paging extras passed in the
 * intent. The first test follows a Flickr list through a swipe, the next-page load that fires at
 * the last wall, the stop once loading has finished, and the share chooser. The second test
 * deletes from a downloads pager (type 2) and from a history pager (type 5), then checks the file
 * or database row and the wall shown next. The helpers wait on the serial AsyncTask executor and
 * on the main looper so that asynchronous results have landed before the asserts run. page,
 * tapMenu and shown all read the activity that open builds.
 */
package mobi.qualeren.oemwallpapers;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import mobi.qualeren.oemwallpapers.api.FlickrApi;
import mobi.qualeren.oemwallpapers.db.DbHelper;
import mobi.qualeren.oemwallpapers.model.DataHolder;
import mobi.qualeren.oemwallpapers.model.Wall;
import mobi.qualeren.oemwallpapers.utils.WallzUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallpaper pager: full screen walls, swipe, the next page at the last wall, share; delete per type. */
public class PagerTest extends AppTestBase {

    /** Opens the pager as a wall list does: the walls through DataHolder, the chosen one in the intent. */
    private static PagerActivity open(ArrayList<Wall> walls, int type, Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        // The list is set on the shared holder before the activity is built, so it is in place
        // when the pager is created.
        DataHolder.setData(walls);
        // The first wall is always the selected one, so every pager here starts at position 0. The
        // type extra picks the behaviour under test: 4 for the Flickr list, 2 for downloads and 5
        // for history.
        intent.setClass(app, PagerActivity.class).putExtra("extra_wall", walls.get(0)).putExtra("extra_type", type);
        // setup() takes the activity through create, start and resume, so the pager and its first
        // page fragment exist when this returns.
        return Robolectric.buildActivity(PagerActivity.class, intent).setup().get();
    }

    private static void tapMenu(PagerActivity pager, int id) throws Exception {
        // The toolbar menu fills in after setup. Acting on the still-empty menu would find no
        // item, so the helper waits for at least one.
        waitUntil("menu", () -> pager.mToolbar.getMenu().size() > 0);
        pager.mToolbar.getMenu().performIdentifierAction(id, 0);
    }

    /**
     * The ViewPager keeps neighbouring pages' fragments alive as well. Among the fragments whose
     * view sits directly in the pager, the one with a visible menu is taken as the current page.
     * Returns null if there is none.
     */
    static PagerFragment page(PagerActivity pager) {
        ViewPager view = pager.findViewById(R.id.view_pager);
        for (Fragment f : pager.getSupportFragmentManager().getFragments()) {
            if (f.isMenuVisible() && f.getView() != null && f.getView().getParent() == view) return (PagerFragment) f;
        }
        return null;
    }

    /** Waits for the pager's page load (a serial AsyncTask) to end and deliver its result. */
    private static void loaded() throws Exception {
        final boolean[] done = new boolean[1];
        // SERIAL_EXECUTOR runs tasks one at a time in submit order, so this marker runs only after
        // any page load queued before it has finished its background work.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done[0] = true);
        waitUntil("page load", () -> done[0]);
        // onPostExecute is posted to the main looper, so idling the looper delivers the loaded
        // walls to the adapter.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pagerShowsWallsLoadsTheNextPageAtTheEndAndShares() throws Exception {
        String source = FlickrApi.URL_POPULAR_WITH_PAGE;
        // Page "1" is formatted into the source format here. The pager gets the unformatted source
        // so it can format later pages itself.
        ArrayList<Wall> first = FlickrApi.getInstance(RuntimeEnvironment.getApplication()).getWalls(String.format(source, "1"));
        PagerActivity pager = open(first, 4, new Intent().putExtra("extra_current_page", 1)
                .putExtra("extra_load_more", true).putExtra("extra_source", source));
        ViewPager view = pager.findViewById(R.id.view_pager);
        // The first page holds 30 walls.
        assertEquals(30, view.getAdapter().getCount());
        ImageView photo = page(pager).getView().findViewById(R.id.photo_view);
        waitUntil("photo", () -> photo.getDrawable() != null);
        // A type-4 list offers no delete item.
        assertNull(pager.mToolbar.getMenu().findItem(R.id.action_mnu_delete));

        view.setCurrentItem(10);
        // A wall in the middle of the list does not trigger a load, so the page stays at 1.
        assertEquals(1, pager.mCurrentPage);
        view.setCurrentItem(29);
        loaded();
        // Reaching the last index, 29, loads page 2, which adds 12 walls: 30 + 12 = 42.
        assertEquals(42, view.getAdapter().getCount());

        tapMenu(pager, R.id.action_mnu_share);
        Intent chooser = shadowOf(pager).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Wall shown = first.get(29);
        // The shared text may be either the full link or the compressed link of the wall at
        // position 29.
        assertTrue(Arrays.asList(shown.getLink(), shown.getLinkCompressed()).contains(share.getStringExtra(Intent.EXTRA_TEXT)));

        view.setCurrentItem(41);
        loaded();
        // Reaching the new last index, 41, asks for page 3. That page adds no walls, after which
        // loading is marked finished.
        assertTrue(pager.mIsFinishLoad);
        view.setCurrentItem(40);
        view.setCurrentItem(41);
        // Leaving the last wall and returning after the finish does not ask again: the page stays
        // at 3 and the count stays at 42.
        assertEquals(3, pager.mCurrentPage);
        assertEquals(42, view.getAdapter().getCount());
    }

    /** Delete removes the file of a downloaded wall (type 2) and the row of a history wall (type 5). */
    @Test
    public void deleteRemovesTheDownloadedFileOrTheHistoryRow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File kept = new File(WallzUtils.WALLPAPER_PATH, "kept.jpg");
        File deleted = new File(WallzUtils.WALLPAPER_PATH, "my wall.jpg");
        // Each FileOutputStream creates an empty file and is closed at once.
        for (File file : new File[]{kept, deleted}) new FileOutputStream(file).close();
        // kept gets an old modification time, 1000 ms. The test relies on the newer "my wall.jpg"
        // coming first in the downloaded list, so it is the wall that open selects and deletes.
        assertTrue(kept.setLastModified(1000));
        PagerActivity downloads = open(DownloadActivity.getDownloadedWalls(app, WallzUtils.WALLPAPER_PATH), 2, new Intent());
        tapMenu(downloads, R.id.action_mnu_delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The delete finishes asynchronously after the dialog's confirm, hence the wait.
        waitUntil("file deleted", () -> !deleted.exists());
        assertTrue(kept.exists());
        assertEquals(1, ((ViewPager) downloads.findViewById(R.id.view_pager)).getAdapter().getCount());
        // After the delete, the pager moves on to the one remaining wall.
        assertEquals("the next wall is shown", kept.getPath(), shown(downloads));

        for (int i = 1; i <= 2; i++) {
            Wall wall = new Wall();
            wall.setLink("http://images.example/Samsung/full/galaxy-s9-" + i + ".jpg");
            // The rows get lastUpdate values of 1000 and 2000. The assertions below expect
            // galaxy-s9-2, the newer row, to be the selected and deleted one, leaving galaxy-s9-1.
            wall.setLastUpdate(i * 1000L);
            DbHelper.getInstance().insertHistory(wall);
        }
        PagerActivity history = open(DbHelper.getInstance().getAllHistory(), 5, new Intent());
        tapMenu(history, R.id.action_mnu_delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil("row deleted", () -> DbHelper.getInstance().getAllHistory().size() == 1);
        assertEquals("http://images.example/Samsung/full/galaxy-s9-1.jpg", DbHelper.getInstance().getAllHistory().get(0).getLink());
        assertEquals("the next wall is shown", "http://images.example/Samsung/full/galaxy-s9-1.jpg", shown(history));
    }

    /**
     * Reads the wall from the current page fragment's arguments rather than from its image, so the
     * helper works before the photo has loaded.
     */
    private static String shown(PagerActivity pager) {
        return ((Wall) page(pager).getArguments().getParcelable("extra_wall")).getLink();
    }
}
