/*
 * Loads one page of wallpapers for a single search link stored as "source". It fills in the
 * current page number and hands the link to the API client whose host name the link contains.
 * Results go back through onGetWall, and an empty page, an unknown host or any exception sets
 * mIsFinishLoad.
 */
package mobi.qualeren.oemwallpapers;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

import mobi.qualeren.oemwallpapers.api.FlickrApi;
import mobi.qualeren.oemwallpapers.api.PixabayApi;
import mobi.qualeren.oemwallpapers.api.Px500Api;
import mobi.qualeren.oemwallpapers.api.UnSplashApi;
import mobi.qualeren.oemwallpapers.model.Wall;
import mobi.qualeren.oemwallpapers.utils.Utils;
import mobi.qualeren.oemwallpapers.utils.WallzUtils;

public class SearchResultFragment extends DetailFragment {

    /**
     * The link is stored under "source".
     */
    public static SearchResultFragment getInstance(int position, String title, String link) {
        SearchResultFragment fragment = new SearchResultFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putString("title", title);
        args.putString("source", link);
        fragment.setArguments(args);
        return fragment;
    }

    public int getIvIcon() {
        return R.drawable.icon_tag;
    }

    public boolean isShowBtnTryAgain() {
        return false;
    }

    @Override
    public String getTvEmpty() {
        return getString(R.string.empty_content);
    }

    @Override
    public void doLoadWalls(WallzUtils.OnGetWall onGetWall) {
        try {
            if (!TextUtils.isEmpty(this.mSource)) {
                String link = mSource;
                if (link.indexOf("flickr.photos.search") != -1) {
                    // Both branches format the link the same way, putting mCurrentPage into its
                    // placeholder before Utils.formatLink runs.
                    link = String.format(link, mCurrentPage);
                } else {
                    link = String.format(link, mCurrentPage);
                }
                link = Utils.formatLink(link);
                ArrayList<Wall> walls = new ArrayList<Wall>();
                // Hosts are tested in this order and the first match wins; a link that matches
                // none leaves walls empty.
                if (link.indexOf("500px") != -1) {
                    walls.addAll(Px500Api.getInstance(getActivity()).getWalls(link));
                } else if (link.indexOf("flickr") != -1) {
                    walls.addAll(FlickrApi.getInstance(getActivity()).getWalls(link));
                } else if (link.indexOf("pixabay") != -1) {
                    walls.addAll(PixabayApi.getInstance(getActivity()).getWalls(link));
                } else if (link.indexOf("unsplash") != -1) {
                    walls.addAll(UnSplashApi.getInstance(getActivity()).getWalls(link));
                }
                if (walls.size() <= 0) {
                    this.mIsFinishLoad = true;
                }
                // onUpdate is called with the list even when it is empty; with a null or empty
                // source it is never called.
                onGetWall.onUpdate(0, walls);
            }
        } catch (Exception e) {
            // A link that can't be formatted or read has no walls, so paging ends here too.
            this.mIsFinishLoad = true;
        }
    }
}
