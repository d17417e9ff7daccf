/*
 * Two tests: the first drives search from the main toolbar into SearchActivity, checks its 12 OEM
 * categories and 8 hashtag tags, filters them by a query and restores them on an empty one, then
 * opens results by tapping a tag. The second calls CategoryAdapter's filter directly. The filter
 * helper waits for the filter's completion callback and returns the matching names sorted.
 */
package mobi.qualeren.oemwallpapers;

import android.content.Intent;
import android.widget.SearchView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.qualeren.oemwallpapers.adapter.CategoryAdapter;
import mobi.qualeren.oemwallpapers.model.Category;
import mobi.qualeren.oemwallpapers.utils.Pref;
import mobi.qualeren.oemwallpapers.utils.WallzUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The search menu opens SearchActivity; typing filters the OEM categories and the tags. */
public class SearchTest extends AppTestBase {

    @Test
    public void searchFiltersCategoriesAndTagsAndATagOpensResults() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The test waits until the day's tags are stored under key_tags_new before opening search,
        // so the tag checks below have tags to see.
        waitUntil("tags of the day", () -> Pref.getInstance().getString("key_tags_new", null) != null);
        waitUntil("menu", () -> main.mToolbar.getMenu().findItem(R.id.action_search) != null);
        main.mToolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), opened.getComponent().getClassName());

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, opened).setup().get();
        SearchFragment fragment = search.mSearchFragment;
        // With no query, the adapter lists all 12 OEM categories.
        waitUntil("categories", () -> fragment.mCategoryAdapter.getCount() == 12);
        String[] tags = fragment.mTagGroup.getTags();
        assertTrue(tags.length == 8 && tags[0].startsWith("#"));

        SearchView field = search.findViewById(R.id.search_view);
        // Passing false sets the text without submitting, so only the live filter runs.
        field.setQuery("pixel", false);
        waitUntil("filtered", () -> fragment.mCategoryAdapter.getCount() == 1);
        assertEquals("Google", fragment.mCategoryAdapter.getItem(0).getName());
        // While a query is typed, the tag group shows just the query itself.
        assertArrayEquals(new String[]{"pixel"}, fragment.mTagGroup.getTags());

        field.setQuery("", false);
        waitUntil("all again", () -> fragment.mCategoryAdapter.getCount() == 12);
        assertArrayEquals(tags, fragment.mTagGroup.getTags());
        // Child 1 is the second tag, which becomes the search's extra_tag.
        fragment.mTagGroup.getChildAt(1).performClick();
        Intent results = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), results.getComponent().getClassName());
        assertEquals(tags[1], results.getStringExtra("extra_tag"));
    }

    /** CategoryAdapter's filter: name or brand word, any case; a word can match several brands. */
    @Test
    public void filterMatchesNamesAndBrandWords() throws Exception {
        // The adapter gets its own copy of the list, so filtering leaves all untouched.
        ArrayList<Category> all = new ArrayList<>(WallzUtils.getInstance(RuntimeEnvironment.getApplication()).getOEMCategory(false));
        CategoryAdapter adapter = new CategoryAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>(all), 2, false);
        assertEquals(Arrays.asList("Apple", "Asus", "HTC", "OnePlus"), filter(adapter, "One")); // iphONE, zenfONE
        assertEquals(Arrays.asList("Samsung"), filter(adapter, "S8"));
        assertEquals(Arrays.asList("Xiaomi"), filter(adapter, "redmi"));
        assertEquals(Arrays.asList(), filter(adapter, "fairphone"));
        // An empty query and a null query both give back all 12 categories.
        assertEquals(12, filter(adapter, "").size());
        assertEquals(12, filter(adapter, null).size());
    }

    private static List<String> filter(CategoryAdapter adapter, String query) throws Exception {
        final boolean[] done = new boolean[1];
        // The filter finishes asynchronously and calls this listener when done, which sets the
        // flag polled below.
        adapter.getFilter().filter(query, count -> done[0] = true);
        waitUntil("filter " + query, () -> done[0]);
        List<String> names = new ArrayList<>();
        for (Category c : adapter.filtered) names.add(c.getName());
        // Sorting in natural order makes the comparison independent of the adapter's order.
        names.sort(null);
        return names;
    }
}
