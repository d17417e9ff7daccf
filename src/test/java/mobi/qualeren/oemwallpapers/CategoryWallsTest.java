/*
 * Runs the category flow. The first test opens a category from the main screen's list and gets a
 * DetailActivity whose rows carry a header per model, with walls newest first under each header;
 * clicking a wall opens PagerActivity with that wall and the shared row list. The second test
 * feeds doLoadWalls by hand to pin down how rows are sorted and headed. It also shows that an
 * empty category offers a retry which reloads only while a network is active.
 */
package mobi.qualeren.oemwallpapers;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import mobi.qualeren.oemwallpapers.model.Category;
import mobi.qualeren.oemwallpapers.model.DataHolder;
import mobi.qualeren.oemwallpapers.model.Wall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A category opens DetailActivity, walls newest first under a header per model; a wall opens the pager. */
public class CategoryWallsTest extends AppTestBase {

    @Test
    public void categoryShowsWallsByModelAndAWallOpensThePager() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main screen's first fragment is taken to be the OEM category list.
        OEMFragment oem = (OEMFragment) main.getSupportFragmentManager().getFragments().get(0);
        // Categories load in the background, so the adapter is empty until the looper delivers
        // them.
        waitUntil("categories", () -> oem.mCategoryAdapter.getCount() > 0);
        int row = 0;
        while (!"Samsung".equals(oem.mCategoryAdapter.getItem(row).getName())) row++;
        // No row view is needed: position and id are both the row index the click handler reads.
        oem.mListCategory.performItemClick(null, row, row);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), opened.getComponent().getClassName());

        // Robolectric only records the started intent, so the test builds the detail screen from
        // it itself.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, opened).setup().get();
        waitUntil("walls", () -> detail.mLoadingView.getVisibility() == View.GONE);
        List<Wall> rows = detail.mWalls;
        // A header is a row with an empty link; headers gives its category and null for a wall.
        // Seven rows means a header over three walls, then a header over two.
        assertEquals(Arrays.asList("Galaxy S9", null, null, null, "Galaxy Note 9", null, null), headers(rows));
        // The check starts at index 2 because a pair that includes a header has no time order to
        // compare; it only compares two walls in a row.
        for (int i = 2; i < rows.size(); i++) {
            if (!rows.get(i).getLink().isEmpty() && !rows.get(i - 1).getLink().isEmpty())
                assertTrue(rows.get(i - 1).getLastUpdate() >= rows.get(i).getLastUpdate());
        }
        RecyclerView list = detail.mRecyclerView;
        // The list has to be measured and laid out at exact sizes, or it binds no view holders and
        // the lookups below return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // Position 4 is the second header: header, three walls, then this one.
        View header = list.findViewHolderForAdapterPosition(4).itemView;
        assertEquals("Galaxy Note 9", ((TextView) header.findViewById(R.id.tv_title)).getText().toString());
        // The header's count text matches the two walls listed under it.
        assertEquals("2 wallpapers", ((TextView) header.findViewById(R.id.tv_category_sum)).getText().toString());
        assertEquals(View.GONE, detail.mRetryView.getVisibility());

        // Position 5 is the first wall under the second header, the same row whose link the pager
        // extra must carry.
        list.findViewHolderForAdapterPosition(5).itemView.performClick();
        Intent pager = shadowOf(detail).getNextStartedActivity();
        assertEquals(PagerActivity.class.getName(), pager.getComponent().getClassName());
        assertEquals(rows.get(5).getLink(), ((Wall) pager.getParcelableExtra("extra_wall")).getLink());
        // The category screen opens the pager with type 1 and leaves its whole row list in
        // DataHolder.
        assertEquals(1, pager.getIntExtra("extra_type", 0));
        assertEquals(rows, DataHolder.getData());
    }

    /** Empty: retry view, try again only when online. Headers go before each category's first wall. */
    @Test
    public void emptyCategoryOffersRetryAndHeadersMarkFirstAppearances() throws Exception {
        // This category's wall path gives an empty list, so loading ends on the retry view.
        Category category = new Category();
        category.setName("Fairphone");
        category.setWall("Fairphone/wall");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("extra_category", category);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        waitUntil("load", () -> detail.mLoadingView.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, detail.mRetryView.getVisibility());
        assertEquals(0, detail.mWalls.size());

        // The rows come in unsorted: A at 100, B at 300, A at 200, and an empty category at 150.
        // Sorted newest first they run B 300, A 200, empty 150, A 100. A header goes before each
        // named category's first appearance, giving B-header, 300, A-header, 200, 150, 100. The
        // empty-category wall gets no header of its own.
        detail.mWalls.addAll(Arrays.asList(wall("A", 100, 2), wall("B", 300, 1), wall("A", 200, 2), wall("", 150, 0)));
        detail.doLoadWalls(detail.mWalls);
        assertEquals(Arrays.asList("B", null, "A", null, null, null), headers(detail.mWalls));
        assertEquals(Arrays.asList(300L, 200L, 150L, 100L), Arrays.asList(detail.mWalls.get(1).getLastUpdate(),
                detail.mWalls.get(3).getLastUpdate(), detail.mWalls.get(4).getLastUpdate(), detail.mWalls.get(5).getLastUpdate()));
        // The A header carries number 2.
        assertEquals(2, detail.mWalls.get(2).getNumber());
        // Cleared so the retry load below starts from an empty list, and the count of 7 comes only
        // from the server.
        detail.mWalls.clear();

        ConnectivityManager network = (ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network, the retry click must leave the retry view shown.
        shadowOf(network).setActiveNetworkInfo(null);
        // The path now names a category the server has walls for, so a load that does run has
        // something to show.
        category.setWall("Samsung/wall"); // the server now has walls for it
        detail.findViewById(R.id.btn_try).performClick();
        assertEquals(View.VISIBLE, detail.mRetryView.getVisibility());
        // Restores the network info saved above instead of inventing a new one.
        shadowOf(network).setActiveNetworkInfo(online);
        detail.findViewById(R.id.btn_try).performClick();
        // Seven rows, the same header-and-wall layout as in the first test.
        waitUntil("walls", () -> detail.mWalls.size() == 7);
        assertEquals(View.GONE, detail.mRetryView.getVisibility());
    }

    /**
     * The link is built from the time, so it is never empty (keeping the row a wall, not a header)
     * and differs for each time.
     */
    private static Wall wall(String category, long time, int number) {
        Wall wall = new Wall();
        wall.setCategory(category);
        wall.setLink("wall-" + time);
        wall.setLastUpdate(time);
        wall.setNumber(number);
        return wall;
    }

    /** The header rows' titles, null for a wall. */
    private static List<String> headers(List<Wall> rows) {
        // A header is recognised only by its empty link.
        String[] titles = new String[rows.size()];
        for (int i = 0; i < titles.length; i++) titles[i] = rows.get(i).getLink().isEmpty() ? rows.get(i).getCategory() : null;
        return Arrays.asList(titles);
    }
}
