/*
 * Shows a tag bar and a grid of OEM categories for searching, filling the hooks of OEMFragment.
 * getData starts a GetCategory task that loads categories off the main thread, then swaps them
 * into mCategories and the adapter between the onGetStart and onGetCompleted calls. Tapping a tag
 * opens SearchResultActivity for it, and scrolling the category list closes the soft keyboard.
 */
package mobi.qualeren.oemwallpapers;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;

import java.util.ArrayList;

import mobi.qualeren.oemwallpapers.model.Category;
import mobi.qualeren.oemwallpapers.utils.WallzUtils;

public class SearchFragment extends OEMFragment {
	private GetCategory mGetCategory;

	private ArrayList<Category> mCategories = new ArrayList<Category>();

	/**
	 * Uses this week's tags from WallzUtils and falls back to the parent's tags when that list is
	 * null or has no items.
	 */
	public String[] getTags() {
		String[] tags = WallzUtils.getInstance(getContext()).getTagsWeek();
		if (tags == null || tags.length == 0) {
			return super.getTags();
		}
		return tags;
	}

	/**
	 * A null or empty tag restores the full weekly tag list; any other value replaces the bar with
	 * just that one tag.
	 */
	public void updateTag(String tag) {
		if (TextUtils.isEmpty(tag) || tag.length() == 0) {
			mTagGroup.setTags(getTags());
		} else {
			mTagGroup.setTags(tag);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mListCategory.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Runs on every scroll state change, so starting a scroll dismisses any keyboard
				// left open.
				hideKeyboard(view);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	private void hideKeyboard(View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	@Override
	public int getType() {
		return 2;
	}

	@Override
	public boolean isHasTag() {
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public ArrayList<Category> getCategorys() {
		return this.mCategories;
	}

	@Override
	public int getCloumnNumber() {
		return getResources().getInteger(R.integer.cloumn_xs);
	}

	@Override
	public void getData() {
		getCategory();
	}

	private void getCategory() {
		// Cancelling the running task first stops an older, slower load from delivering its list
		// after a newer one, because a cancelled AsyncTask skips onPostExecute.
		if (this.mGetCategory != null) {
			this.mGetCategory.cancel(true);
		}
		this.mGetCategory = new GetCategory();
		this.mGetCategory.execute();
	}

	@Override
	public void onTagClick(String tag) {
		SearchResultActivity.start(this, tag);
	}

	private class GetCategory extends AsyncTask<Void, Void, Void> {
		ArrayList<Category> categorys = new ArrayList<Category>();

		protected void onPreExecute() {
			super.onPreExecute();
			onGetStart();
		}

		protected Void doInBackground(Void... params) {
			ArrayList<Category> oemCategorys = WallzUtils.getInstance(getActivity())
					.getOEMCategory(false);
			if (oemCategorys != null && oemCategorys.size() > 0) {
				this.categorys.addAll(oemCategorys);
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// An empty or failed load leaves the categories already shown in place, while
			// onGetCompleted still runs so the loading state ends.
			if (this.categorys != null && this.categorys.size() > 0) {
				mCategories.clear();
				mCategories.addAll(this.categorys);
				mCategoryAdapter.updateCategory(mCategories);
			}
			onGetCompleted();
		}
	}

	@Override
	public int getPaddingTop() {
		return 0;
	}
}
