/*
 * Opens the Popular, Recent and Editors' choice screens with SearchResultTest's helpers and checks
 * what each first tab holds. hostRuns condenses a wall list into runs of hosts, so the mix and
 * order of sources in Popular can be checked with a single string. Recent is checked for its
 * source count and the walls' order. Editors' choice is expected to stop after one empty page.
 */
package mobi.qualeren.oemwallpapers;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import mobi.qualeren.oemwallpapers.model.Wall;

import static mobi.qualeren.oemwallpapers.SearchResultTest.open;
import static mobi.qualeren.oemwallpapers.SearchResultTest.tab;
import static mobi.qualeren.oemwallpapers.SearchResultTest.walls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The Popular, Recent and Editors' choice screens show what their sources return. */
public class PopularRecentEditorTest extends AppTestBase {

    /** Hosts of the walls in order, one entry per run of walls from the same host. */
    private static String hostRuns(List<Wall> walls) {
        // Worked example: links on hosts a, a, b give "a x2, b x1". An empty list gives "null x0",
        // because the final add always runs.
        List<String> runs = new ArrayList<>();
        String host = null;
        int count = 0;
        for (Wall wall : walls) {
            String next = Uri.parse(wall.getLink()).getHost();
            // host is null only before the first wall, so no empty run is emitted at the start.
            if (!next.equals(host) && host != null) {
                runs.add(host + " x" + count);
                count = 0;
            }
            host = next;
            count++;
        }
        // The loop closes a run only when the host changes, so the last run is added here.
        runs.add(host + " x" + count);
        return String.join(", ", runs);
    }

    @Test
    public void popularRecentAndEditorScreensShowTheirSources() throws Exception {
        DetailPopularActivity popular = open(DetailPopularActivity.class, new Intent());
        assertEquals("Popular", popular.mToolbar.getTitle().toString());
        List<Wall> shown = walls(tab(popular, 0));
        // Popular is expected to mix its sources in this order: 30 Flickr walls, 6 from 500px, 10
        // from Pixabay, then 44 more from Flickr.
        assertEquals("live.staticflickr.com x30, ppcdn.500px.org x6, pixabay.com x10, live.staticflickr.com x44",
                hostRuns(shown));
        assertEquals("Aurora above the fjord", shown.get(0).getName());

        DetailFragment recent = tab(open(DetailRecentActivity.class, new Intent()), 0);
        // Recent draws on 7 sources, the first of them a Flickr group feed.
        assertEquals(7, recent.mSources.length);
        assertTrue(recent.mSources[0].endsWith("group_id=51035655919@N01"));
        assertEquals(44, walls(recent).size());
        assertEquals("Sunset over the lake", recent.mWalls.get(0).getName());
        // The names at positions 0 and 5 pin down the order in which walls from the different
        // sources are merged.
        assertEquals("Harbour at sunset", recent.mWalls.get(5).getName());

        DetailEditorActivity editor = open(DetailEditorActivity.class, new Intent());
        DetailFragment editors = tab(editor, 0);
        assertEquals("Editors' choice", editor.mToolbar.getTitle().toString());
        // an empty source ends with the retry view, without asking for further pages
        waitUntil("the retry view", () -> editors.mRetryView.getVisibility() == View.VISIBLE);
        // The page counter stays at 1, and no adapter is ever attached to the list.
        assertEquals(1, editors.mCurrentPage);
        assertTrue(editors.mWalls.isEmpty());
        assertNull(editors.mListView.getAdapter());
    }
}
