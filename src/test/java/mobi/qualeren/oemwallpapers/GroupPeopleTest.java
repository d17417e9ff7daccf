/*
 * Drives the group and person detail screens from end to end. Each screen is opened with a
 * Category built by category() and loads its first tab's walls. Menu items pin or unpin the
 * category by its Flickr id in DbHelper. The group half checks that pinning puts the activity's
 * own Category object at the head of WallzUtils' communities list, and that unpinning after a
 * confirm dialog takes it out again. The person half checks that every photo belongs to the named
 * user and that its pin gets a different pin type.
 */
package mobi.qualeren.oemwallpapers;

import android.content.Intent;

import org.junit.Test;

import java.util.List;

import mobi.qualeren.oemwallpapers.db.DbHelper;
import mobi.qualeren.oemwallpapers.model.Category;
import mobi.qualeren.oemwallpapers.model.Wall;
import mobi.qualeren.oemwallpapers.utils.Pref;
import mobi.qualeren.oemwallpapers.utils.WallzUtils;

import static mobi.qualeren.oemwallpapers.SearchResultTest.confirm;
import static mobi.qualeren.oemwallpapers.SearchResultTest.open;
import static mobi.qualeren.oemwallpapers.SearchResultTest.tab;
import static mobi.qualeren.oemwallpapers.SearchResultTest.tapMenu;
import static mobi.qualeren.oemwallpapers.SearchResultTest.walls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

/** A group's pool and a person's photos, pinned and unpinned. */
public class GroupPeopleTest extends AppTestBase {

    /**
     * Builds the Intent that both detail activities are started with; only the id, Flickr id and
     * name of the Category are set.
     */
    private static Intent category(int id, String flickrId, String name) {
        Category category = new Category();
        category.setId(id);
        category.setFlickrId(flickrId);
        category.setName(name);
        return new Intent().putExtra("extra_category", category);
    }

    @Test
    public void groupPoolAndPersonPhotosArePinnedByFlickrId() throws Exception {
        Pref.getInstance().setBool("key_show_tips_pin", true);
        DetailGroupActivity group = open(DetailGroupActivity.class, category(104, "2875339@N20", "City Lights"));
        assertEquals("City Lights", group.mToolbar.getTitle().toString());
        List<Wall> pool = walls(tab(group, 0));
        assertEquals(5, pool.size());
        assertEquals("City skyline at night", pool.get(0).getName());

        // Tapping item 100 pins the group: the state becomes 1, the stored pin has type 3, and the
        // pin keeps the toolbar name as its category.
        tapMenu(group, 100);
        assertEquals(1, DbHelper.getInstance().getStatePin("2875339@N20"));
        assertEquals(3, DbHelper.getInstance().getPin("2875339@N20").getPinType());
        assertEquals("City Lights", DbHelper.getInstance().getPin("2875339@N20").getCategory());
        List<Category> communities = WallzUtils.getInstance().getCommunitiesCategory(true, null);
        // assertSame, not assertEquals: index 0 of the list must hold the activity's own Category
        // instance, not an equal copy.
        assertSame(group.mCategory, communities.get(0));

        tapMenu(group, 101);
        confirm();
        // Unpinning finishes after confirm() returns, so the test waits until pin item 100 is back
        // in the toolbar menu before it reads the stored state.
        waitUntil("unpinned", () -> group.mToolbar.getMenu().findItem(100) != null);
        assertEquals(0, DbHelper.getInstance().getStatePin("2875339@N20"));
        // communities was fetched before unpinning, so this checks that the same list object is
        // edited in place.
        assertFalse(communities.contains(group.mCategory));

        DetailPeopleActivity people = open(DetailPeopleActivity.class, category(105, "27883741@N06", "sam_shoots"));
        List<Wall> photos = walls(tab(people, 0));
        assertEquals(7, photos.size());
        // Every wall on a person's first tab carries that person's name as its user.
        for (Wall wall : photos) assertEquals("sam_shoots", wall.getUser());
        tapMenu(people, 100);
        // A person's pin is stored with type 2, where a group's pin is stored with type 3.
        assertEquals(2, DbHelper.getInstance().getPin("27883741@N06").getPinType());
    }
}
