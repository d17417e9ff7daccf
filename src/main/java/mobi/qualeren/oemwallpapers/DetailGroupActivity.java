/*
 * Shows the walls of the category passed in extra_category as one untitled tab, whose source is
 * that category's Flickr group URL, and lets the user pin or unpin it from the toolbar. mCategory
 * is set only in getTabSource, and onCreate, the menu and the pin actions read it afterwards, so
 * that call must come first. Pin state comes from DbHelper: the menu offers item 100 when the
 * category is unpinned and 101 when it is pinned, except for categories 111, 113 and 114.
 */
package mobi.qualeren.oemwallpapers;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import mobi.qualeren.oemwallpapers.api.FlickrApi;
import mobi.qualeren.oemwallpapers.db.DbHelper;
import mobi.qualeren.oemwallpapers.model.Category;
import mobi.qualeren.oemwallpapers.utils.WallzUtils;

public class DetailGroupActivity extends SearchResultActivity {

    public Category mCategory;

    @Override
    public String[] getTabTitles() {
        return new String[]{""};
    }

    @Override
    public List<String> getTabSource() {
        List<String> sources = new ArrayList<>();
        Bundle bundle = getIntent().getExtras();
        // Also stores mCategory for the other methods; a missing category or an empty Flickr id
        // yields an empty source list.
        mCategory = bundle.getParcelable("extra_category");
        if (mCategory != null) {
            if (!TextUtils.isEmpty(mCategory.getFlickrId())) {
                WallzUtils.updateSeen(mCategory.getFlickrId());
                sources.add(FlickrApi.URL_GROUP_ID_WITH_PAGE + mCategory.getFlickrId());
            }
        }
        return sources;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mCategory must already be set here; the toolbar shows its name.
        mToolbar.setTitle(mCategory.getName());
    }

    @Override
    public int getPinType() {
        // Category 104 pins with type 3 and all others with type 2; doPin stores this type.
        if (mCategory.getId() == 104) {
            return 3;
        } else
            return 2;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // For categories 111, 113 and 114 the menu is left as it is.
        if (mCategory.getId() != 111
                && mCategory.getId() != 113
                && mCategory.getId() != 114) {
            // Cleared first so each invalidate shows a single pin item: id 101 with a done icon
            // when the stored state is 1, otherwise id 100.
            menu.clear();
            int state = DbHelper.getInstance().getStatePin(mCategory.getFlickrId());
            if (state == 1) {
                menu.add(Menu.NONE, 101, 1, getString(R.string.pin)).setIcon(R.drawable.ic_done_white_36dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            } else {
                menu.add(Menu.NONE, 100, 0, getString(R.string.pin)).setIcon(R.drawable.ic_action_pin).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }
        return true;
    }

    @Override
    public void unPin() {
        // Unpinning waits for confirmation; only the positive button removes the category from
        // WallzUtils, disables the pin and rebuilds the menu.
        new MaterialDialog.Builder(this)
                .content(getString(R.string.content_unpin_dialog))
                .positiveText(getString(R.string.confirm))
                .negativeText(getString(R.string.cancel))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        WallzUtils.getInstance(getApplicationContext()).removeCategory(mCategory.getFlickrId(), false);
                        DbHelper.getInstance().disablePin(mCategory.getFlickrId());
                        supportInvalidateOptionsMenu();
                    }
                })
                .show();
    }

    @Override
    public void doPin() {
        // Stores the pin, puts the category at the front of the community list, then rebuilds the
        // menu so the pinned item appears.
        DbHelper.getInstance().insertPin(mCategory.getFlickrId(), mCategory.getName(), getPinType());
        WallzUtils.getInstance(getApplicationContext()).getCommunitiesCategory(true, null).add(0, mCategory);
        supportInvalidateOptionsMenu();
    }

    @Override
    public String getTvTitle() {
        return "";
    }
}
