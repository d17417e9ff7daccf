/*
 * Single-page variant of DetailBaseActivity that shows one DetailFragment fed by a Flickr group
 * URL. Its one empty tab title hides the tab strip. The fragment receives the editor title and
 * every tab source as an array instead of the source at its position.
 */
package mobi.qualeren.oemwallpapers;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import mobi.qualeren.oemwallpapers.api.FlickrApi;

public class DetailEditorActivity extends DetailBaseActivity {
	@Override
	public String getTvTitle() {
		return getString(R.string.title_editor);
	}

	@Override
	public String[] getTabTitles() {
		// One title makes getCount 1, and a length of 1 or less hides the strip in initView.
		return new String[] {""};
	}

	@Override
	public Fragment getFragmentDetail(int position) {
		List<String> listTab = getTabSource();
		String[] sources = new String[listTab.size()];
		for (int i = 0; i < listTab.size(); i++) {
			sources[i] = listTab.get(i);
		}
		return DetailFragment.getInstance(position, getTvTitle(),
                sources);
	}

    @Override
    public List<String> getTabSource() {
        List<String> tabSource = new ArrayList<String>();
        tabSource
                .add(FlickrApi.URL_GROUP_ID_WITH_PAGE);
        return tabSource;
    }

}
