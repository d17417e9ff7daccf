/*
 * Tests the drawer's Downloaded and History screens, each opened through openFromDrawer.
 * Downloaded lists the files in the wallpaper folder newest first, under a header per day. Picking
 * an image through the documents picker copies it into that folder and adds it to the list.
 * History lists recorded walls newest first, keeps one row for each wall however often it is
 * recorded, hides the add button and opens the pager with type 5.
 */
package mobi.qualeren.oemwallpapers;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import mobi.qualeren.oemwallpapers.db.DbHelper;
import mobi.qualeren.oemwallpapers.model.Category;
import mobi.qualeren.oemwallpapers.model.SlideMenu;
import mobi.qualeren.oemwallpapers.model.Wall;
import mobi.qualeren.oemwallpapers.utils.JsonUtils;
import mobi.qualeren.oemwallpapers.utils.WallzUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's Downloaded and History screens (the pager's delete is PagerTest's). */
public class DrawerScreensTest extends AppTestBase {
    /**
     * These are the ids that drawer SlideMenu rows report; openFromDrawer compares them with
     * getId.
     */
    static final int DOWNLOADED = 2131230863, HISTORY = 2131230871, BLUR = 2131230858;
    /**
     * 3600 * 1000 = 3 600 000 ms; the L suffix makes the arithmetic long.
     */
    private static final long HOUR = 3600 * 1000L;
    private final Application mApp = RuntimeEnvironment.getApplication();

    /** Opens MainActivity, clicks the drawer row with this id and starts the activity it asks for. */
    static <T extends Activity> T openFromDrawer(int rowId, Class<T> type) {
        // Each call builds a new MainActivity, so the drawer starts as it would on launch.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = main.findViewById(R.id.list_slidemenu);
        // Every row with a matching id is clicked; non-SlideMenu rows are skipped. getView builds
        // a row view to pass as the clicked view.
        for (int i = 0; i < drawer.getCount(); i++) {
            Object row = drawer.getItemAtPosition(i);
            if (row instanceof SlideMenu && ((SlideMenu) row).getId() == rowId) {
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
            }
        }
        // Only the intent of the click is recorded, so the screen is built from it; start fails
        // the test if the intent targets another class.
        return start(shadowOf(main).getNextStartedActivity(), type);
    }

    static <T extends Activity> T start(Intent intent, Class<T> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Header rows give empty links here, so they appear as empty strings in the result.
     */
    private static String[] links(List<Wall> walls) {
        String[] links = new String[walls.size()];
        for (int i = 0; i < links.length; i++) links[i] = walls.get(i).getLink();
        return links;
    }

    /**
     * The file's name is also its content. setLastModified can fail, and the day grouping depends
     * on it, so its result is asserted.
     */
    private static File file(File folder, String name, long modified) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        Files.write(file.toPath(), name.getBytes());
        assertTrue(file.setLastModified(modified));
        return file;
    }

    @Test
    public void downloadedGroupsWallzFilesByDayAndImportsPickedImages() throws Exception {
        // The time is read once, so recent and picked share the same modification time.
        long now = System.currentTimeMillis();
        File folder = new File(WallzUtils.WALLPAPER_PATH);
        File recent = file(folder, "recent.jpg", now);
        Calendar noon = Calendar.getInstance();
        noon.add(Calendar.DAY_OF_YEAR, -3);
        noon.set(Calendar.HOUR_OF_DAY, 12);
        File older = file(folder, "older.jpg", noon.getTimeInMillis());
        // Noon minus an hour is 11:00 on the same day, so older and oldest fall in one day and
        // recent in another.
        File oldest = file(folder, "oldest.jpg", noon.getTimeInMillis() - HOUR);
        // picked lies outside the wallpaper folder, so the list leaves it out until it is
        // imported.
        File picked = file(new File(Environment.getExternalStorageDirectory(), "Pictures"), "picked.jpg", now);

        DownloadActivity screen = openFromDrawer(DOWNLOADED, DownloadActivity.class);
        waitUntil("files", () -> screen.mLoadingView.getVisibility() == View.GONE);
        List<Wall> shown = screen.mWalls;
        // A header with an empty link before each day, and files newest first within and across
        // days.
        assertArrayEquals(new String[]{"", recent.getPath(), "", older.getPath(), oldest.getPath()}, links(shown));
        // A header shares its group with the files beneath it, and the two days' groups differ.
        assertEquals(shown.get(1).getGroup(), shown.get(0).getGroup());
        assertEquals(shown.get(4).getGroup(), shown.get(2).getGroup());
        assertNotEquals(shown.get(0).getGroup(), shown.get(2).getGroup());

        // the system's documents provider, which the picker's answer names
        ProviderInfo provider = new ProviderInfo();
        provider.authority = "com.android.externalstorage.documents";
        provider.packageName = "com.android.externalstorage";
        provider.name = "ExternalStorageProvider";
        // Registering the provider with the documents provider interface filter lets the picked
        // uri's authority resolve to a documents provider.
        shadowOf(mApp.getPackageManager()).addOrUpdateProvider(provider);
        shadowOf(mApp.getPackageManager()).addIntentFilterForProvider(
                new ComponentName(provider.packageName, provider.name), new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));

        // The add button starts the system picker for a result instead of reading files itself.
        screen.mBtnAdd.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        // The document id names picked.jpg relative to primary external storage, where it was
        // written above.
        Uri document = DocumentsContract.buildDocumentUri(provider.authority, "primary:Pictures/picked.jpg");
        // Hands the activity the picker's result, as the system would on return.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(document));

        // Six rows: the five above plus the copy, which lands at index 1 under today's header.
        waitUntil("import", () -> screen.mWalls.size() == 6);
        File copy = new File(screen.mWalls.get(1).getLink());
        // The copy is named 13 digits, the length of a current millisecond time, then an
        // underscore and the original name.
        assertTrue(copy.getName(), copy.getName().matches("\\d{13}_picked\\.jpg"));
        assertEquals(folder, copy.getParentFile());
        // The copy must match the picked file byte for byte.
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void historyListsRecordedWallsNewestFirstAndOpensThemInThePager() throws Exception {
        // The walls come from the app's bundled data for its second category.
        Category category = JsonUtils.getCategory(mApp).get(1);
        ArrayList<Wall> walls = JsonUtils.getWalls(mApp, category);
        long now = System.currentTimeMillis();
        for (int i = 0; i < 3; i++) {
            // Wall 0 is an hour old, wall 1 is now and wall 2 is three hours old, so the expected
            // order is 1, 0, 2.
            walls.get(i).setLastUpdate(now - (i == 1 ? 0 : (i + 1) * HOUR));
            DbHelper.getInstance().insertHistory(walls.get(i));
        }
        // A second insert of the same wall must not add a row: the list below still holds three
        // walls.
        DbHelper.getInstance().insertHistory(walls.get(0)); // recorded again: still one row

        HistoryActivity history = openFromDrawer(HISTORY, HistoryActivity.class);
        waitUntil("history", () -> history.mLoadingView.getVisibility() == View.GONE);
        // History has no import, so its add button stays hidden.
        assertEquals(View.GONE, history.mBtnAdd.getVisibility());
        // History shows no header rows: the list is exactly the three walls.
        assertArrayEquals(links(Arrays.asList(walls.get(1), walls.get(0), walls.get(2))), links(history.mWalls));

        // Position 1 is wall 0, the second newest.
        history.mRecyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent opened = shadowOf(history).getNextStartedActivity();
        assertEquals(PagerActivity.class.getName(), opened.getComponent().getClassName());
        // History opens the pager with type 5, where the category screen uses 1.
        assertEquals(5, opened.getIntExtra("extra_type", 0));
        assertEquals(walls.get(0).getLink(), ((Wall) opened.getParcelableExtra("extra_wall")).getLink());
    }
}
