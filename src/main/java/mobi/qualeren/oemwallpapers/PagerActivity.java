/*
 * Pages full-screen through a list of walls handed over by DataHolder, starting at the wall passed
 * in the intent, with the menu and delete behaviour chosen by the type extra. initView copies the
 * walls that have a non-empty link into mWalls, finds the start position and binds a
 * FragmentAdapter that builds one PagerFragment per wall. When paging is enabled and the user
 * reaches the last page, GetWalls fetches the next page on a worker thread and appends each
 * source's results as they arrive. finish returns the current wall and page as the result and
 * stores a copy of the list in DataHolder.
 */
package mobi.qualeren.oemwallpapers;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.util.ArrayList;

import mobi.qualeren.oemwallpapers.api.FlickrApi;
import mobi.qualeren.oemwallpapers.api.PixabayApi;
import mobi.qualeren.oemwallpapers.api.Px500Api;
import mobi.qualeren.oemwallpapers.api.UnSplashApi;
import mobi.qualeren.oemwallpapers.db.DbHelper;
import mobi.qualeren.oemwallpapers.model.Category;
import mobi.qualeren.oemwallpapers.model.DataHolder;
import mobi.qualeren.oemwallpapers.model.Wall;
import mobi.qualeren.oemwallpapers.utils.Utils;
import mobi.qualeren.oemwallpapers.utils.WallzUtils;
import mobi.qualeren.oemwallpapers.view.HackyViewPager;

public class PagerActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private HackyViewPager mViewPager;
    private Category mCategory;
    public int mType;
    private String mCategoryTitle;
    public ActionBar mActionbar;
    private FragmentAdapter mFragmentAdapter;
    private ArrayList<Wall> mWalls = new ArrayList<Wall>();
    /**
     * The page number put into the source links. It comes from the intent, defaults to 1, and is
     * increased before each extra load.
     */
    public int mCurrentPage = 1;
    public String mSource;
    private GetWalls mGetWalls;
    /**
     * Set from "extra_load_more"; when false, reaching the last page never triggers a load.
     */
    private boolean mIsLoadMore;
    /**
     * Set in onPreExecute and cleared in onPostExecute, so onPageSelected starts no second load
     * while one is running.
     */
    private boolean mIsLoading = false;
    /**
     * Set once a load returns no walls, which stops any further paging.
     */
    public boolean mIsFinishLoad = false;
    /**
     * Used only when mSource is empty.
     */
    public String[] mSources;
    private FrameLayout mAdViewLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionbar = getSupportActionBar();
        initView();
        initAdView();
    }

    private void initView() {
        Intent data = getIntent();
        mCategory = data.getExtras().getParcelable("extra_category");
        Wall wall = data.getExtras().getParcelable("extra_wall");
        mType = data.getExtras().getInt("extra_type");
        mCurrentPage = data.getExtras().getInt("extra_current_page", 1);
        mIsLoadMore = data.getExtras().getBoolean("extra_load_more");
        mSource = data.getExtras().getString("extra_source");
        mSources = data.getExtras().getStringArray("extra_sources");

        int pos = 0;
        ArrayList<Wall> walls = DataHolder.getData();
        if (walls == null || walls.size() == 0) {
            // With no data the activity closes at once. finish then skips setting a result because
            // mWalls is still empty.
            finish();
            return;
        }
        // Walls without a link are dropped, so pager positions index mWalls, not the DataHolder
        // list. For example, with [A without a link, B, C] and C passed in, mWalls is [B, C] and
        // pos is 1. If no link matches, pos stays 0.
        for (Wall w : walls) {
            if (!TextUtils.isEmpty(w.getLink())) {
                mWalls.add(w);
                if (w.getLink().equals(wall.getLink())) {
                    pos = mWalls.indexOf(w);
                }
            }

        }
        // Only type 1 takes its title from the wall's category, and onPageSelected updates it per
        // page. For other types the title stays null and the action bar title is left unchanged.
        if (mType == 1) {
            mCategoryTitle = mWalls.get(pos).getCategory();
        }
        if (!TextUtils.isEmpty(mCategoryTitle)) {
            mActionbar.setTitle(formatFontTitle(mCategoryTitle));
        }
        mAdViewLayout = (FrameLayout) findViewById(R.id.ad_view_layout);
        mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
        // Keeps two pages on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(2);
        mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mFragmentAdapter);
        mViewPager.setCurrentItem(pos);
        mViewPager.addOnPageChangeListener(this);
    }

    public void initAdView() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Types 1 and 4 get the share menu, 5 the delete menu, 2 the manager menu and 3 the album
        // menu. Any other type adds no menu of its own.
        if (mType == 1 || mType == 4) {
            getMenuInflater().inflate(R.menu.pager_menu_share, menu);
        } else {
            if (mType == 5) {
                getMenuInflater().inflate(R.menu.pager_menu_delete, menu);
            } else if (mType == 2) {
                getMenuInflater().inflate(R.menu.pager_menu_manager, menu);
            } else if (mType == 3) {
                getMenuInflater().inflate(R.menu.pager_menu_my_album, menu);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_mnu_delete:
                delete();
                break;
            case R.id.action_mnu_share:

                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * After confirmation, the current wall is removed from mWalls and the pager refreshed at once
     * on the UI thread. Then a background thread deletes the local file for type 2 or the history
     * row for type 5. The wall and its link are captured before removal so the thread still has
     * them.
     */
    private void delete() {
        new MaterialDialog.Builder(this)
                .content(R.string.msg_confirm_delete)
                .positiveText(getString(R.string.text_re_delete))
                .negativeText(getString(R.string.text_cancel))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                        final Wall wall = mWalls.get(mViewPager.getCurrentItem());
                        final String pathWall = wall.getLink();
                        mWalls.remove(wall);
                        mFragmentAdapter.notifyDataSetChanged();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (mType == 2) {
                                    if (!TextUtils.isEmpty(pathWall))
                                        new File(Utils.formatLocalLink(pathWall)).delete();
                                } else if (mType == 5) {
                                    DbHelper.getInstance().deleteHistory(wall);
                                }
                            }
                        }).start();

                    }
                })
                .show();
    }

    @Override
    public int getStatusBarColor() {
        return android.R.color.transparent;
    }

    @Override
    public int getContentView() {
        return R.layout.activity_pager;
    }

    @Override
    public boolean isHomeAsUp() {
        return true;
    }

    @Override
    public boolean isHasActionbar() {
        return true;
    }

    @Override
    public boolean isPullBack() {
        return true;
    }

    @Override
    public boolean isMarginStatusBar() {
        return true;
    }

    @Override
    public int getActionbarColor() {
        return android.R.color.transparent;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Reads from mWalls, so positions refer to the filtered list built in initView.
        Wall wall = mWalls.get(position);
        if (mType == 1) {
            mActionbar.setTitle(formatFontTitle(wall.getCategory()));
        }
        // Load the next page once the last wall is reached
        if (mIsLoadMore && !mIsFinishLoad) {
            if (position == mFragmentAdapter.getCount() - 1 && !mIsLoading) {
                mCurrentPage++;
                getWalls();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private class FragmentAdapter extends FragmentStatePagerAdapter {

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return PagerFragment.getInstance(mCategory, mWalls.get(position), mType);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            // Returns 0 for a null or empty list, otherwise its size.
            return (mWalls == null || mWalls.size() == 0) ? 0 : mWalls.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes every notifyDataSetChanged rebuild the pages. Without
            // it, removed or appended walls could leave stale fragments at shifted positions.
            return POSITION_NONE;
        }
    }

    /**
     * Each onUpdate call publishes one source's results, so pages appear source by source rather
     * than only at the end.
     */
    private class GetWalls extends AsyncTask<Void, ArrayList<Wall>, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mIsLoading = true;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            doLoadWalls(new WallzUtils.OnGetWallWithWalls() {
                @Override
                public void onUpdate(int sourceIndex, ArrayList<Wall> walls) {
                    GetWalls.this.publishProgress(walls);
                }
            });
            return null;
        }

        @Override
        protected void onProgressUpdate(ArrayList<Wall>... values) {
            super.onProgressUpdate(values);
            // Runs on the UI thread, so mWalls only grows there. Results are appended only while
            // paging is enabled, and empty lists are ignored.
            if (mIsLoadMore && values != null && values.length > 0 && mFragmentAdapter != null) {
                ArrayList<Wall> walls = values[0];
                if (walls != null && walls.size() > 0) {
                    mWalls.addAll(walls);
                    mFragmentAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mIsLoading = false;
            // Refreshes once more even if no source returned walls.
            mFragmentAdapter.notifyDataSetChanged();
        }
    }

    public void getWalls() {
        // execute uses the default serial executor, unlike the thread-pool executor in
        // OEMFragment.
        mGetWalls = new GetWalls();
        mGetWalls.execute();
    }

    /**
     * Runs on the GetWalls worker thread. Each source pattern is passed to String.format with the
     * page number, so a pattern containing %s and mCurrentPage 3 gives a link with 3 in its place.
     * The provider API is chosen by a substring of the link. With a single source, a link matching
     * no provider gives an empty list and ends paging.
     */
    public void doLoadWalls(WallzUtils.OnGetWallWithWalls onGetWallWithWalls) {
        if (!TextUtils.isEmpty(mSource)) {
            String sourceLink = String.format(mSource, String.valueOf(mCurrentPage));
            ArrayList<Wall> walls = new ArrayList<Wall>();
            if (sourceLink.indexOf("500px") != -1) {
                walls.addAll(Px500Api.getInstance(this).getWalls(sourceLink));
            } else if (sourceLink.indexOf("flickr") != -1) {
                walls.addAll(FlickrApi.getInstance(this).getWalls(sourceLink));
            } else if (sourceLink.indexOf("pixabay") != -1) {
                walls.addAll(PixabayApi.getInstance(this).getWalls(sourceLink));
            } else if (sourceLink.indexOf("unsplash") != -1) {
                walls.addAll(UnSplashApi.getInstance(this).getWalls(sourceLink));
            }
            if (walls.size() <= 0) {
                mIsFinishLoad = true;
            }
            onGetWallWithWalls.onUpdate(0, walls);
        } else if (mSources != null && mSources.length > 0) {
            boolean isEmpty = true;
            for (int i = 0; i < mSources.length; i++) {
                // This branch checks only the 500px, flickr and pixabay substrings, and it reports
                // every source with its index, even one that returned no walls.
                String sourceLink = String.format(mSources[i], String.valueOf(mCurrentPage));
                ArrayList<Wall> walls = new ArrayList<Wall>();
                if (sourceLink.indexOf("500px") != -1) {
                    walls.addAll(Px500Api.getInstance(this).getWalls(sourceLink));
                } else if (sourceLink.indexOf("flickr") != -1) {
                    walls.addAll(FlickrApi.getInstance(this).getWalls(sourceLink));
                } else if (sourceLink.indexOf("pixabay") != -1) {
                    walls.addAll(PixabayApi.getInstance(this).getWalls(sourceLink));
                }
                // Paging ends when every source is empty.
                if (walls.size() > 0) {
                    isEmpty = false;
                }
                onGetWallWithWalls.onUpdate(i, walls);
            }
            if (isEmpty) {
                mIsFinishLoad = true;
            }
        }
    }

    @Override
    public void finish() {
        try {
            if (mWalls.size() > 0) {
                // The shallow clone gives DataHolder a list separate from mWalls, including any
                // walls that paging added. The result also returns the wall now shown and the page
                // reached.
                ArrayList<Wall> clone = (ArrayList<Wall>) mWalls.clone();
                Intent data = new Intent();
                data.putExtra("extra_wall", clone.get(mViewPager.getCurrentItem()));
                data.putExtra("extra_current_page", mCurrentPage);
                setResult(RESULT_OK, data);
                DataHolder.setData(clone);
            }
        } catch (Exception e) {
            // Any failure is logged so that super.finish still runs.
            e.printStackTrace();
        }
        super.finish();
    }
}
