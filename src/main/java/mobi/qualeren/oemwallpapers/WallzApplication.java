/*
 * Runs process-wide setup and holds static display sizes that other classes read; for example,
 * both adapters divide sWidthDisplay into columns. attachBaseContext initialises Pref and
 * LangConfig and wraps the base context through LocaleHelper before onCreate runs. onCreate then
 * keeps the application context, opens the database, rechecks purchases, starts the alarm
 * schedule, seeds default pins once, creates the image folders and derives the screen and target
 * image sizes. Pref.init must come before every Pref use in onCreate, and DbHelper.init must come
 * before initFirstData.
 */
package mobi.qualeren.oemwallpapers;

import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import mobi.qualeren.oemwallpapers.db.DbHelper;
import mobi.qualeren.oemwallpapers.utils.AlarmHelper;
import mobi.qualeren.oemwallpapers.utils.BillingHelper;
import mobi.qualeren.oemwallpapers.utils.LangConfig;
import mobi.qualeren.oemwallpapers.utils.LocaleHelper;
import mobi.qualeren.oemwallpapers.utils.Pref;
import mobi.qualeren.oemwallpapers.utils.WallzUtils;

public class WallzApplication extends MultiDexApplication {


    /**
     * Set to true only when the display is wider than 1440 px; nothing here sets it back to false.
     */
    public static boolean s2KDevice;
    /**
     * -1 marks the display size as not yet measured, and onCreate measures it only in that case.
     */
    public static int sWidthDisplay = -1;

    public static int sHeightDisplay = -1;


    public static boolean sIsTablet;

    /**
     * Target decode size, at most 1080 px wide and keeping the screen's aspect ratio; -1 until it
     * is computed.
     */
    public static int sTargetWidth = -1;
    public static int sTargetHeight = -1;

    /**
     * The blur size is 40% of the target size in each dimension.
     */
    public static int sTargetWidthBlur = -1;
    public static int sTargetHeightBlur = -1;


    public static Locale sDefaultLocale;
    /**
     * Null until onCreate, so getAppContext returns null if it is called earlier, for example
     * during attachBaseContext.
     */
    private static Context sContext;

    public static Context getAppContext() {
        return sContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Captured before LocaleHelper wraps the context, so it keeps the system locale.
        sDefaultLocale = Locale.getDefault();
        Pref.init(base);
        LangConfig.init(base);
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        DbHelper.init(getApplicationContext());
        BillingHelper.recheckPurchase(this);
        AlarmHelper.getInstance(this).startschedule();
        initFirstData();
        sIsTablet = getResources().getBoolean(R.bool.isTablet);
        createFolder();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The resolution preference is chosen only while it still reads -1, so a stored choice
        // survives restarts. A width under 1080 gives 0, under 1440 gives 1, and anything else
        // gives 2; a 1080 px screen therefore gets 1. Integer.parseInt throws if the stored text
        // is not a number.
        if (sWidthDisplay == -1 || sHeightDisplay == -1) {
            sWidthDisplay = displayMetrics.widthPixels;
            sHeightDisplay = displayMetrics.heightPixels;
            if (Integer.parseInt(Pref.getInstance().getString("resolution", "-1")) == -1) {
                if (sWidthDisplay < 1080) {
                    Pref.getInstance().setString("resolution", "0");
                } else if (sWidthDisplay < 1440) {
                    Pref.getInstance().setString("resolution", "1");
                } else {
                    Pref.getInstance().setString("resolution", "2");
                }
            }
        }

        // The test is strictly greater, so a screen exactly 1440 px wide does not count.
        if (sWidthDisplay > 1440) {
            s2KDevice = true;
        }

        if (sTargetWidth == -1 || sTargetHeight == -1) {
            // Wider screens are scaled down to 1080 keeping the ratio. For example, 1440 x 2960
            // gives 1080 x (1080 * 2960 / 1440) = 1080 x 2220, and a blur size of 432 x 888.
            // Screens 1080 px wide or less use their own size.
            if (displayMetrics.widthPixels > 1080) {
                sTargetWidth = 1080;
                sTargetHeight = sTargetWidth * displayMetrics.heightPixels / displayMetrics.widthPixels;
            } else {
                sTargetWidth = displayMetrics.widthPixels;
                sTargetHeight = displayMetrics.heightPixels;
            }
            sTargetWidthBlur = (int) (sTargetWidth * 0.4f);
            sTargetHeightBlur = (int) (sTargetHeight * 0.4f);
        }
    }


    /**
     * Creates both image folders when they are absent. The .nomedia file keeps the media scanner
     * from listing the temporary images in galleries. It is made only when the temp folder is
     * newly created, and the blur folder gets none.
     */
    public static void createFolder() {
        if (!new File(WallzUtils.WALLPAPER_PATH_TEMP).exists()) {
            new File(WallzUtils.WALLPAPER_PATH_TEMP).mkdirs();
            try {
                new File(WallzUtils.WALLPAPER_PATH_TEMP, ".nomedia").createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (!new File(WallzUtils.WALLPAPER_PATH_BLUR).exists()) {
            new File(WallzUtils.WALLPAPER_PATH_BLUR).mkdirs();
        }
    }


    /**
     * Seeds five default pins on the first run. The flag is written before the inserts, so they
     * run at most once.
     */
    private void initFirstData() {
        if (!Pref.getInstance().getBool("key_first_init_data", false)) {
            Pref.getInstance().setBool("key_first_init_data", true);
            DbHelper.getInstance().insertPin("656795@N22", getString(R.string.bing), 3);
            DbHelper.getInstance().insertPin("#longexposure", "", 0);
            DbHelper.getInstance().insertPin("81431815@N00", "Flickr Nature", 3);
            DbHelper.getInstance().insertPin("#autumn", "", 0);
            DbHelper.getInstance().insertPin("126889546@N08", "Lakeview Photos", 2);
            Pref.getInstance().setLong("key_create_time_communities", System.currentTimeMillis());
        }
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

}
