/*
 * Shows search results as a grid of categories. For a non-empty query it fetches one people entry
 * from the FlickrApi people-search URL and the groups for the inherited mSource, and collects them
 * in mCategories. Once loading completes it binds that list to a CategoryAdapter. doLoadWalls
 * fills the list and onGetCompleted reads it, so the adapter only sees what the loader has already
 * added. Tapping a row opens a detail screen chosen by the category id.
 */
package mobi.qualeren.oemwallpapers;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import mobi.qualeren.oemwallpapers.adapter.CategoryAdapter;
import mobi.qualeren.oemwallpapers.api.FlickrApi;
import mobi.qualeren.oemwallpapers.model.Category;
import mobi.qualeren.oemwallpapers.utils.Utils;
import mobi.qualeren.oemwallpapers.utils.WallzUtils;

public class PeopleGroupsFragment extends DetailFragment {
    /**
     * Filled only by doLoadWalls and never cleared in this class, so each load appends to whatever
     * is already there.
     */
    private ArrayList<Category> mCategories = new ArrayList<Category>();
    private String mSearchContent;
    public CategoryAdapter mCategoryAdapter;

    /**
     * Packs the arguments into the fragment's Bundle. This class reads only arg_search_content
     * back, in initInputData.
     */
    public static PeopleGroupsFragment getInstance(int position, String title, String source ,
                                                   String searchContent) {
        PeopleGroupsFragment fragment = new PeopleGroupsFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putString("title", title);
        args.putString("source", source);
        args.putString("arg_search_content", searchContent);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public String getTvEmpty() {
        return getString(R.string.no_result_found);
    }
    @Override
    public void initInputData(Bundle args) {
        super.initInputData(args);
        mSearchContent = args.getString("arg_search_content");
    }
    @Override
    public void initView(View view) {
        super.initView(view);
        mListView.setVerticalSpacing(0);
    }
    @Override
    public int getIvIcon() {
        return R.drawable.ic_emoticon;
    }
    @Override
    public void getData() {
        super.getData();
    }

    @Override
    public void onGetCompleted() {
        // The load may finish after the fragment has been detached; with no activity there is no
        // context to build the adapter, so nothing is shown.
        if (getActivity() == null) {
            return;
        }
        // An empty list, for example after a blank query or when both lookups return nothing,
        // shows the retry view instead of an empty grid.
        if (mCategories.size() == 0) {
            mRetryView.setVisibility(View.VISIBLE);
            return;
        }
        mCategoryAdapter = new CategoryAdapter(getActivity(), mCategories,
                1, false);
        mListView.setAdapter(mCategoryAdapter);
        mCategoryAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean isLoadMore() {
        return false;
    }

    @Override
    public int getCloumnNumber() {
        return getResources().getInteger(R.integer.col_category);
    }

    @Override
    public boolean isShowBtnTryAgain() {
        return false;
    }

    @Override
    public void doLoadWalls(WallzUtils.OnGetWall onGetWall) {
        // A blank or null query skips both lookups, leaving mCategories empty so onGetCompleted
        // falls back to the retry view.
        if (!TextUtils.isEmpty(mSearchContent)) {
            // The people entry is added first, so when it exists it sits at position 0 ahead of
            // the groups, and its name is overwritten with the raw query text.
            String urlPeople = String.format(FlickrApi.URL_PEOPLE_SEARCH, mSearchContent);
            urlPeople = Utils.formatLink(urlPeople);
            Category people = FlickrApi.getInstance(getActivity()).getCategoriesPeople(urlPeople);
            if (people != null) {
                people.setName(mSearchContent);
                mCategories.add(people);
            }
            // Groups are looked up by the inherited mSource, not by the query, and are added even
            // when the people lookup returned null.
            mCategories.addAll(FlickrApi.getInstance(getActivity()).getCategoriesGroup(mSource));
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The category comes from the adapter built over mCategories and is passed whole as the
        // extra_category extra to the chosen activity.
        Category category = mCategoryAdapter.getItem(position);
        if (category != null) {
            Intent intent;
            // 104 is a group entry, 105 a people entry
            switch (category.getId()) {
                case 104:
                    intent = new Intent(getActivity(), DetailGroupActivity.class);
                    break;
                case 105:
                    intent = new Intent(getActivity(), DetailPeopleActivity.class);
                    break;
                // Any other id opens the generic detail screen.
                default:
                    intent = new Intent(getActivity(), DetailActivity.class);
                    break;
            }
            intent.putExtra("extra_category", category);
            startActivity(intent);
        }

    }
}
