/*
 * Shows a list or grid of wallpaper categories, with an optional tag strip as a header, and opens
 * a detail screen or a search when an entry is tapped. Once the view exists, initView builds the
 * retry, empty and loading views, picks a HeaderGridView or a ParallaxListView, adds the tag
 * header and binds a CategoryAdapter to the list from getCategorys. getData then starts a
 * GetCategory task: onPreExecute shows the loading view, and onPostExecute hides it and shows
 * either the retry view or the refreshed list, depending on whether getCategorys is empty. Search
 * text filters the adapter, and the retry button and swipe refresh both rerun getData.
 */
package mobi.qualeren.oemwallpapers;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.yayandroid.parallaxlistview.ParallaxListView;

import java.util.ArrayList;

import me.gujun.android.taggroup.TagGroup;

import mobi.qualeren.oemwallpapers.adapter.CategoryAdapter;
import mobi.qualeren.oemwallpapers.model.Category;
import mobi.qualeren.oemwallpapers.utils.Utils;
import mobi.qualeren.oemwallpapers.utils.WallzUtils;
import mobi.qualeren.oemwallpapers.view.HeaderGridView;

public class OEMFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, SearchView.OnQueryTextListener, SearchView.OnSuggestionListener, View.OnClickListener, AdapterView.OnItemClickListener, TagGroup.OnTagClickListener {
    public CategoryAdapter mCategoryAdapter;
    public View mLoadingView;
    /**
     * The load task in flight, kept so getCategory can cancel it before starting another.
     */
    private GetCategory mGetCategory;
    public AbsListView mListCategory;
    private boolean mIsLoaded = false;
    public TextView mTvEmptyView;
    private Button mBtnTryAgain;
    public View mRetryView;
    public TagGroup mTagGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates getLayout() with no parent, so the view is not attached here.
        return inflater.inflate(getLayout(), null);
    }

    /**
     * The column count comes from an integer resource, so it can differ per screen configuration.
     */
    public int getCloumnNumber() {
        return getResources().getInteger(R.integer.cols_grid);
    }

    /**
     * Prefers tags from WallzUtils and falls back to the bundled R.array.tags when those are null
     * or empty. Any exception is logged and yields null, which initViewTags treats as no tags.
     */
    public String[] getTags() {
        try {
            String[] tags = WallzUtils.getInstance(getActivity()).getTags();
            if (tags == null || tags.length == 0) {
                tags = getResources().getStringArray(R.array.tags);
            }
            return tags;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Order matters: initGridView must create mListCategory before initViewTags adds a header to
     * it and before initAdapter sets its adapter. Headers are added before the adapter, which
     * older ListView versions require.
     */
    private void initView(View view) {
        mRetryView = view.findViewById(R.id.retry_view);
        mBtnTryAgain = (Button) view.findViewById(R.id.btn_try_again);
        mBtnTryAgain.setOnClickListener(this);
        mTvEmptyView = (TextView) view.findViewById(R.id.tv_empty_view);
        mLoadingView = view.findViewById(R.id.loading_view);
        initGridView(view);
        initViewTags(view);
        initAdapter();
    }

    /**
     * For example, a phone with getType() returning 1 gets a ParallaxListView, while a tablet or
     * type 2 gets a grid with getCloumnNumber() columns.
     */
    public boolean isParallax() {
        return !WallzApplication.sIsTablet && getType() != 2;
    }

    public void initGridView(View view) {
        FrameLayout contentGrid = (FrameLayout) view.findViewById(R.id.content_grid);
        if (!isParallax()) {
            mListCategory = new HeaderGridView(getActivity());
            ((HeaderGridView) mListCategory).setNumColumns(getCloumnNumber());
        } else {
            mListCategory = new ParallaxListView(getActivity());
            ((ParallaxListView) mListCategory).setDivider(null);
        }
        contentGrid.addView(mListCategory);
        // The top padding from getPaddingTop keeps the first row clear of the action bar and, on
        // Lollipop and later, the status bar.
        mListCategory.setPadding(0, getPaddingTop(), 0, 0);
        mListCategory.setOnItemClickListener(this);
    }

    public void initViewTags(View view) {
        // isHasTag returns false here, so no tag header is built unless it is overridden. When it
        // is built, the header becomes row 0 of the list, which onItemClick compensates for on the
        // parallax list.
        if (isHasTag()) {
            String[] tags = getTags();
            mTagGroup = (TagGroup) view.findViewById(R.id.tag_group);
            mTagGroup.setOnTagClickListener(this);
            mTagGroup.setVisibility(View.VISIBLE);
            if (tags != null) {
                mTagGroup.setTags(tags);
            }
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.header_viewpager, null);
            v.findViewById(2131362060);
            if (!isParallax()) {
                ((HeaderGridView) mListCategory).addHeaderView(v);
            } else {
                ((ParallaxListView) mListCategory).addHeaderView(v);
            }
            // Touching the header scrolls the list back to the top and keeps the touch from parents
            v.setOnTouchListener(new View.OnTouchListener() {

                @Override
                @SuppressLint("ClickableViewAccessibility")
                public boolean onTouch(View v, MotionEvent event) {
                    mListCategory.smoothScrollToPosition(0);
                    mListCategory.requestDisallowInterceptTouchEvent(true);
                    return true;
                }
            });
        }
    }


    public int getPaddingTop() {
        // On versions before Lollipop only the action bar height is used.
        return BaseActivity.getActionBarHeight(getActivity()) + (Utils.isLollipop() ? BaseActivity.getStatusBarHeight(getActivity()) : 0);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // getData must follow initView, because onGetStart touches the retry view, loading view
        // and adapter that initView creates.
        getData();
    }

    public void getData() {
        getCategory();
    }

    public void initAdapter() {
        // The adapter is created once with the current category list. Later loads refresh it
        // through notifyDataSetChanged instead of replacing it.
        mCategoryAdapter = new CategoryAdapter(getActivity(), getCategorys(), getType(), isParallax());
        mListCategory.setAdapter(mCategoryAdapter);
    }

    /**
     * Reads categories through WallzUtils with argument true. onGetCompleted also uses this to
     * decide between the retry view and the list.
     */
    public ArrayList<Category> getCategorys() {
        return WallzUtils.getInstance(getActivity()).getOEMCategory(true);
    }

    public int getType() {
        return 1;
    }

    public boolean isHasTag() {
        return false;
    }

    /**
     * Runs on the UI thread from onPreExecute. The spinner appears only when the adapter is empty,
     * so a refresh over data that is already shown does not blank the list.
     */
    public void onGetStart() {
        mRetryView.setVisibility(View.GONE);
        if (mCategoryAdapter.getCount() == 0)
            mLoadingView.setVisibility(View.VISIBLE);

        if (mCategoryAdapter != null)
            mCategoryAdapter.notifyDataSetChanged();
    }

    /**
     * Called from onPostExecute. The UI work is skipped when the fragment has no activity, for
     * example after it is detached. An empty category list shows the retry view instead of the
     * list.
     */
    public void onGetCompleted() {
        Log.e("onGetCompleted", getClass().getName());

        mIsLoaded = true;
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLoadingView.setVisibility(View.GONE);
                    if (getCategorys().size() == 0) {
                        mRetryView.setVisibility(View.VISIBLE);
                    } else {
                        mRetryView.setVisibility(View.GONE);
                        mCategoryAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Runs on the GetCategory worker thread and loads categories through WallzUtils with argument
     * false.
     */
    public void doGetCategories(WallzUtils.OnGetCategory onGetCategory) {
        WallzUtils.getInstance(getActivity()).getOEMCategory(false);
    }

    /**
     * The Integer progress values carry no data; publishProgress(0) only signals that the adapter
     * should be notified.
     */
    private class GetCategory extends AsyncTask<Void, Integer, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            onGetStart();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            doGetCategories(new WallzUtils.OnGetCategory() {
                @Override
                public void onLoadFromCacheCompleted() {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // publishProgress is reached through runOnUiThread from the
                                // loader's callback, and onProgressUpdate then refreshes the
                                // adapter and the spinner is hidden.
                                publishProgress(0);
                                mLoadingView.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            });
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mCategoryAdapter != null) {
                            mCategoryAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            onGetCompleted();
        }
    }

    /**
     * Cancelling the earlier task stops a retry or refresh from leaving two loads racing. The
     * thread-pool executor lets this task run alongside other AsyncTasks instead of waiting in the
     * default serial queue.
     */
    private void getCategory() {
        if (mGetCategory != null)
            mGetCategory.cancel(true);
        mGetCategory = new GetCategory();
        mGetCategory.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_try_again) {
            getData();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The parallax list counts the tag header as its first row
        if (isParallax() && isHasTag()) {
            position -= 1;
        }
        // A null item ends the click with no action.
        Category category = mCategoryAdapter.getItem(position);
        if (category != null) {
            Intent intent;
            // The category id chooses the target. Id 103 opens a search with the category name and
            // returns before any intent is built. The listed ids open their own detail activities,
            // and any other id falls through to DetailActivity. Each intent carries the category
            // under "extra_category".
            switch (category.getId()) {
                case 103:
                    SearchResultActivity.start(this, category.getName());
                    return;
                case 107:
                    intent = new Intent(getActivity(), DetailPopularActivity.class);
                    break;
                case 104:
                case 113:
                case 114:
                    intent = new Intent(getActivity(), DetailGroupActivity.class);
                    break;
                case 108:
                    intent = new Intent(getActivity(), DetailEditorActivity.class);
                    break;
                case 105:
                case 111:
                    intent = new Intent(getActivity(), DetailPeopleActivity.class);
                    break;
                case 109:
                    intent = new Intent(getActivity(), DetailRecentActivity.class);
                    break;
                default:
                    intent = new Intent(getActivity(), DetailActivity.class);
                    break;
            }
            intent.putExtra("extra_category", category);
            startActivity(intent);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Every keystroke refilters the adapter, and returning true marks the change as handled.
        onQuery(s);
        return true;
    }

    public void onQuery(String query) {
        // TextUtils.isEmpty also matches null, so a cleared or null query reaches the filter as an
        // empty string.
        if (!TextUtils.isEmpty(query)) {
            mCategoryAdapter.getFilter().filter(query);
        } else {
            mCategoryAdapter.getFilter().filter("");
        }
    }

    @Override
    public boolean onSuggestionSelect(int position) {
        return false;
    }

    @Override
    public boolean onSuggestionClick(int position) {
        return false;
    }

    @Override
    public void onTagClick(String tag) {
        // A tapped tag starts a search using the tag text as the query.
        SearchResultActivity.start(getActivity(), tag);
    }

    public int getLayout() {
        return R.layout.frag_category;
    }

    @Override
    public void onRefresh() {
        // A swipe refresh reruns getData, which cancels any load still in flight.
        getData();
    }
}
