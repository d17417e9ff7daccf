/*
 * Holds helpers that other tests reuse (open, tab, walls, rows, tapMenu, confirm) along with tests
 * of SearchResultActivity's tabs for each kind of search. A plain word gets tag, text and groups
 * tabs, a #tag gets only the tag tab, and two words get text and groups tabs. The first test also
 * walks the pin flow: the first tap shows a hint, the second pins, and unpinning asks for
 * confirmation. The helpers poll because fragments, walls and rows arrive asynchronously.
 */
package mobi.qualeren.oemwallpapers;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import mobi.qualeren.oemwallpapers.db.DbHelper;
import mobi.qualeren.oemwallpapers.model.Category;
import mobi.qualeren.oemwallpapers.model.Wall;
import mobi.qualeren.oemwallpapers.utils.WallzUtils;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search results in tabs, pin and unpin; the rule for tabs per kind of search. */
public class SearchResultTest extends AppTestBase {

    static <T extends DetailBaseActivity> T open(Class<T> type, Intent intent) {
        // setClass fills in the component, so callers need to put only extras in the intent.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    static DetailFragment tab(DetailBaseActivity activity, int position) throws Exception {
        // Waits until the fragment for this position is registered, then looks it up again to
        // return it.
        waitUntil("tab " + position, () -> find(activity, position) != null);
        return find(activity, position);
    }

    private static DetailFragment find(DetailBaseActivity activity, int position) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Matches on the fragment's own position field, not its order in the fragment manager.
            // Returns null until that tab exists.
            if (f instanceof DetailFragment && ((DetailFragment) f).mPosition == position) return (DetailFragment) f;
        }
        return null;
    }

    static List<Wall> walls(DetailFragment fragment) throws Exception {
        waitUntil("walls", () -> fragment.mWalls.size() > 0);
        // Returns the fragment's own list, not a snapshot, once it holds at least one wall.
        return fragment.mWalls;
    }

    static List<Category> rows(PeopleGroupsFragment fragment) throws Exception {
        waitUntil("rows", () -> fragment.mCategoryAdapter != null);
        // The adapter stays null until the rows load. Its filtered list is what the tab shows.
        return fragment.mCategoryAdapter.filtered;
    }

    private static String[] titles(DetailBaseActivity activity) {
        PagerAdapter adapter = activity.mViewPager.getAdapter();
        String[] titles = new String[adapter.getCount()];
        for (int i = 0; i < titles.length; i++) titles[i] = adapter.getPageTitle(i).toString();
        return titles;
    }

    /** Taps the toolbar's item as the user does; the menu is rebuilt first. */
    static void tapMenu(BaseActivity activity, int id) throws Exception {
        // The menu is rebuilt when the pin state changes (item 100 to pin, 101 to unpin), so the
        // helper waits for this particular id.
        waitUntil("menu item " + id, () -> activity.mToolbar.getMenu().findItem(id) != null);
        activity.mToolbar.getMenu().performIdentifierAction(id, 0);
    }

    static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    private static int showcases(BaseActivity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int count = 0;
        // Counts the showcase views attached directly to the window's decor view.
        for (int i = 0; i < decor.getChildCount(); i++) count += decor.getChildAt(i) instanceof MaterialShowcaseView ? 1 : 0;
        return count;
    }

    @Test
    public void wordShowsTagTextAndGroupTabsAndPinsOnSecondTap() throws Exception {
        SearchResultActivity activity = open(SearchResultActivity.class, new Intent().putExtra("extra_tag", "cats"));
        // A plain word gets three tabs: the tag, the text search, and groups and people.
        assertEquals("#cats|cats|Groups and people", String.join("|", titles(activity)));

        assertEquals(2, walls(tab(activity, 0)).size());
        for (Wall wall : walls(tab(activity, 0))) assertTrue(wall.getTags().contains("cats"));
        assertEquals(3, walls(tab(activity, 1)).size());
        List<Category> groups = rows((PeopleGroupsFragment) tab(activity, 2));
        assertEquals(1, groups.size());
        assertEquals("Cats of the World", groups.get(0).getName());
        // The group's id and name come from the groups source, not from the query.
        assertEquals(104, groups.get(0).getId());

        tapMenu(activity, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The first tap shows one showcase hint after 500 ms of looper time and pins nothing.
        assertEquals(1, showcases(activity));
        assertFalse(DbHelper.getInstance().isExistPin("cats"));

        tapMenu(activity, 100);
        // The second tap pins the tag, and the menu switches to the unpin item, 101.
        waitUntil("pinned", () -> activity.mToolbar.getMenu().findItem(101) != null);
        assertEquals(1, DbHelper.getInstance().getStatePin("cats"));
        assertEquals(0, DbHelper.getInstance().getPin("cats").getPinType());
        Category pinned = WallzUtils.getInstance().getCommunitiesCategory(true, null).get(0);
        assertEquals("cats", pinned.getName());
        assertEquals(103, pinned.getId());
        // The pinned tag leads the communities list with id 103 and number 2.
        assertEquals(2, pinned.getNumber());

        tapMenu(activity, 101);
        confirm();
        // Unpinning goes through the confirm dialog, after which the pin item, 100, comes back.
        waitUntil("unpinned", () -> activity.mToolbar.getMenu().findItem(100) != null);
        assertEquals(0, DbHelper.getInstance().getStatePin("cats"));
        assertFalse(WallzUtils.getInstance().getCommunitiesCategory(true, null).contains(pinned));
    }

    @Test
    public void tagGetsOneTagTabAndTwoWordsGetTextAndGroupTabs() throws Exception {
        SearchResultActivity tag = open(SearchResultActivity.class, new Intent().putExtra("extra_tag", "#night"));
        assertEquals(1, titles(tag).length);
        // With a single tab, the tab strip is hidden and the title shows the tag itself.
        assertEquals(View.GONE, tag.mTabStrip.getVisibility());
        assertEquals("#night", tag.mToolbar.getTitle().toString());
        List<Wall> tagged = walls(tab(tag, 0));
        assertEquals(6, tagged.size());
        for (Wall wall : tagged) assertTrue(wall.getTags().contains("night"));

        SearchResultActivity words = open(SearchResultActivity.class, new Intent().putExtra("extra_tag", "night sky"));
        // Two words get no tag tab, only the text tab and the groups tab.
        assertEquals("night sky|Groups and people", String.join("|", titles(words)));
        List<Wall> text = walls(tab(words, 0));
        assertEquals(1, text.size());
        assertEquals("City skyline at night", text.get(0).getName());
        List<Category> groups = rows((PeopleGroupsFragment) tab(words, 1));
        assertEquals(1, groups.size());
        assertEquals("Night Sky", groups.get(0).getName());
    }

    /** A percent sign can't go through the photo links' page format: the tab ends with its empty view. */
    @Test
    public void searchWithAPercentSignEndsWithTheEmptyView() throws Exception {
        DetailFragment photos = tab(open(SearchResultActivity.class, new Intent().putExtra("extra_tag", "50%")), 0);
        waitUntil("the empty view", () -> photos.mRetryView.getVisibility() == View.VISIBLE);
        // No further page is requested after the failed first one.
        assertEquals(1, photos.mCurrentPage);
    }
}
