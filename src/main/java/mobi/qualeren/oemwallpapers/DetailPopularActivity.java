/*
 * Builds a combined popular feed as one DetailFragment that pages all its URL templates together.
 */
package mobi.qualeren.oemwallpapers;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import mobi.qualeren.oemwallpapers.api.FlickrApi;
import mobi.qualeren.oemwallpapers.api.Px500Api;
import mobi.qualeren.oemwallpapers.utils.WallzUtils;

public class DetailPopularActivity extends DetailBaseActivity {

    @Override
    public String getTvTitle() {
        return getString(R.string.button_title_didyouknow);
    }

    @Override
    public String[] getTabTitles() {
        return new String[]{""};
    }

    @Override
    public Fragment getFragmentDetail(int position) {

        List<String> tabSources = getTabSource();
        // The list is copied into an array for the multi-source getInstance, so the fragment
        // fetches every source for each page.
        String[] sources = new String[tabSources.size()];
        for (int i = 0; i < tabSources.size(); i++) {
            sources[i] = tabSources.get(i);
        }
        return DetailFragment.getInstance(position, getTvTitle(), sources);
    }

    @Override
    public List<String> getTabSource() {
        List<String> urls = new ArrayList<>();
        // Order is fixed: the Flickr, 500px and Pixabay popular feeds come first, then one
        // recent-group URL for each id that getFlickrIdsEditor returns.
        urls.add(FlickrApi.URL_POPULAR_WITH_PAGE);
        urls.add(Px500Api.URL_POPULAR_WITH_PAGE);
        urls.add("https://pixabay.com/api/?key=YOUR_PIXABAY_API_KEY&order=popular&per_page=50&response_group=high_resolution&image_type=photo&page=%s&category=nature,backgrounds,feelings,health,places,animals,travel,buildings,music");

        List<String> reputationIds = WallzUtils.getInstance(getApplicationContext()).getFlickrIdsEditor();
        for (int i = 0; i < reputationIds.size(); i++) {
            urls.add(FlickrApi.URL_GROUP_ID_WITH_PAGE_FOR_RECENT + reputationIds.get(i));
        }
        return urls;
    }
}
