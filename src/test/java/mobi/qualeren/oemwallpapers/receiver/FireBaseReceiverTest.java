/*
 * Feeds data messages to FireBaseReceiver by starting it as a service with a messaging-event
 * intent. The extras carry a title, summary, link, tab and a JSON payload under a kind key.
 * deliver clears notifications, starts the service and waits until it stops itself. posted waits
 * for notification 124 and returns the last intent saved in its content PendingIntent. The tests
 * check which screen each payload opens, which pin it writes, what tab lands in Pref and when
 * cached JSON is dropped.
 */
package mobi.qualeren.oemwallpapers.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import mobi.qualeren.oemwallpapers.AppTestBase;
import mobi.qualeren.oemwallpapers.DetailActivity;
import mobi.qualeren.oemwallpapers.DetailGroupActivity;
import mobi.qualeren.oemwallpapers.DetailPeopleActivity;
import mobi.qualeren.oemwallpapers.SearchResultActivity;
import mobi.qualeren.oemwallpapers.db.DbHelper;
import mobi.qualeren.oemwallpapers.model.Category;
import mobi.qualeren.oemwallpapers.model.Pin;
import mobi.qualeren.oemwallpapers.utils.JsonUtils;
import mobi.qualeren.oemwallpapers.utils.Pref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Data messages handed to FireBaseReceiver by the messaging host; the pin rule. */
public class FireBaseReceiverTest extends AppTestBase {
    private static final String LINK = "http://images.example/Samsung/thumb/galaxy-s9-1.jpg";

    private final Context mApp = RuntimeEnvironment.getApplication();
    private final NotificationManager mNotifications =
            (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * The payload is built by joining strings, so name and message must not contain quotes or
     * backslashes, or the JSON breaks.
     */
    private void deliver(String kind, int categoryId, String name, String message, String tab) throws Exception {
        // Clears earlier notifications so a leftover 124 cannot satisfy posted or hide a missing
        // one.
        mNotifications.cancelAll();
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("title", "Fresh walls").putExtra("sum", "Take a look").putExtra("link", LINK)
                .putExtra("tab", tab).putExtra(kind, "{\"categoryId\":" + categoryId
                        + ",\"categoryName\":\"" + name + "\",\"message\":\"" + message + "\"}");
        ServiceController<FireBaseReceiver> service =
                Robolectric.buildService(FireBaseReceiver.class, intent).create().startCommand(0, 1);
        // The message is handled off the main thread. The service stopping itself marks the end of
        // handling.
        waitUntil("message handled", () -> shadowOf(service.get()).isStoppedBySelf());
    }

    private Intent posted() throws Exception {
        waitUntil("notification", () -> shadowOf(mNotifications).getNotification(124) != null);
        Notification notification = shadowOf(mNotifications).getNotification(124);
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        // The content PendingIntent can carry several intents. The last one is the screen that
        // opens.
        return intents[intents.length - 1];
    }

    @Test
    public void contentMessagesNotifyAndOpenTheirScreen() throws Exception {
        deliver("contentNew", 105, "Marta Kowalski", "98045611@N03", "1");
        Intent target = posted();
        Notification notification = shadowOf(mNotifications).getNotification(124);
        assertEquals("Fresh walls", notification.extras.getString(Notification.EXTRA_TITLE));
        // Category 105 opens the people screen for the message's id. It pins that id with type 2
        // and the name as its category, and stores the message's tab, 1, in Pref.
        assertEquals(DetailPeopleActivity.class.getName(), target.getComponent().getClassName());
        Category category = target.getParcelableExtra("extra_category");
        assertEquals("98045611@N03", category.getFlickrId());
        assertEquals("Marta Kowalski", category.getName());
        Pin pin = DbHelper.getInstance().getPin("98045611@N03");
        assertEquals(2, pin.getPinType());
        assertEquals("Marta Kowalski", pin.getCategory());
        assertEquals(1, Pref.getInstance().getInt("key_swtich_to_tab", -1));

        // contentOpen takes its notification title from the category name and opens the group
        // screen flagged as coming from a notification. It writes no pin and stores tab 0.
        deliver("contentOpen", 104, "Mountain Views", "2935918@N23", "0");
        target = posted();
        notification = shadowOf(mNotifications).getNotification(124);
        assertEquals("Mountain Views", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(DetailGroupActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("2935918@N23", ((Category) target.getParcelableExtra("extra_category")).getFlickrId());
        assertTrue(target.getBooleanExtra("extra_notification", false));
        assertNull(DbHelper.getInstance().getPin("2935918@N23"));
        assertEquals(0, Pref.getInstance().getInt("key_swtich_to_tab", -1));
    }

    @Test
    public void newContentNotifiesWhileUnpinnedAndPinsByType() throws Exception {
        // A pin of type 3 is added first. Category 112 then opens DetailActivity with a wall path
        // made of the name plus "/wall".
        DbHelper.getInstance().insertPin("Google", "Google", 3);
        deliver("contentNew", 112, "", "Google", "1");
        Intent target = posted();
        assertEquals(DetailActivity.class.getName(), target.getComponent().getClassName());
        Category google = target.getParcelableExtra("extra_category");
        assertEquals("Google/wall", google.getWall());

        // Category 103 opens a search for the message used as a tag and pins that tag with type 0.
        deliver("contentNew", 103, "", "#sunset", "1");
        target = posted();
        assertEquals(SearchResultActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("#sunset", target.getStringExtra("extra_tag"));
        assertEquals(0, DbHelper.getInstance().getPin("#sunset").getPinType());
        assertEquals("#sunset", DbHelper.getInstance().getPin("#sunset").getCategory());

        // Fetching categories records a cache time for their URL. A later contentNew for 104 pins
        // with type 3 and removes that time, so the next fetch reloads.
        JsonUtils.getCategory(mApp);
        SharedPreferences cacheTimes = mApp.getSharedPreferences("json_cache_time", 0);
        assertTrue(cacheTimes.contains("http://images.example/category"));
        deliver("contentNew", 104, "Mountain Views", "2935918@N23", "1");
        posted();
        assertEquals(3, DbHelper.getInstance().getPin("2935918@N23").getPinType());
        assertFalse(cacheTimes.contains("http://images.example/category"));

        // A second message for a tag that is already pinned keeps the pin's createTime and posts
        // no notification. deliver has already waited for the service to stop, so the null check
        // is final.
        long pinned = DbHelper.getInstance().getPin("#sunset").getCreateTime();
        deliver("contentNew", 103, "", "#sunset", "1");
        assertEquals(pinned, DbHelper.getInstance().getPin("#sunset").getCreateTime());
        assertNull(shadowOf(mNotifications).getNotification(124));

        // tab 2 resets the lists the app reads
        JsonUtils.getWalls(mApp, google);
        // Reading the walls caches them. The tab 2 message then drops both that cache and the
        // category cache.
        assertNotNull(JsonUtils.getCache(mApp, "http://images.example/Google/wall"));
        deliver("contentNew", 112, "", "Google", "2");
        posted(); // 112 always notifies: its notification thread ends before the next test
        assertNull(JsonUtils.getCache(mApp, "http://images.example/category"));
        assertNull(JsonUtils.getCache(mApp, "http://images.example/Google/wall"));
    }
}
