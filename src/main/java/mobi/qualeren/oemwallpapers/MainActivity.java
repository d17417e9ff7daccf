/*
 * Runs the main screen: a navigation drawer whose header previews the current wallpaper, a
 * single-page pager holding OEMFragment, and toolbar search. The drawer header image comes from
 * loadHeaderDrawer, which picks its source according to whether Muzei or the app's live wallpaper
 * service is running and then hands a bitmap to setBackgroundHeader. Tapping the header's next
 * button swaps it for a spinner and requests a new wallpaper; the broadcast receiver registered in
 * onCreate swaps them back and refreshes the header when a result broadcast arrives. Billing
 * connects in onResume and is released in onPause. Two requests report back through
 * onActivityResult under fixed request codes: the premium purchase and the live wallpaper picker.
 * The search transition also uses a request code there to restore the menu icon.
 */
package mobi.qualeren.oemwallpapers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlarmManager;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.apps.muzei.WallzWallpaperService;
import com.google.android.apps.muzei.api.MuzeiContract;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import mobi.qualeren.oemwallpapers.adapter.SlideMenuAdapter;
import mobi.qualeren.oemwallpapers.model.SlideMenu;
import mobi.qualeren.oemwallpapers.muzei.OEMMuzei;
import mobi.qualeren.oemwallpapers.utils.AdUtils;
import mobi.qualeren.oemwallpapers.utils.BillingHelper;
import mobi.qualeren.oemwallpapers.utils.Blur;
import mobi.qualeren.oemwallpapers.utils.MyAlarmManager;
import mobi.qualeren.oemwallpapers.utils.Pref;
import mobi.qualeren.oemwallpapers.utils.Utils;
import mobi.qualeren.oemwallpapers.utils.WallzUtils;
import mobi.meldalio.utils.PermissionUtils;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/**
 * Also listens for pager changes and header button clicks; the three pager callbacks are left
 * empty.
 */
public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * FLAG_ACTIVITY_CLEAR_TOP makes an existing MainActivity in the task come to the front, and
     * the activities above it are finished, instead of a second instance being stacked.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Public, so other classes can reach the drawer and its toggle; both are assigned in
     * setupDrawerToggle during onCreate and are null before that.
     */
    public DrawerLayout mDrawerLayout;

    public ActionBarDrawerToggle mDrawerToggle;

    /**
     * Created in onCreate, connected in onResume and released in onPause, so purchase calls only
     * work while the activity is in the foreground.
     */
    private BillingHelper mBillingHelper;

    private ViewPager mViewPager;

    private FragmentAdapter mFragmentAdapter;

    private ListView mListSlideMenu;

    private SlideMenuAdapter mSlideMenuAdapter;

    /**
     * Shared with mSlideMenuAdapter, which is built over this same list; any add or remove here
     * must be followed by notifyDataSetChanged for the drawer to reflect it.
     */
    private ArrayList<SlideMenu> mSlideMenus;

    private ImageView mIvHeaderDrawer;

    private ImageView mIvNext;

    private AVLoadingIndicatorView mAVLoading;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it keeps receiving while the
     * activity is stopped and touches the header views only after initView has created them.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The not-enabled case offers to launch the Muzei app; any failure while launching it
            // is swallowed, so the dialog just closes.
            if ("action_not_enable".equals(intent.getAction())) {
                new MaterialDialog.Builder(MainActivity.this).content(getString(R.string.muzei_not_enable)).positiveText(R.string.muzei_settings_link).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        try {
                            dialog.dismiss();
                            Intent intent = getPackageManager().getLaunchIntentForPackage("net.nurik.roman.muzei");
                            startActivity(intent);
                        } catch (Exception e) {
                        }
                    }
                }).show();
                // Every branch ends by showing the next button and hiding the spinner, undoing
                // what onClick did when the user requested a new wallpaper.
                mIvNext.setVisibility(View.VISIBLE);
                mAVLoading.setVisibility(View.GONE);
            } else if ("action_change_wallpaper_failed".equals(intent.getAction())) {
                mAVLoading.setVisibility(View.GONE);
                mIvNext.setVisibility(View.VISIBLE);
            } else {
                // Artwork-changed, change-success and system wallpaper-changed broadcasts all fall
                // here and reload the header image from the new wallpaper.
                loadHeaderDrawer();
                mAVLoading.setVisibility(View.GONE);
                mIvNext.setVisibility(View.VISIBLE);
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The alarm is restarted on each launch while auto change is enabled, so the scheduled
        // wallpaper change runs again after a fresh start.
        if (SettingsFragment.isAutoChange(getApplicationContext())) {
            MyAlarmManager.getIntance(getApplicationContext()).startAlarm();
        }
        getSupportActionBar().setTitle(R.string.app_name);
        mBillingHelper = new BillingHelper(this);
        initView();
        // initView runs before register so the receiver never fires before mIvNext and mAVLoading
        // exist.
        mViewPager.setCurrentItem(0);
        register();
        // A new plain thread runs the tag refresh on each onCreate, keeping that work off the main
        // thread; 102 is the permission request code, and its result is handled in
        // onRequestPermissionsResult.
        new Thread(sRunnable).start();
        PermissionUtils.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 102);
        initAds();

    }

    /**
     * Three of the actions are app-defined strings, one is Muzei's artwork-changed action and one
     * is the system wallpaper-changed broadcast; the receiver acts on each of them.
     */
    private void register() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_not_enable");
        intentFilter.addAction("com.google.android.apps.muzei.ACTION_ARTWORK_CHANGED");
        intentFilter.addAction("action_change_wallpaper_failed");
        intentFilter.addAction("action_change_wallpaper_success");
        intentFilter.addAction(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * unregisterReceiver throws IllegalArgumentException if the receiver is not registered, so the
     * call is wrapped in a try block to keep onDestroy from crashing.
     */
    private void unRegister() {
        try {
            unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * The pager hosts one page from FragmentAdapter; the offscreen limit of 1 is the platform
     * minimum.
     */
    private void initView() {
        setupDrawerToggle();
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.addOnPageChangeListener(this);
        mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mFragmentAdapter);

    }

    /**
     * Builds the drawer list as a header view followed by the menu entries from
     * getDrawerItemFeatures, then routes taps through the id-based switch below.
     */
    private void setupDrawerToggle() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.app_name, R.string.app_name);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mListSlideMenu = (ListView) findViewById(R.id.list_slidemenu);
        // Bottom padding equal to getNavigationBarHeight keeps the last entries from sitting under
        // the navigation bar.
        mListSlideMenu.setPadding(0, 0, 0, getNavigationBarHeight(this));
        View headerView = LayoutInflater.from(this).inflate(R.layout.muzei_header_drawer, mListSlideMenu, false);
        mIvHeaderDrawer = (ImageView) headerView.findViewById(R.id.header_drawer);
        mAVLoading = (AVLoadingIndicatorView) headerView.findViewById(R.id.avi);
        mIvNext = (ImageView) headerView.findViewById(R.id.iv_next);
        mIvNext.setOnClickListener(this);
        // The header is added before setAdapter, which older platform versions require for
        // ListView header views.
        mListSlideMenu.addHeaderView(headerView);
        mSlideMenus = getDrawerItemFeatures();
        mSlideMenuAdapter = new SlideMenuAdapter(this, mSlideMenus);
        mListSlideMenu.setAdapter(mSlideMenuAdapter);
        mListSlideMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the list has a header view at position 0
                int pos = position - 1;
                // A tap on the header gives pos -1 and is ignored; for example, tapping the first
                // menu row gives position 1, so pos is 0 and the switch reads
                // mSlideMenuAdapter.getItem(0).
                if (pos == -1) {
                    return;
                }
                // The case labels are the ids assigned in getDrawerItemFeatures; an entry whose id
                // matches no case, such as a divider, falls to the default branch and does
                // nothing.
                switch (mSlideMenuAdapter.getItem(pos).getId()) {


                    case 2131230863: // downloaded
                        DownloadActivity.start(MainActivity.this);
                        break;

                    case 2131230871: // history
                        HistoryActivity.start(MainActivity.this);
                        break;

                    case 2131230897: // settings
                        SettingsActivity.start(MainActivity.this);
                        break;

                    case 2131230857: // live wallpaper
                        // If the app's live wallpaper is already active, its settings open
                        // directly; otherwise a dialog asks the user to pick it first.
                        if (WallzWallpaperService.isRunning(getApplicationContext())) {
                            LiveWallpaperSettingsActivity.start(MainActivity.this);
                        } else {
                            new MaterialDialog.Builder(MainActivity.this).title(getString(R.string.pick_live_wallpaper))
                                    .content(getString(R.string.pick_live_wallpaper_message) + getString(R.string.pick_live_wallpaper_message_extend))
                                    .cancelable(false).negativeText(getString(R.string.cancel))
                                    .positiveText(getString(R.string.ok)).onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    // First asks the system to preview this app's wallpaper
                                    // service directly; if that request throws, it falls back to
                                    // the generic live wallpaper chooser. Both use request code
                                    // 12121, which onActivityResult handles.
                                    try {
                                        ComponentName componentName = new ComponentName(getPackageName(), WallzWallpaperService.class.getCanonicalName());
                                        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                                        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, componentName);
                                        startActivityForResult(intent, 12121);
                                    } catch (Exception e) {
                                        try {
                                            startActivityForResult(new Intent(
                                                    WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER).addFlags(
                                                    Intent.FLAG_ACTIVITY_NEW_TASK), 12121);
                                        } catch (ActivityNotFoundException ignored) {
                                        }
                                    }
                                }
                            }).show();

                        }
                        break;
                    case 2131230858: // blur
                        BlurWallpaperActivity.start(MainActivity.this);
                        break;


                    // The dialog offers three actions: buy, cancel, or restore (the neutral
                    // button).
                    case 2131230894: // open premium
                        new MaterialDialog.Builder(MainActivity.this).title(getString(R.string.turn_off_banner_ui))
                                .content(getString(R.string.message_remove_banner_ui)).positiveText(getString(R.string.remove_banner_ui))
                                .negativeText(getString(R.string.cancel)).negativeColor(getResources().getColor(android.R.color.white))
                                .neutralText(getString(R.string.restore_purchase)).neutralColor(getResources().getColor(android.R.color.white))
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        // Request code 101 sends the purchase result to
                                        // onActivityResult, which passes the data to
                                        // mBillingHelper.processPurchaseResult.
                                        mBillingHelper.buy("mobi.meldalio.wallz", MainActivity.this, 101);
                                    }
                                }).onNeutral(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // Restore: if a purchase is already recorded, the header is
                                // reloaded and the premium entry is removed from the top of the
                                // list when AdUtils reports pro; otherwise the market page of the
                                // pro package opens.
                                if (BillingHelper.isPurchased(getApplicationContext())) {
                                    try {
                                        loadHeaderDrawer();
                                        if (mListSlideMenu != null) {
                                            if (AdUtils.isPro(getApplicationContext())) {
                                                // The premium entry is only ever inserted at index
                                                // 0, so checking that index is enough to find it.
                                                if (mSlideMenus.get(0).getId() == 2131230894) {
                                                    mSlideMenus.remove(0);
                                                    mSlideMenuAdapter.notifyDataSetChanged();
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                } else {
                                    try {
                                        Uri uri = Uri
                                                .parse("market://details?id=mobi.meldalio.wallz.pro");
                                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                        startActivity(goToMarket);
                                    } catch (ActivityNotFoundException e) {

                                    }
                                }
                            }
                        }).show();
                        break;

                    // Shares a plain-text link to this app's store page, built from the package
                    // name.
                    case 102: // share
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(
                                Intent.EXTRA_TEXT,
                                "https://play.google.com/store/apps/details?id="
                                        + getPackageName());
                        sendIntent.setType("text/plain");
                        startActivity(sendIntent);
                        break;

                    // Opens a mail composer with the subject set to the app name plus the contact
                    // label; the chooser lets the user pick a mail app.
                    case 100: // contact
                        try {
                            Intent mailto = new Intent(
                                    Intent.ACTION_SENDTO,
                                    Uri.fromParts("mailto", "support@app.example", null));
                            mailto.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " - " + getString(R.string.contact));
                            startActivity(Intent
                                    .createChooser(mailto, getString(R.string.contact)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;

                    case 101: // about
                        Intent aboutIntent = new Intent(MainActivity.this, AboutActivity.class);
                        startActivity(aboutIntent);
                        break;
                    case 103: // more apps
                        startActivity(new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer")));
                        break;

                    default:
                        break;
                }

            }
        });

    }

    /**
     * Used for every Glide load in loadHeaderDrawer: a successful bitmap is blurred when the blur
     * setting is on, then shown in the header.
     */
    private RequestListener<Bitmap> mBitmapRequestListener = new RequestListener<Bitmap>() {

        @Override
        public boolean onResourceReady(Bitmap result, Object model,
                                       Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
            Bitmap bitmap = result;
            if (SettingsFragment.isBlur(getApplicationContext())) {
                bitmap = Blur.getBlurBitmap(getApplicationContext(),
                        result);
            }

            setBackgroundHeader(bitmap);
            // Returning false lets Glide continue its normal handling of the result after the
            // header has been set.
            return false;
        }

        @Override
        public boolean onLoadFailed(GlideException e, Object model,
                                    Target<Bitmap> target, boolean isFirstResource) {
            // A failed load leaves the header image as it was.
            return false;
        }
    };

    /**
     * Picks the header image source in this order: Muzei artwork when Muzei is running, then the
     * selected file of the app's live wallpaper, then the current wallpaper bitmap, then its link.
     * Any exception is swallowed, so the header may keep its previous image.
     */
    private void loadHeaderDrawer() {
        try {
            if (OEMMuzei.isMuzeiRunning(getApplicationContext())) {
                new LoadCurrentArtwork().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                int width = getResources().getDimensionPixelSize(R.dimen.muzei_width);
                int height = getResources().getDimensionPixelSize(R.dimen.muzei_height);
                Bitmap bitmap = null;
                // Read before the branch but used only when the live wallpaper service is running;
                // the else branch reuses the variable for the current wallpaper link.
                String path = WallzWallpaperService.getPathSelected();

                if (WallzWallpaperService.isRunning(getApplicationContext())) {

                    // The bundled asset is used whenever the live wallpaper has no selected path;
                    // otherwise the selected local file is loaded through a file URI.
                    String full_url = "file:///android_asset/base.jpg";

                    if (!TextUtils.isEmpty(path)) {
                        full_url = "file://" + path;
                    }

                    // Skipping the memory cache, disabling the disk cache and using a time-based
                    // signature make each call decode the file again, so the header follows the
                    // latest wallpaper even when its path is unchanged. override scales the result
                    // to the header dimensions.
                    RequestOptions options = new RequestOptions().skipMemoryCache(true)
                            .signature(new ObjectKey(System.currentTimeMillis())).diskCacheStrategy(DiskCacheStrategy.NONE).override(width, height);

                    Glide.with(this)
                            .asBitmap()
                            .load(full_url)
                            .apply(options)
                            .listener(mBitmapRequestListener)
                            .submit(); // returns immediately
                } else {
                    // A bitmap that is available right away is shown synchronously; only when it
                    // is null does the code fall back to loading the current wallpaper's link
                    // through Glide.
                    bitmap = WallzUtils.getInstance(getApplicationContext()).getCurrentWall(width, height);
                    if (bitmap != null) {

                        if (SettingsFragment.isBlur(getApplicationContext())) {
                            bitmap = Blur.getBlurBitmap(getApplicationContext(), bitmap);
                        }

                        setBackgroundHeader(bitmap);
                    } else {
                        path = WallzUtils.getInstance(getApplicationContext()).getCurrentLinkWall();

                        // With no bitmap and an empty link, nothing is loaded and the header keeps
                        // its current image.
                        if (!TextUtils.isEmpty(path)) {
                            RequestOptions options = new RequestOptions().skipMemoryCache(true)
                                    .signature(new ObjectKey(System.currentTimeMillis())).diskCacheStrategy(DiskCacheStrategy.NONE).override(width, height);

                            Glide.with(this)
                                    .asBitmap()
                                    .load(path)
                                    .apply(options)
                                    .listener(mBitmapRequestListener)
                                    .submit(); // returns immediately
                        }
                    }
                }

            }
        } catch (Exception e) {

        }

    }

    /**
     * Cross-fades from transparent to the new bitmap over 500 ms. A null bitmap shows the default
     * header drawable instead, and nothing happens before the header view exists.
     */
    public void setBackgroundHeader(Bitmap bitmap) {
        if (mIvHeaderDrawer != null) {
            if (bitmap != null) {
                Drawable[] layers = new Drawable[2];
                layers[0] = new ColorDrawable(
                        Color.TRANSPARENT);
                layers[1] = new BitmapDrawable(bitmap);

                TransitionDrawable transitionDrawable = new TransitionDrawable(
                        layers);
                transitionDrawable.setCrossFadeEnabled(true);
                mIvHeaderDrawer.setImageDrawable(transitionDrawable);
                transitionDrawable.startTransition(500);
            } else {
                mIvHeaderDrawer
                        .setImageResource(R.drawable.muzei_drawer_header);
            }
        }

    }

    /**
     * Builds the drawer entries: eight feature entries whose titles come, by index, from the
     * drawer_items array, so that array needs at least eight strings. A divider is inserted before
     * the contact entry, and for non-pro users a premium entry plus a divider are put at the top.
     */
    private ArrayList<SlideMenu> getDrawerItemFeatures() {
        ArrayList<SlideMenu> slideMenus = new ArrayList<>();
        String[] titles = getResources().getStringArray(R.array.drawer_items);
        // Maps a list index to the entry id; the same number is also passed to setResource, and
        // the click switch in setupDrawerToggle uses it as its case label.
        SparseIntArray mapId = new SparseIntArray();
        mapId.put(0, 2131230863);
        mapId.put(1, 2131230871);
        mapId.put(2, 2131230858);
        mapId.put(3, 2131230857);
        mapId.put(4, 2131230897);
        mapId.put(5, 100);
        mapId.put(6, 102);
        mapId.put(7, 101);

        // Iterates index 0 to 7, which works because the keys put above are exactly 0 to 7 with no
        // gaps.
        for (int i = 0; i < mapId.size(); i++) {
            SlideMenu slideMenu = new SlideMenu();
            slideMenu.setName(titles[i]);
            slideMenu.setResource(mapId.get(i));
            slideMenu.setId(mapId.get(i));
            // more, about, contact and share are shown without an icon
            if (slideMenu.getId() == 103 || slideMenu.getId() == 101
                    || slideMenu.getId() == 100 || slideMenu.getId() == 102) {
                slideMenu.setHideIcon(true);
            }
            slideMenus.add(slideMenu);
        }

        // After the loop the list holds eight entries, and inserting at index 5 places the divider
        // between the settings entry and the contact entry.
        SlideMenu slideMenuDivider = new SlideMenu();
        slideMenuDivider.setDivider(true);
        slideMenus.add(5, slideMenuDivider);
        // For non-pro users the final order is premium, divider, then the nine entries above,
        // eleven in all; onResume and the restore action later drop only the premium entry at
        // index 0.
        if (!AdUtils.isPro(getApplicationContext())) {
            SlideMenu slideMenuOpenPremium = new SlideMenu();
            slideMenuOpenPremium.setId(2131230894);
            slideMenuOpenPremium.setResource(2131230894);
            slideMenuOpenPremium.setName(getString(R.string.open_premium));
            slideMenus.add(0, slideMenuOpenPremium);
            SlideMenu slideMenuDivider2 = new SlideMenu();
            slideMenuDivider2.setDivider(true);
            slideMenus.add(1, slideMenuDivider2);
        }


        return slideMenus;

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Synced after onCreate so the toggle icon matches the drawer's restored open or closed
        // state.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Serves a single OEMFragment page; getCount returning 1 means the pager never pages.
     */
    private class FragmentAdapter extends FragmentPagerAdapter {

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment
            // for the position yet, so a new instance here is not created on every display.
            return new OEMFragment();
        }

        @Override
        public int getCount() {
            return 1;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegister();
        // The shared download counter on PagerFragment is reset to 0 when this screen is
        // destroyed.
        PagerFragment.sDownloadCount = 0;
        clearMemory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Paired with release in onPause; a failure to connect is swallowed, so the screen
            // still opens without billing.
            mBillingHelper.connect();
        } catch (Exception e) {
        }
        // Reloading on each resume keeps the header in step with wallpaper changes made while the
        // activity was in the background.
        loadHeaderDrawer();

        // Drops the premium entry once the user has become pro, for example after a purchase
        // finished in another screen.
        if (mListSlideMenu != null) {
            if (AdUtils.isPro(getApplicationContext())) {
                if (mSlideMenus.get(0).getId() == 2131230894) {
                    mSlideMenus.remove(0);
                    mSlideMenuAdapter.notifyDataSetChanged();
                }
            }
        }

        // The first resume only records a timestamp. Later resumes show the rate dialog once, when
        // more than a day has passed: stored at T, a resume at T plus 25 hours gives a difference
        // above AlarmManager.INTERVAL_DAY (86,400,000 ms) and shows it, while T plus 23 hours does
        // not.
        if (Pref.getInstance().getLong("key_time_show_rate", 0) == 0) {
            Pref.getInstance().setLong("key_time_show_rate", System.currentTimeMillis());

        } else {

            if (!Pref.getInstance().getBool("key_is_show_rate", false)) {
                long time_diff = System.currentTimeMillis()
                        - Pref.getInstance().getLong("key_time_show_rate", 0);
                if (time_diff > AlarmManager.INTERVAL_DAY) {
                    // The flag is set before the dialog is shown, so it appears at most once even
                    // if the user dismisses it.
                    Pref.getInstance().setBool("key_is_show_rate", true);
                    MaterialDialog materialDialog = new MaterialDialog.Builder(
                            MainActivity.this).title(getString(R.string.title_rate))
                            .content(getString(R.string.content_rate))
                            .positiveText(getString(R.string.rate_now))
                            .negativeText(getString(R.string.cancel))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {

                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    Uri uri = Uri
                                            .parse("market://details?id=mobi.meldalio.wallz");
                                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                    try {
                                        startActivity(goToMarket);
                                    } catch (ActivityNotFoundException e) {

                                    }
                                }
                            }).build();

                    materialDialog.show();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Releasing here keeps the billing connection open only while the screen is in the
            // foreground; errors are ignored.
            mBillingHelper.release();
        } catch (Exception e) {
        }
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                break;
            case R.id.action_search:
                // On Lollipop and later, search opens with a scene transition that starts from the
                // toolbar icon. Example: an icon at screen x 900 with width 120 gives xPosition
                // 960, its horizontal centre.
                if (Utils.isLollipop()) {
                    View menuItemView = mToolbar
                            .findViewById(R.id.action_search); // SAME ID AS MENU ID
                    // Using ActivityOptions to pass the starting screen
                    // location through to the new activity.
                    final int[] screenLocation = new int[2];
                    // Get the location of the view on-screen.
                    menuItemView.getLocationOnScreen(screenLocation);
                    int xPosition = screenLocation[0] + (menuItemView.getWidth() / 2);
                    Intent intent = SearchActivity
                            .createStartIntent(this, screenLocation[0], xPosition);
                    startActivityForResult(
                            intent,
                            100,
                            ActivityOptions
                                    .makeSceneTransitionAnimation(this).toBundle());
                    // The icon is hidden while search is open and made visible again when request
                    // code 100 returns to onActivityResult.
                    menuItemView.setAlpha(0);
                } else {
                    // Before Lollipop, search opens without a transition or a result, so the icon
                    // is never hidden.
                    SearchActivityPreLop.start(this);
                }

                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Dispatches by request code; resultCode is not checked in any case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            // Search returned: the toolbar icon hidden in onOptionsItemSelected is shown again.
            case 100: // search
                View menuItemView = mToolbar
                        .findViewById(R.id.action_search);
                if (menuItemView != null) {
                    menuItemView.setAlpha(1);
                }
                break;

            // After the live wallpaper picker closes, settings open only if the app's service is
            // now the running wallpaper; choosing something else does nothing.
            case 12121:
                if (WallzWallpaperService.isRunning(getApplicationContext())) {
                    LiveWallpaperSettingsActivity.start(this);
                }
                break;
            // Purchase result from the buy call in the premium dialog.
            case 101:
                mBillingHelper.processPurchaseResult(data);
                break;


            default:
                break;
        }
    }

    /**
     * Static, so the thread does not hold a reference to the activity; it uses the application
     * context to refresh the tag JSON.
     */
    private static Runnable sRunnable = new Runnable() {
        @Override
        public void run() {
            WallzUtils.getInstance(
                    WallzApplication.getAppContext())
                    .updateTagsJson();

        }
    };

    /**
     * The four overrides below supply BaseActivity's hooks: the layout, an empty title, an action
     * bar and the main-activity flag.
     */
    @Override
    public int getContentView() {
        return R.layout.main_activity;
    }

    @Override
    public String getTvTitle() {
        return "";
    }

    @Override
    public boolean isHasActionbar() {
        return true;
    }

    @Override
    public boolean isMainActivity() {
        return true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_next) {
            // The first tap only shows a one-time tip on the button and records that it was seen;
            // only later taps actually request a new wallpaper.
            if (!Pref.getInstance().getBool("key_show_tips_random", false)) {
                Pref.getInstance().setBool("key_show_tips_random", true);
                MaterialShowcaseView.Builder builder = new MaterialShowcaseView.Builder(this)
                        .setTarget(v)
                        .setDismissText(getString(R.string.close))
                        .setDismissTextColor(getResources().getColor(R.color.md_blue_100))
                        .setContentText(getString(R.string.next_text))
                        .setMaskColour(getResources().getColor(R.color.colorShouCaseviewMask))
                        .setDelay(500);
                builder.show();
            } else {
                // The button stays hidden and the spinner visible until the broadcast receiver
                // handles a success, failure, not-enabled or wallpaper-changed broadcast.
                mIvNext.setVisibility(View.GONE);
                mAVLoading.setVisibility(View.VISIBLE);
                mAVLoading.startAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.abc_fade_in));
                ShortCutActivity.nextWall(getApplicationContext());
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks the storage permission whatever the request code, and shows a retry hint when it
        // is still not granted.
        if (!PermissionUtils.isGrand(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, R.string.retry_permission, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Loads the Muzei artwork off the main thread, falls back to the app's current wallpaper, and
     * always blurs the result, unlike the Glide path, which blurs only when the setting is on.
     */
    private class LoadCurrentArtwork extends AsyncTask<Void, Void, Void> {
        private Bitmap currentWall;

        public LoadCurrentArtwork() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Any exception leaves currentWall null, so onPostExecute shows the default header
                // drawable.
                currentWall = MuzeiContract.Artwork
                        .getCurrentArtworkBitmap(MainActivity.this);
                if (currentWall == null) {
                    int width = getResources().getDimensionPixelSize(R.dimen.muzei_width);
                    int height = getResources().getDimensionPixelSize(R.dimen.muzei_height);
                    currentWall = WallzUtils.getInstance(getApplicationContext()).getCurrentWall(width, height);
                }

                if (currentWall != null) {
                    currentWall = Blur.getBlurBitmap(getApplicationContext(), currentWall);
                }
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Skipped when the task was cancelled; otherwise it resets the next button and spinner
            // and shows the loaded bitmap.
            if (!isCancelled()) {
                mIvNext.setVisibility(View.VISIBLE);
                mAVLoading.setVisibility(View.GONE);
                setBackgroundHeader(currentWall);
            }
        }
    }

    /**
     * The ad SDK is started only for users without a purchase; the initialization callback does
     * nothing.
     */
    private void initAds() {
        try {
            // NoClassDefFoundError is caught as well as Exception, so a missing ad library class
            // leaves the screen running without ads.
            if (!BillingHelper.isPurchased(this)) {
                SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(getString(R.string.MOPUBID)).build();
                MoPub.initializeSdk(this, sdkConfiguration, new SdkInitializationListener() {
                    @Override
                    public void onInitializationFinished() {

                    }
                });

            }
        } catch (Exception | NoClassDefFoundError ignored) {
        }

    }
}
