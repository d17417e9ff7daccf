/*
 * Same screen as its parent, but the single source is the people URL for the category's Flickr id.
 */
package mobi.qualeren.oemwallpapers;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import mobi.qualeren.oemwallpapers.api.FlickrApi;
import mobi.qualeren.oemwallpapers.model.Category;
import mobi.qualeren.oemwallpapers.utils.WallzUtils;

public class DetailPeopleActivity extends DetailGroupActivity {
    @Override
    public String[] getTabTitles() {
        return new String[]{""};
    }

    @Override
    public List<String> getTabSource() {
        List<String> sources = new ArrayList<>();
        Bundle bundle = getIntent().getExtras();
        // Like the parent, this sets mCategory, which the inherited title, menu and pin code read.
        mCategory = bundle.getParcelable("extra_category");
        if (mCategory != null) {
            if (!TextUtils.isEmpty(mCategory.getFlickrId())) {
                WallzUtils.updateSeen(mCategory.getFlickrId());
                sources.add(FlickrApi.URL_PEOPLE_ID_WITH_PAGE + mCategory.getFlickrId());
            }
        }
        return sources;
    }

    @Override
    public String getTvTitle() {
        return "";
    }
}
