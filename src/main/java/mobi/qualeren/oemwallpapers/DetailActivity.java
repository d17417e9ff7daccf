/*
 * Shows the walls of one category in a grid, loaded off the main thread and grouped under header
 * entries. The category comes from the "extra_category" intent extra, which is read in getTvTitle,
 * the only place mCategory is set; doLoadWalls and onItemClick read it afterwards. A GetWalls task
 * fills a copy of mWalls in the background, then refills mWalls and refreshes the adapter in
 * onGetCompleted. Tapping an item hands the whole list and the tapped wall to PagerActivity.
 */
package mobi.qualeren.oemwallpapers;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

import mobi.qualeren.oemwallpapers.adapter.NewDetailStickyAdapter;
import mobi.qualeren.oemwallpapers.model.Category;
import mobi.qualeren.oemwallpapers.model.DataHolder;
import mobi.qualeren.oemwallpapers.model.Wall;
import mobi.qualeren.oemwallpapers.utils.CustomGridLayoutManager;
import mobi.qualeren.oemwallpapers.utils.JsonUtils;
import mobi.qualeren.oemwallpapers.utils.NetworkUtils;
import mobi.qualeren.oemwallpapers.utils.Utils;
import mobi.qualeren.oemwallpapers.utils.WallzUtils;
import mobi.qualeren.oemwallpapers.view.MultiSwipeRefreshLayout;

public class DetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener,NewDetailStickyAdapter.IOnItemClick{

    public RecyclerView mRecyclerView;
    public NewDetailStickyAdapter mDetailAdapter;
    /**
     * Handed to the adapter at construction; this class only clears and refills it in place and
     * never reassigns it.
     */
    public ArrayList<Wall> mWalls = new ArrayList<Wall>();
    private MultiSwipeRefreshLayout mSwipeView;
    private GetWalls mGetWalls;
    private Button mBtnTryAgain;
    public View mLoadingView;
    public View mRetryView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        getData();
    }

    private Category mCategory;

    @Override
    @SuppressLint("DefaultLocale")
    public String getTvTitle() {
        // Each call marks the category as seen through WallzUtils.updateSeen and returns its name
        // with the first letter upper-cased, for example "nature" becomes "Nature". With no intent
        // or no category, the title is empty.
        if(getIntent()!=null){
            mCategory = getIntent().getExtras().getParcelable("extra_category");
            if(mCategory!=null){
                WallzUtils.updateSeen(mCategory.getName());
                String name = mCategory.getName();
                name = Character.toString(name.charAt(0)).toUpperCase() + name.substring(1);
                return name;
            }
            return "";
        }
        return "";

    }

    public String getTvEmpty() {
        return getString(R.string.empty_none_wall);
    }

    public int getPaddingTop() {
        // The top inset equals the status bar height when Utils.isLollipop() holds, and 0
        // otherwise.
        return Utils.isLollipop() ? BaseActivity.getStatusBarHeight(DetailActivity.this) : 0;
    }

    public void initView() {
        mRetryView = findViewById(R.id.ll_empty);
        mRetryView.setOnClickListener(this);
        TextView tvEmpty = (TextView) findViewById(R.id.tv_empty);
        mBtnTryAgain = (Button) findViewById(R.id.btn_try);
        mBtnTryAgain.setOnClickListener(this);
        tvEmpty.setText(getTvEmpty());
        if (isShowTryAgain()) {
            mBtnTryAgain.setVisibility(View.VISIBLE);
        } else {
            mBtnTryAgain.setVisibility(View.GONE);
        }

        mLoadingView = findViewById(R.id.feed_load_progress);
        mLoadingView.setVisibility(View.VISIBLE);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // The status bar and navigation bar insets are applied only when mAdLinear is null.
        if (mAdLinear == null)
            mRecyclerView.setPadding(0, getPaddingTop(), 0, Utils.isLollipop() ? BaseActivity.getNavigationBarHeight(this) : 0);

        int columns = getResources().getInteger(R.integer.gmd_launcher_default_column_number);
        mDetailAdapter = new NewDetailStickyAdapter(getApplicationContext(), mWalls, getType(), this);

        final GridLayoutManager gridLayoutManager = new CustomGridLayoutManager(this, columns);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setAdapter(mDetailAdapter);
        // With a span count of 3, a full-row item uses all 3 spans and every other item uses 1, so
        // three walls share a row under each header.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = mDetailAdapter.getItemViewType(position);
                // view types 0 and 2 take the full row
                if(type == 0 ||type == 2){
                    return gridLayoutManager.getSpanCount();
                }
                 return 1;
            }
        });

        mSwipeView = (MultiSwipeRefreshLayout) findViewById(R.id.swipe_view_detail);
        // Swipe-to-refresh starts disabled, so onRefresh reloads only if the layout is enabled
        // later.
        mSwipeView.setEnabled(false);
        mSwipeView.setColorScheme(R.color.gmd_red_light, R.color.gmd_blue_light, R.color.gmd_green_light,
                R.color.gmd_yellow_light);

        // The refresh spinner's pull ends at twice the action bar height.
        mSwipeView.setProgressViewOffset(false, 0, BaseActivity
                .getActionBarHeight(DetailActivity.this) * 2);

        mSwipeView.setSwipeableChildren(R.id.recyclerview);
        mSwipeView.setOnRefreshListener(this);

    }

    public void getData() {
        getWalls();
    }

    public void onGetStart() {
        // mLoadingView is made visible only in initView, so later reloads show no loading view,
        // only the swipe state.
        mRetryView.setVisibility(View.GONE);
    }

    public void onGetCompleted() {
        mLoadingView.setVisibility(View.GONE);

        // The retry view appears only when the load left the list empty.
        if (mWalls.size() == 0) {
            mRetryView.setVisibility(View.VISIBLE);
        }
        mSwipeView.setRefreshing(false);
        // The list is changed only in the load's onPostExecute, on the main thread, so the
        // adapter is told here.
        mDetailAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the walls in the background
     */
    private class GetWalls extends AsyncTask<Void, Void, Void> {
        // The load fills this copy, so mWalls, which the adapter shows, is not changed meanwhile.
        private ArrayList<Wall> walls;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            onGetStart();
            // Seeds the copy on the main thread before the background step, so a failed or empty
            // load keeps the previous walls.
            walls = new ArrayList<Wall>(mWalls);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            doLoadWalls(walls);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            mWalls.clear();
            mWalls.addAll(walls);
            onGetCompleted();
        }
    }

    public void getWalls() {
        if (mGetWalls != null) {
            // Cancelling with interruption stops the old task's onPostExecute from running, so a
            // stale load can't overwrite the newer result.
            mGetWalls.cancel(true);
        }
        mGetWalls = new GetWalls();
        mGetWalls.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fill into walls, newest first, with a header entry before each new category
     */
    public void doLoadWalls(ArrayList<Wall> walls) {
        // If the load returns null or an empty list, walls keeps its previous contents and is only
        // re-sorted and regrouped.
        ArrayList<Wall> allwalls = JsonUtils.getWalls(getApplicationContext(), mCategory);
        if (allwalls != null && allwalls.size() > 0) {
            walls.clear();
            walls.addAll(allwalls);


        }
        // Sorts by getLastUpdate in descending order, because b is compared to a; for example 100,
        // 300, 200 becomes 300, 200, 100.
        Collections.sort(walls, new Comparator<Wall>() {
            @Override
            public int compare(Wall lhs, Wall rhs) {
                Long a = lhs.getLastUpdate();
                Long b = rhs.getLastUpdate();
                return b.compareTo(a);
            }
        });
        // The set records categories that already have a header, so each category gets exactly one
        // header before its first, newest wall. For example, sorted walls A1, B1, A2 become header
        // A, A1, header B, B1, A2.
        HashSet<String> hashSet = new HashSet<>();
        ArrayList<Wall> res = new ArrayList<>();

        for (int i = 0; i < walls.size(); i++) {
            Wall wall = walls.get(i);
            // Walls with an empty category get no header but are still kept.
            if (!TextUtils.isEmpty(wall.getCategory())) {
                if (!hashSet.contains(wall.getCategory())) {
                    hashSet.add(wall.getCategory());
                    // A header is a Wall with a null link that carries the category and the number
                    // of the wall it precedes.
                    Wall newWall = new Wall();
                    newWall.setCategory(wall.getCategory());
                    newWall.setLink(null);
                    newWall.setNumber(wall.getNumber());
                    res.add(newWall);
                }
            }
            res.add(wall);
        }
        walls.clear();
        walls.addAll(res);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_try) {
            // Without a network connection the button does nothing. Clicks on mRetryView also
            // arrive here but match no branch.
            if (NetworkUtils.getInstance(getApplicationContext()).isNetworkConnected()) {
                getData();
            }
        }
    }

    @Override
    public void onItemClick(int index) {
        Intent intent = new Intent(this, PagerActivity.class);
        // DataHolder receives the full list, headers included, and index is a position in that
        // same list, so the extra wall matches what the pager sees.
        DataHolder.setData(mWalls);
        intent.putExtra("extra_wall", this.mWalls.get(index));
        intent.putExtra("extra_category_title", getTitle());
        intent.putExtra("extra_category", mCategory);
        intent.putExtra("extra_type", getType());
        startActivityForResult(intent, 0);
    }

    public boolean isShowTryAgain() {
        return true;
    }

    /**
     * Type 1 is passed both to the adapter and to PagerActivity.
     */
    public int getType() {
        return 1;
    }

    @Override
    public boolean isHomeAsUp() {
        return true;
    }

    @Override
    public int getContentView() {
        return R.layout.activity_detail;
    }

    @Override
    public boolean isHasActionbar() {
        return true;
    }

    @Override
    public void onRefresh() {
        getData();
    }

}
