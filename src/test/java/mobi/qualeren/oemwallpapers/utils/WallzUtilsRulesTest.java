package mobi.qualeren.oemwallpapers.utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.qualeren.oemwallpapers.AppTestBase;
import mobi.qualeren.oemwallpapers.model.Category;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** WallzUtils: the OEM list's one-hour reload, removeCategory's matching, the stored tags. */
public class WallzUtilsRulesTest extends AppTestBase {

    @Test
    public void oemCategoriesReloadOnlyWhenEmptyOrAnHourOld() throws Exception {
        WallzUtils utils = WallzUtils.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(0, utils.getOEMCategory(true).size());
        ArrayList<Category> shown = utils.getOEMCategory(false);
        assertEquals(12, shown.size());
        shown.remove(0);
        assertEquals(11, utils.getOEMCategory(false).size());
        Field updatedAt = WallzUtils.class.getDeclaredField("mUpdateAtOEM");
        updatedAt.setAccessible(true);
        updatedAt.setLong(utils, System.currentTimeMillis() - 3600 * 1000 + 60000);
        assertEquals(11, utils.getOEMCategory(false).size());
        updatedAt.setLong(utils, System.currentTimeMillis() - 3600 * 1000 - 1);
        assertEquals(12, utils.getOEMCategory(false).size());
        shown.clear();
        assertEquals(12, utils.getOEMCategory(false).size());
    }

    @Test
    public void removeCategoryMatchesFlickrIdOrATagsNameOncePerCall() {
        WallzUtils utils = WallzUtils.getInstance(RuntimeEnvironment.getApplication());
        List<Category> communities = utils.getCommunitiesCategory(true, null);
        communities.addAll(Arrays.asList(category(104, "Sunset Lovers", "g1"), category(103, "#cats", null),
                category(105, "Marta", "g1"), category(104, "#dogs", "g2")));
        utils.removeCategory("", true);
        utils.removeCategory("#cats", false);
        utils.removeCategory("#dogs", true);
        assertEquals(4, communities.size());
        utils.removeCategory("g1", false);
        assertEquals(Arrays.asList("Sunset Lovers", "#cats", "#dogs"), names(communities));
        utils.removeCategory("#cats", true);
        assertEquals(Arrays.asList("Sunset Lovers", "#dogs"), names(communities));
    }

    /** Offline, the communities hold no entry for the popular photos that couldn't be fetched. */
    @Test
    public void communitiesFetchedOfflineLeaveOutTheBaseCategory() {
        // offline: every https request goes to a proxy that isn't there
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        try {
            WallzUtils utils = WallzUtils.getInstance(RuntimeEnvironment.getApplication());
            assertFalse(utils.getCommunitiesCategory(false, null).contains(null));
            utils.removeCategory("#cats", true);
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    @Test
    public void storedTagsAreReadWithAHashUntilThereAreSome() {
        WallzUtils utils = WallzUtils.getInstance(RuntimeEnvironment.getApplication());
        assertNull(utils.getTags());
        Pref.getInstance().setString("key_tags_new", "[\"sunset\", \"night\"");
        assertNull(utils.getTags());
        Pref.getInstance().setString("key_tags_new", "[\"sunset\", \"night\"]");
        assertArrayEquals(new String[]{"#sunset", "#night"}, utils.getTags());
    }

    private static Category category(int id, String name, String flickrId) {
        Category category = new Category();
        category.setId(id);
        category.setName(name);
        category.setFlickrId(flickrId);
        return category;
    }

    private static List<String> names(List<Category> categories) {
        List<String> names = new ArrayList<>();
        for (Category c : categories) names.add(c.getName());
        return names;
    }
}
