/*
 * Sends Parse push broadcasts to the app's package with the JSON in the data extra, then idles the
 * main looper so ParseReceiver runs. Results are read from notification 124. pushNewContent sends
 * a contentNew payload for a given tab and polls, because the notification is posted after the
 * broadcast returns. One test warms the category and wall caches and checks that tab 1 keeps them
 * while tab 2 clears both data and timestamps. The other checks that an update push notifies only
 * for a higher versionCode.
 */
package mobi.qualeren.oemwallpapers.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import mobi.qualeren.oemwallpapers.AppTestBase;
import mobi.qualeren.oemwallpapers.DetailActivity;
import mobi.qualeren.oemwallpapers.model.Category;
import mobi.qualeren.oemwallpapers.utils.JsonUtils;
import mobi.qualeren.oemwallpapers.utils.Pref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Parse push broadcasts reach ParseReceiver; the tab and versionCode rules. */
public class ParseReceiverTest extends AppTestBase {
    private static final String CATEGORIES = "http://images.example/category";
    private static final String WALLS = "http://images.example/Google/wall";

    private final Context mApp = RuntimeEnvironment.getApplication();
    private final NotificationManager mNotifications =
            (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);

    private void push(String json) {
        mNotifications.cancelAll();
        // setPackage limits delivery to this app. The channel is empty.
        mApp.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(mApp.getPackageName())
                .putExtra("com.parse.Channel", "").putExtra("com.parse.Data", json));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pushNewContent(int tab) throws Exception {
        push("{\"title\":\"Pixel walls\",\"sum\":\"New\",\"link\":\"http://images.example/Google/thumb/pixel-3-1.jpg\","
                + "\"tab\":" + tab + ",\"contentNew\":{\"categoryId\":112,\"categoryName\":\"Google\",\"message\":\"Google\"}}");
        // Clearing notifications first in push means this wait sees only the notification from
        // this push.
        waitUntil("notification", () -> shadowOf(mNotifications).getNotification(124) != null);
    }

    @Test
    public void contentPushNotifiesAndTabTwoResetsTheCaches() throws Exception {
        // the lists the app reads: the categories, and Google's walls
        for (Category category : JsonUtils.getCategory(mApp)) {
            if ("Google".equals(category.getName())) JsonUtils.getWalls(mApp, category);
        }

        pushNewContent(1);
        Notification notification = shadowOf(mNotifications).getNotification(124);
        assertEquals("Pixel walls", notification.extras.getString(Notification.EXTRA_TITLE));
        Intent target = shadowOf(notification.contentIntent).getSavedIntents()[0];
        assertEquals(DetailActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("Google/wall", ((Category) target.getParcelableExtra("extra_category")).getWall());
        // Tab 1 leaves both caches in place and is stored as the tab to switch to.
        assertNotNull(JsonUtils.getCache(mApp, CATEGORIES));
        assertNotNull(JsonUtils.getCache(mApp, WALLS));
        assertEquals(1, Pref.getInstance().getInt("key_swtich_to_tab", -1));

        pushNewContent(2);
        assertNull(JsonUtils.getCache(mApp, CATEGORIES));
        assertNull(JsonUtils.getCache(mApp, WALLS));
        // The cache time is gone as well, so the stored long reads back as the default 0.
        assertEquals(0L, mApp.getSharedPreferences("json_cache_time", 0).getLong(WALLS, 0L));
        assertEquals(2, Pref.getInstance().getInt("key_swtich_to_tab", -1));
    }

    @Test
    public void updatePushNotifiesOnlyForANewerVersion() {
        // versionCode 1 and versionCode 0 both stay silent. Only the push with 2 posts a
        // notification.
        push("{\"versionCode\":1,\"versionName\":\"1.0\"}");
        assertNull(shadowOf(mNotifications).getNotification(124));
        push("{\"versionCode\":0,\"versionName\":\"0.9\"}");
        assertNull(shadowOf(mNotifications).getNotification(124));

        push("{\"versionCode\":2,\"versionName\":\"2.0\"}");
        Notification notification = shadowOf(mNotifications).getNotification(124);
        assertEquals("Version 2.0 is available", notification.extras.getString(Notification.EXTRA_TITLE));
        Intent store = shadowOf(notification.contentIntent).getSavedIntents()[0];
        // The update notification opens the app's store page.
        assertEquals("market://details?id=mobi.meldalio.wallz", store.getDataString());
    }
}
