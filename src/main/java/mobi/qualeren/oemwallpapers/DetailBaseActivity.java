/*
 * Builds a tabbed ViewPager in which each tab is a DetailFragment made from the title and source
 * at the same index. onCreate reads getTabSource and getTabTitles before initView, because the
 * adapter's getFragmentDetail indexes mTabTitles and mTabSource. Subclasses change the tabs by
 * overriding those two methods and getFragmentDetail. Two static SparseIntArrays map size indices
 * to view ids and back.
 */
package mobi.qualeren.oemwallpapers;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.graphics.Typeface;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import mobi.qualeren.oemwallpapers.api.Px500Api;
import mobi.qualeren.oemwallpapers.view.PagerSlidingTabStrip;
import mobi.qualeren.oemwallpapers.widget.RobotoTextView;

public class DetailBaseActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener {
	public ViewPager mViewPager;
	public PagerSlidingTabStrip mTabStrip;
	public List<String> mTabSource;
	public String[] mTabTitles;

	@Override
	public String getTvTitle() {
		return getString(R.string.tab_name_preview);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mTabSource = getTabSource();
		mTabTitles = getTabTitles();
		initView();
	}

	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.viewPagerDetail);
		// Keeps up to three pages on each side alive, so with four tabs every loaded fragment
		// stays alive.
		mViewPager.setOffscreenPageLimit(3);
		mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.pagerTabStripDetail);
		mTabStrip.setOnPageChangeListener(this);
		Resources resource = getResources();
		mTabStrip.setTextSize(resource
				.getDimensionPixelSize(R.dimen.mgn_text_11));
		mTabStrip.setIndicatorColor(resource.getColor(R.color.gmd_orange));
		mTabStrip.setTextColor(resource.getColor(R.color.white));
		mTabStrip.setTypeface(RobotoTextView.getTypeface(this, "normal"), Typeface.NORMAL);
		mTabStrip.setDeactivateTextColor(resource.getColor(R.color.white_7));
		mTabStrip.setTabSwitch(true);

		// With one tab or none, the strip is hidden but the pager still shows the single page.
		if (mTabTitles.length <= 1) {
			mTabStrip.setVisibility(View.GONE);
		}
		FragmentAdapter fragmentAdapter = new FragmentAdapter(
				getSupportFragmentManager());
		mViewPager.setAdapter(fragmentAdapter);
		mTabStrip.setViewPager(mViewPager);
	}

	@Override
	public int getContentView() {
		return R.layout.activity_detail_base;
	}

	public String[] getTabTitles() {
		return getResources().getStringArray(
				R.array.array_tab_detail_wallpaper_title);
	}

	@Override
	public boolean isHasActionbar() {
		return true;
	}

	@Override
	public boolean isHomeAsUp() {
		return true;
	}

	private class FragmentAdapter extends FragmentPagerAdapter {

		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return getFragmentDetail(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Title and count call getTabTitles again rather than using mTabTitles, so they follow
			// the override. getFragmentDetail still needs mTabSource to have at least as many
			// entries as there are titles.
			return getTabTitles()[position];
		}

		@Override
		public int getCount() {
			return getTabTitles().length;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	public List<String> getTabSource() {
		List<String> tabSource = new ArrayList<String>();
		// Four sources, in tab order: popular, editor, high rate and week. Each URL template is
		// filled with the same three arguments: 20, 21 and 1080.
		tabSource
				.add(String.format(Px500Api.URL_POPULAR, 20, 21, 1080));
		tabSource
				.add(String.format(Px500Api.URL_EDITOR, 20, 21, 1080));
		tabSource.add(String.format(Px500Api.URL_HIGHT_RATE, 20, 21,
				1080));
		tabSource.add(String.format(Px500Api.URL_WEEK, 20, 21, 1080));
		return tabSource;
	}

	public Fragment getFragmentDetail(int position) {
		return DetailFragment.getInstance(position,
				mTabTitles[position], mTabSource.get(position));
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
	public static SparseIntArray sSize = new SparseIntArray();
	public static SparseIntArray sSizeId = new SparseIntArray();
	@Override
	public void onPageSelected(int position) {
	}

	// maps size index to view id, and view id back to size index
	static {
		sSize.put(0, R.id.size_0);
		sSize.put(1, R.id.size_1);
		sSize.put(2, R.id.size_2);
		sSize.put(3, R.id.size_3);
		// Inverts sSize, so that sSizeId.get(R.id.size_2) returns 2.
		for (int i = 0; i < sSize.size(); i++) {
			sSizeId.put(sSize.valueAt(i), sSize.keyAt(i));
		}

	}

}
