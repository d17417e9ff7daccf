/*
 * Shows a paged grid of walls for one URL template (mSource) or several (mSources), read from the
 * fragment arguments. A GetWalls task fetches the page in mCurrentPage off the main thread through
 * doLoadWalls, appends the results to mWalls, then calls onGetCompleted. On the first data,
 * onGetCompleted adds the header and adapter; on an empty result it tries the next page. Scrolling
 * to the end advances mCurrentPage and starts another task, with mIsLoading and mIsFinishLoad
 * deciding whether it may. Taps open PagerActivity with mWalls and the paging state.
 */
package mobi.qualeren.oemwallpapers;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import mobi.qualeren.oemwallpapers.adapter.CollectionDetailAdapter;
import mobi.qualeren.oemwallpapers.api.FlickrApi;
import mobi.qualeren.oemwallpapers.api.PixabayApi;
import mobi.qualeren.oemwallpapers.api.Px500Api;
import mobi.qualeren.oemwallpapers.api.UnSplashApi;
import mobi.qualeren.oemwallpapers.model.DataHolder;
import mobi.qualeren.oemwallpapers.model.Wall;
import mobi.qualeren.oemwallpapers.utils.NetworkUtils;
import mobi.qualeren.oemwallpapers.utils.Utils;
import mobi.qualeren.oemwallpapers.utils.WallzUtils;
import mobi.qualeren.oemwallpapers.view.HeaderGridView;

public class DetailFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    private Button mBtnTryAgain;
    public TextView mTvEmptyView;
    private ImageView mIvIcon;
    public CollectionDetailAdapter mDetailAdapter;
    public HeaderGridView mListView;
    public View mHeaderView, mRetryView, mLoadingView;
    /**
     * Filled only on the main thread and given to the adapter and DataHolder; index 0 is the
     * header's wall and grid cell n shows index n+1.
     */
    public ArrayList<Wall> mWalls = new ArrayList<>();
    /**
     * 1-based page number that fills the %s in each template; onScroll and empty results advance
     * it, and a size menu item resets it to 1.
     */
    public int mCurrentPage = 1;
    /**
     * Single template with one %s for the page; when it is empty, doLoadWalls uses mSources
     * instead.
     */
    public String mSource;
    /**
     * True from onPreExecute to onPostExecute of the running task; onScroll starts no new page
     * while it is set.
     */
    private boolean mIsLoading = false;
    /**
     * Set once a fetch returns no walls from any source; it stops both onScroll paging and the
     * empty-page retry in onGetCompleted.
     */
    public boolean mIsFinishLoad = false;
    public String[] mSources;
    private FrameLayout mAdViewLayout;
    public int mPosition;
    public String mTitle;
    private int mClickPosition;
    /**
     * Latest task, kept so a size change can cancel it.
     */
    private GetWalls mGetWalls;

    /**
     * Single-template arguments; mSources stays null, so doLoadWalls takes the mSource branch.
     */
    public static DetailFragment getInstance(int position, String title, String source) {
        DetailFragment detailFragment = new DetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putString("title", title);
        bundle.putString("source", source);
        detailFragment.setArguments(bundle);

        return detailFragment;
    }

    /**
     * Multi-template arguments; mSource stays null, so doLoadWalls falls through to the loop over
     * sources.
     */
    public static DetailFragment getInstance(int position, String title, String[] sources) {
        DetailFragment detailFragment = new DetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putString("title", title);
        bundle.putStringArray("sources", sources);
        detailFragment.setArguments(bundle);

        return detailFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments are read before initView and getData because the fetch needs mSource or
        // mSources; the first page starts loading as soon as the view is built.
        Bundle bundle = getArguments();
        if (bundle != null) {
            initInputData(bundle);
        }

        View view = inflater.inflate(R.layout.fragment_detail_layout, null);
        initView(view);
        getData();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initAdView(view);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void initInputData(Bundle bundle) {
        this.mPosition = bundle.getInt("position");
        this.mTitle = bundle.getString("title");
        this.mSource = bundle.getString("source");
        this.mSources = bundle.getStringArray("sources");
    }

    public int getPaddingTop() {
        // Needs the host to be a DetailBaseActivity. The padding clears the action bar, the status
        // bar on Lollipop and later, and the tab strip only while it is visible; e.g. a 56 px bar,
        // 24 px status bar and visible 48 px tabs give 128 px.
        DetailBaseActivity detailBaseActivity = (DetailBaseActivity) getActivity();
        int tabHeight = 0;
        if (detailBaseActivity.mTabStrip.getVisibility() == View.VISIBLE) {
            tabHeight = getResources().getDimensionPixelSize(R.dimen.height_tab);
        }
        return BaseActivity.getActionBarHeight(getActivity()) + (Utils.isLollipop() ? BaseActivity.getStatusBarHeight(getActivity()) : 0) + tabHeight;
    }

    public String getTvEmpty() {
        return getString(R.string.detail_empty);
    }

    public void initView(View view) {
        // The header is inflated here but joins the grid only when the first walls arrive.
        mHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.widget_header_grid_view, null);

        mRetryView = view.findViewById(R.id.fl_try_again);
        mIvIcon = (ImageView) view.findViewById(R.id.iv_icon);
        mIvIcon.setImageResource(getIvIcon());
        mTvEmptyView = (TextView) view.findViewById(R.id.tv_empty);
        mTvEmptyView.setText(getTvEmpty());

        mBtnTryAgain = (Button) view.findViewById(R.id.btn_try_again);
        mBtnTryAgain.setOnClickListener(this);
        if (isShowBtnTryAgain()) {
            mBtnTryAgain.setVisibility(View.VISIBLE);
        } else {
            mBtnTryAgain.setVisibility(View.GONE);
        }

        mLoadingView = view.findViewById(R.id.layoutLoading);
        mListView = (HeaderGridView) view.findViewById(R.id.grid_view);
        mListView.setOnScrollListener(this);
        mListView.setNumColumns(getCloumnNumber());
        mListView.setPadding(0,
                getPaddingTop(),
                0,
                Utils.isLollipop() ? BaseActivity.getNavigationBarHeight(getActivity()) : 0);

        mListView.setOnItemClickListener(this);

        // Until an adapter with items exists, the grid shows the loading view as its empty view.
        mListView.setEmptyView(mLoadingView);

        mAdViewLayout = (FrameLayout) view.findViewById(R.id.ad_view_layout);
        // The ad container is optional in the layout; when present, it sits at the bottom, raised
        // above the navigation bar on Lollipop and later.
        if (mAdViewLayout != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER | Gravity.BOTTOM;
            params.bottomMargin = Utils.isLollipop() ? BaseActivity.getNavigationBarHeight(getActivity()) : 0;
            mAdViewLayout.setLayoutParams(params);
        }

    }

    public int getCloumnNumber() {
        return getResources().getInteger(R.integer.coloumn_detail_number);
    }

    /**
     * Hook that returns true here: onScroll pages further and PagerActivity is passed true in
     * extra_load_more.
     */
    public boolean isLoadMore() {
        return true;
    }

    public boolean isShowBtnTryAgain() {
        return true;
    }

    public int getIvIcon() {
        return R.drawable.ic_nowifi_grey600_48dp;
    }

    /**
     * The base version does nothing; it is called from onViewCreated with the inflated view.
     */
    public void initAdView(View view) {

    }

    /**
     * Used for the first fetch and by the retry button; it loads the page already in mCurrentPage
     * without resetting it.
     */
    public void getData() {
        getWalls();
    }

    public void onGetStart() {
        // Runs on the main thread from onPreExecute; for page 1 the loading view is not forced on,
        // since it already shows as the grid's empty view.
        mRetryView.setVisibility(View.GONE);
        if (mCurrentPage > 1)
            mLoadingView.setVisibility(View.VISIBLE);
    }

    @SuppressLint("NewApi")
    public void onGetCompleted() {
        if (mCurrentPage > 1)
            mLoadingView.setVisibility(View.GONE);

        // A detached fragment has no activity for the network check or the adapter, so nothing
        // more is done.
        if (getActivity() == null)
            return;
        // An empty list while online steps to the next page and fetches again. This repeats until
        // some page yields walls, the sources are finished or the network drops; then the retry
        // view is shown.
        if (mWalls.size() == 0) {
            if (NetworkUtils.getInstance(getActivity()).isNetworkConnected() && !mIsFinishLoad) {
                mCurrentPage++;
                getWalls();
            } else {
                mRetryView.setVisibility(View.VISIBLE);
            }
        } else {
            // The first walls join the grid: the header's img_action shows the first wall and the
            // cells the walls after it.
            if (mListView.getAdapter() == null) {
                mHeaderView.findViewById(R.id.img_action).setOnClickListener(this);
                mListView.addHeaderView(mHeaderView);
                mDetailAdapter = new CollectionDetailAdapter(getActivity(), mWalls, getCloumnNumber());
                mListView.setAdapter(mDetailAdapter);
            }
            // The header image is reloaded on every completion, from index 0 of mWalls.
            Glide.with(this).load(mWalls.get(0).getLinkThumb()).centerCrop()
                    .into((ImageView) mHeaderView.findViewById(R.id.img_action));
            mDetailAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int idSize = item.getItemId();
        // Only ids listed in sSizeId reload, from page 1; a load still running is cancelled.
        if (DetailBaseActivity.sSizeId.get(idSize, -1) != -1) {
            mIsFinishLoad = false;
            mCurrentPage = 1;
            // A cancelled AsyncTask does not run onPostExecute, so the old task's page is not
            // appended after the clear.
            if (mGetWalls != null) mGetWalls.cancel(true);
            mWalls.clear();
            getWalls();
        }
        return super.onOptionsItemSelected(item);
    }

    public void getWalls() {
        // A new task is made on each call because an AsyncTask can be executed only once.
        mGetWalls = new GetWalls();
        mGetWalls.execute();
    }

    /**
     * Runs on the worker thread. The page number fills the template, e.g. page 3 turns page=%s
     * into page=3; the service is chosen by a substring of the URL, and a URL matching none of
     * them yields an empty list.
     */
    public void doLoadWalls(WallzUtils.OnGetWall listener) {
        if (!TextUtils.isEmpty(mSource)) {
            String url = String.format(mSource, String.valueOf(mCurrentPage));
            ArrayList<Wall> walls = new ArrayList<>();
            if (url.indexOf("500px") != -1) {
                walls.addAll(Px500Api.getInstance(getActivity()).getWalls(url));
            } else if (url.indexOf("flickr") != -1) {
                walls.addAll(FlickrApi.getInstance(getActivity()).getWalls(url));
            } else if (url.indexOf("pixabay") != -1) {
                walls.addAll(PixabayApi.getInstance(getActivity()).getWalls(url));
            } else if (url.indexOf("unsplash") != -1) {
                walls.addAll(UnSplashApi.getInstance(getActivity()).getWalls(url));
            }

            // With one source, an empty page ends paging, and the listener gets index 0.
            if (walls.size() <= 0) mIsFinishLoad = true;
            listener.onUpdate(0, walls);
        } else if (mSources != null && mSources.length > 0) {
            boolean isEmpty = true;
            // Every source is queried for the same page, one blocking call after another.
            for (int i = 0; i < mSources.length; i++) {
                String url = String.format(mSources[i], String.valueOf(mCurrentPage));
                ArrayList<Wall> walls = new ArrayList<>();
                if (url.indexOf("500px") != -1) {
                    walls.addAll(Px500Api.getInstance(getActivity()).getWalls(url));
                } else if (url.indexOf("flickr") != -1) {
                    walls.addAll(FlickrApi.getInstance(getActivity()).getWalls(url));
                } else if (url.indexOf("pixabay") != -1) {
                    walls.addAll(PixabayApi.getInstance(getActivity()).getWalls(url));
                }

                // Paging ends when every source is empty.
                if (walls.size() > 0) isEmpty = false;
                listener.onUpdate(i, walls);
            }
            if (isEmpty) mIsFinishLoad = true;
        }


    }

    /**
     * Collects a page into its own list on the worker thread, so mWalls changes only in
     * onPostExecute on the main thread.
     */
    private class GetWalls extends AsyncTask<Void, Integer, Void> {
        private ArrayList<Wall> walls = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            onGetStart();
            mIsLoading = true;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Each onUpdate adds its source's walls, so with several sources every list is added
            // in source order.
            doLoadWalls(new WallzUtils.OnGetWall() {
                @Override
                public void onUpdate(int pos, ArrayList<Wall> newWalls) {
                    walls.addAll(newWalls);
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Results that arrive after the fragment has been detached are dropped.
            if (getActivity() == null) return;

            if (walls != null && walls.size() > 0) {
                mWalls.addAll(walls);
            }
            mIsLoading = false;
            onGetCompleted();
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_try_again:
                // Retry reloads the same page only when the network is up; otherwise the tap does
                // nothing.
                if (NetworkUtils.getInstance(getActivity()).isNetworkConnected())
                    getData();
                break;
            case R.id.img_action:
                startPagerActivity(0);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
        // Adds one because the header holds index 0, as set up in onGetCompleted.
        startPagerActivity(pos + 1);
    }

    private void startPagerActivity(int pos) {
        // The whole list goes through DataHolder, not the Intent; the extras carry only the
        // clicked wall, the page, the sources, the title and the load-more flag.
        mClickPosition = pos;
        Intent intent = new Intent(getActivity(), PagerActivity.class);
        DataHolder.setData(mWalls);
        intent.putExtra("extra_wall", mWalls.get(pos));
        intent.putExtra("extra_current_page", mCurrentPage);
        intent.putExtra("extra_load_more", isLoadMore());
        intent.putExtra("extra_source", mSource);
        intent.putExtra("extra_sources", mSources);
        intent.putExtra("extra_category_title", mTitle);
        intent.putExtra("extra_type", 4);
        startActivityForResult(intent, 1001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Triggers when the last item is visible, e.g. first 12 plus 8 visible equals a total of
        // 20; a total of 0 rules out the empty grid. While a page-1 load is still running, it only
        // shows the loading view.
        if (isLoadMore() && !mIsFinishLoad && firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {
            if (!mIsLoading) {
                mCurrentPage++;
                getWalls();
            } else if (mCurrentPage == 1) {
                mLoadingView.setVisibility(View.VISIBLE);
            }
        }
    }
}
