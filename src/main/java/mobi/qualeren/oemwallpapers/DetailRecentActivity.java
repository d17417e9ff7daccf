/*
 * Builds the recent feed from fixed Flickr group ids and passes them as one multi-source fragment.
 */
package mobi.qualeren.oemwallpapers;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import mobi.qualeren.oemwallpapers.api.FlickrApi;

public class DetailRecentActivity extends DetailBaseActivity {
    @Override
    public String getTvTitle() {
        return getString(R.string.button_title_recent);
    }

    @Override
    public String[] getTabTitles() {
        return new String[]{""};
    }

    @Override
    public Fragment getFragmentDetail(int position) {
        List<String> tabSources = getTabSource();
        // Copied into an array for the multi-source getInstance.
        String[] sources = new String[tabSources.size()];
        for (int i = 0; i < tabSources.size(); i++) {
            sources[i] = tabSources.get(i);
        }
        return DetailFragment.getInstance(position, getTvTitle(), sources);
    }

    @Override
    public List<String> getTabSource() {
        List<String> urls = new ArrayList<>();
        String staff = FlickrApi.URL_GROUP_ID_WITH_PAGE_FOR_RECENT + "41978077@N00";
        String nature = FlickrApi.URL_GROUP_ID_WITH_PAGE_FOR_RECENT + "13197975@N00";
        String flowers = FlickrApi.URL_GROUP_ID_WITH_PAGE_FOR_RECENT + "656795@N22";
        String beaches = FlickrApi.URL_GROUP_ID_WITH_PAGE_FOR_RECENT + "51072891@N00";
        String landscape = FlickrApi.URL_GROUP_ID_WITH_PAGE_FOR_RECENT + "81431815@N00";
        String macro = FlickrApi.URL_GROUP_ID_WITH_PAGE_FOR_RECENT + "23854677@N00";
        urls.add(staff);
        urls.add(nature);
        urls.add(flowers);
        urls.add(beaches);
        urls.add(landscape);
        urls.add(macro);
        // Random is seeded with the list size, six, so the shuffle gives the same order on every
        // call.
        Collections.shuffle(urls, new Random(urls.size()));
        // This group is inserted after the shuffle, so it stays first and its walls lead each
        // page.
        urls.add(0, FlickrApi.URL_GROUP_ID_WITH_PAGE_FOR_RECENT + "51035655919@N01");
        return urls;
    }
}
