/*
 * Gives every app test a common base: the test server starts once per test class, and each test
 * runs under Robolectric with its own application. After each test, newProcess uses reflection to
 * clear the listed singletons, sticky events, static counters and display sizes, and deletes the
 * wallpaper folder, so nothing from one test reaches the next. Subclasses wait for background work
 * with waitUntil, which drains the main looper each time before it polls a condition.
 */
package mobi.qualeren.oemwallpapers;

import android.os.Looper;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import appstore.billing.StoreBilling;
import de.greenrobot.event.EventBus;
import mobi.meldalio.utils.PicassoUtils;
import mobi.qualeren.oemwallpapers.api.FlickrApi;
import mobi.qualeren.oemwallpapers.api.PixabayApi;
import mobi.qualeren.oemwallpapers.api.Px500Api;
import mobi.qualeren.oemwallpapers.api.UnSplashApi;
import mobi.qualeren.oemwallpapers.db.DbHelper;
import mobi.qualeren.oemwallpapers.receiver.AutoChangeReceiver;
import mobi.qualeren.oemwallpapers.utils.AlarmHelper;
import mobi.qualeren.oemwallpapers.utils.GoogleAnalyticsUtils;
import mobi.qualeren.oemwallpapers.utils.LangConfig;
import mobi.qualeren.oemwallpapers.utils.MyAlarmManager;
import mobi.qualeren.oemwallpapers.utils.NetworkUtils;
import mobi.qualeren.oemwallpapers.utils.Pref;
import mobi.qualeren.oemwallpapers.utils.WallzUtils;
import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric tests run the app against the server stand-in. Each test gets a new application from
 * Robolectric; after it, the process-wide singletons are cleared so the next test starts as a new
 * process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @BeforeClass
    public static void startServer() {
        // Runs once per test class, before any of its tests is set up.
        StubServer.start();
    }

    @After
    public void newProcess() throws Exception {
        // Each listed class holds its instance in a private static field named sInstance; nulling
        // it keeps an instance built against this test's application out of the next test.
        for (Class<?> type : new Class<?>[]{WallzUtils.class, DbHelper.class, FlickrApi.class, Px500Api.class,
                PixabayApi.class, UnSplashApi.class, NetworkUtils.class, MyAlarmManager.class, AlarmHelper.class,
                LangConfig.class, Pref.class, GoogleAnalyticsUtils.class, PicassoUtils.class}) {
            setStatic(type, "sInstance", null);
        }
        // The receiver's remembered download id goes back to -1 along with the singletons.
        setStatic(AutoChangeReceiver.class, "mDownloadId", -1L);
        StoreBilling.setInstance(null);
        EventBus.getDefault().removeAllStickyEvents();
        PagerFragment.sDownloadCount = 0;
        // The display and target sizes are static, so they would otherwise carry the last test's
        // values into the next one.
        WallzApplication.sWidthDisplay = WallzApplication.sHeightDisplay = -1;
        WallzApplication.sTargetWidth = WallzApplication.sTargetHeight = -1;
        // Files written during the test are removed, so later file listings see only the files
        // their own test creates.
        delete(new File(WallzUtils.WALLPAPER_PATH));
    }

    /**
     * Depth first: a folder's children are deleted before the folder itself, because a non-empty
     * folder is not removed. A missing path lists as null and is skipped, and a failed delete is
     * ignored.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delete(child);
        }
        file.delete();
    }

    /**
     * getDeclaredField sees only fields declared on that class, private ones included. A wrong
     * name throws NoSuchFieldException and fails the test.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Runs the main looper until the condition holds: background work posts its results there.
     */
    protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        // The 20 second deadline is checked only after a failed poll, so a condition that holds on
        // the first try returns at once.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling runs whatever the background threads have posted to the main thread. Between
            // polls the test thread sleeps 20 ms to give them time.
            shadowOf(Looper.getMainLooper()).idle();
            // Boolean.TRUE.equals treats a null answer as "not yet" rather than throwing.
            if (Boolean.TRUE.equals(condition.call())) return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
