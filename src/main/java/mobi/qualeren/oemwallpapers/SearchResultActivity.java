/*
 * Shows search results for the text passed under "extra_tag" as tabs, one per search link.
 * getTabSource reads the text, builds the links and sets mSearchContent and mIsTag, so it must run
 * before getTabTitles, which uses both. getFragmentDetail then maps each link to a photo or group
 * results fragment. The first tab also has a pin action that records the search in DbHelper and
 * adds or removes it as a category through WallzUtils, showing a one-time tip before its first
 * use.
 */
package mobi.qualeren.oemwallpapers;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import mobi.qualeren.oemwallpapers.api.FlickrApi;
import mobi.qualeren.oemwallpapers.db.DbHelper;
import mobi.qualeren.oemwallpapers.model.Category;
import mobi.qualeren.oemwallpapers.utils.Pref;
import mobi.qualeren.oemwallpapers.utils.Utils;
import mobi.qualeren.oemwallpapers.utils.WallzUtils;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

public class SearchResultActivity extends DetailBaseActivity {
	private String mSearchContent;
	private boolean mIsTag = false;

	/**
	 * Both starters use the same extra and request code 1000; this one returns the result to the
	 * activity and the other to the fragment.
	 */
	public static void start(Activity activity, String searchContent) {
		Intent intent = new Intent(activity, SearchResultActivity.class);
		intent.putExtra("extra_tag", searchContent);
		activity.startActivityForResult(intent, 1000);
	}

	public static void start(OEMFragment fragment, String searchContent) {
		Intent intent = new Intent(fragment.getActivity(),
				SearchResultActivity.class);
		intent.putExtra("extra_tag", searchContent);
		fragment.startActivityForResult(intent, 1000);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mIsTag becomes true only in getTabSource, for text containing '#', and then the toolbar
		// shows that text as its title.
		if (mIsTag) {
			mToolbar.setTitle(mSearchContent);
		}
	}

	@Override
	public String[] getTabTitles() {
		if (mIsTag)
			return new String[] { "" };
		String[] array = getResources().getStringArray(R.array.tabs);
		// Titles line up with the links from getTabSource. With a space, as in "blue sky", the
		// first array title is dropped and the new first becomes the text, giving ["blue sky",
		// tabs[2], ...] for the text and group searches. A single word such as "sky" gives
		// ["#sky", "sky", tabs[2], ...] for the tag, text and group searches.
		if (mSearchContent.indexOf(" ") != -1) {
			String[] newTabs = new String[array.length - 1];
			for (int i = 1; i < array.length; i++) {
				newTabs[i - 1] = array[i];
			}
			newTabs[0] = mSearchContent;
			return newTabs;
		} else {
			array[0] = "#" + mSearchContent;
			array[1] = mSearchContent;
			return array;
		}
	}

	@Override
	public List<String> getTabSource() {
		mSearchContent = getIntent().getExtras().getString("extra_tag");
		WallzUtils.updateSeen(mSearchContent);
		List<String> tabSource = new ArrayList<>();
		if (!TextUtils.isEmpty(mSearchContent)) {
			// Text containing "%s" gets no tabs, because SearchResultFragment runs each link
			// through String.format with the page number and the text would take that placeholder.
			if (mSearchContent.indexOf("%s") != -1) {
				return tabSource;
			} else if (mSearchContent.indexOf("#") != -1) {
				// Every '#' is removed, so "#sea" searches the tag "sea".
				mIsTag = true;
				String tag = mSearchContent.replace("#", "");
				tabSource.add(FlickrApi.URL_SEARCH_BY_TAG_WITH_PAGE + tag);
			} else if (!TextUtils.isEmpty(mSearchContent)) {
				// Only a single word is also searched as a tag; a phrase with spaces gets just the
				// text and group searches.
				if (mSearchContent.indexOf(" ") == -1) {
					tabSource
							.add(FlickrApi.URL_SEARCH_BY_TAG_WITH_PAGE + mSearchContent);
				}
				tabSource
						.add(FlickrApi.URL_SEARCH_BY_TEXT_WITH_PAGE + mSearchContent);
				String linkSearchTags = String.format(FlickrApi.URL_GROUP_SEARCH,
						mSearchContent);
				tabSource.add(Utils.formatLink(linkSearchTags));
			}
		} else {
			// With no search text there is nothing to show, so the activity closes and the empty
			// list yields a single blank Fragment.
			finish();
		}
		return tabSource;
	}

	@Override
	public Fragment getFragmentDetail(int position) {
		if (mTabSource.size() == 0)
			return new Fragment();
		// Photo searches show photo results. The group search (the last tab of a word search)
		// shows group results, titled from mTabTitles.
		if (mTabSource.get(position).indexOf("flickr.groups.search") == -1) {
			return SearchResultFragment.getInstance(position, "",
					mTabSource.get(position));
		} else {
			return PeopleGroupsFragment
					.getInstance(position, mTabTitles[position],
							mTabSource.get(position), mSearchContent);
		}
	}

	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
		supportInvalidateOptionsMenu();
	}

	public int getPinType() {
		return 0;
	}

	@Override
	public String getTvTitle() {
		return "";
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		// The pin action appears only on the first tab, and onPageSelected rebuilds the menu as
		// the user pages. A DbHelper state of 1 means the text is pinned and shows item 101 to
		// unpin; otherwise item 100 pins it.
		if (mViewPager.getCurrentItem() == 0) {
			if (DbHelper.getInstance().getStatePin(mSearchContent) == 1) {
				menu.add(Menu.NONE, 101, 1, getString(R.string.pin_it)).setIcon(R.drawable.icon_pined)
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			} else {
				menu.add(Menu.NONE, 100, 0, getString(R.string.pin_it)).setIcon(R.drawable.icon_pin)
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		View target;
		switch (item.getItemId()) {
			case 101:
				// The first tap on either item only shows the pin tip, anchored on the view found
				// by the item id, and stores the flag; after that, taps act.
				if (!Pref.getInstance().getBool("key_show_tips_pin", false)) {
					Pref.getInstance().setBool("key_show_tips_pin", true);
					target = findViewById(101);
					new MaterialShowcaseView.Builder(this).setTarget(target)
							.setDismissText(getString(R.string.ok))
							.setDismissTextColor(getResources().getColor(R.color.white))
							.setContentText(getString(R.string.tips_pin))
							.setMaskColour(getResources().getColor(R.color.colorShow))
							.setDelay(500).show();
				} else {
					unPin();
				}
				break;
			case 100:
				if (!Pref.getInstance().getBool("key_show_tips_pin", false)) {
					Pref.getInstance().setBool("key_show_tips_pin", true);
					target = findViewById(100);
					new MaterialShowcaseView.Builder(this).setTarget(target)
							.setDismissText(getString(R.string.ok))
							.setDismissTextColor(getResources().getColor(R.color.white))
							.setContentText(getString(R.string.tips_pin))
							.setMaskColour(getResources().getColor(R.color.colorShow))
							.setDelay(500).show();
				} else {
					doPin();
				}
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	public void unPin() {
		new MaterialDialog.Builder(this).content(getString(R.string.unpinContent))
				.positiveText(getString(R.string.yes))
				.negativeText(getString(R.string.cancel))
				.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						dialog.dismiss();
					}
				})
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						dialog.dismiss();
						// Removes the category and clears the pin state, after which the rebuilt
						// menu shows the pin item again.
						WallzUtils.getInstance(getApplicationContext()).removeCategory(mSearchContent, true);
						DbHelper.getInstance().disablePin(mSearchContent);
						supportInvalidateOptionsMenu();
					}
				}).show();
	}

	public void doPin() {
		new DoPin().execute();
	}

	private class DoPin extends AsyncTask<Void, Void, Void> {
		private Category mCategory;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(null);
		}

		@Override
		protected Void doInBackground(Void... voids) {
			DbHelper.getInstance().insertPin(mSearchContent, "", getPinType());
			mCategory = FlickrApi.getInstance(getApplicationContext()).getCategoryTags(mSearchContent);
			if (mCategory != null) {
				mCategory.setId(103);
				mCategory.setName(mSearchContent);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			hideProgressDialog();
			if (mCategory != null) {
				WallzUtils.getInstance(getApplicationContext()).getCommunitiesCategory(true, null).add(0, mCategory);
			}
			supportInvalidateOptionsMenu();
		}
	}
}
