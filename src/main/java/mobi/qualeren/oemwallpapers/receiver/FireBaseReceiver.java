/*
 * Turns incoming Firebase data messages into notifications when the notification setting is on. A
 * message with "versionCode" shows an update notification only when its code is higher than the
 * installed one. Otherwise a "contentNew" message may record a pin in DbHelper, reset cached data
 * and store a tab, while "contentOpen" only notifies and stores the tab. The tap intent comes from
 * getIntentCategory, which maps a category id to a screen. Both notification methods post with id
 * 124, so each notification replaces the previous one.
 */
package mobi.qualeren.oemwallpapers.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import mobi.qualeren.oemwallpapers.DetailActivity;
import mobi.qualeren.oemwallpapers.DetailGroupActivity;
import mobi.qualeren.oemwallpapers.DetailPeopleActivity;
import mobi.qualeren.oemwallpapers.MainActivity;
import mobi.qualeren.oemwallpapers.R;
import mobi.qualeren.oemwallpapers.SearchResultActivity;
import mobi.qualeren.oemwallpapers.SettingsFragment;
import mobi.qualeren.oemwallpapers.db.DbHelper;
import mobi.qualeren.oemwallpapers.model.Category;
import mobi.qualeren.oemwallpapers.utils.BitmapUtils;
import mobi.qualeren.oemwallpapers.utils.JsonUtils;
import mobi.qualeren.oemwallpapers.utils.Pref;
import mobi.qualeren.oemwallpapers.utils.Utils;
import mobi.qualeren.oemwallpapers.utils.WallzUtils;

import org.json.JSONObject;

public class FireBaseReceiver extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        final Context context = getApplicationContext();
        try {
            // The setting is checked first, so while it is off no cache, pin or tab state changes
            // either.
            if (!SettingsFragment.isNotification(context)) {
                return;
            }
            // Any missing key or wrong type throws and is caught below, which drops the whole
            // message.
            JSONObject json = new JSONObject(remoteMessage.getData());

            if (json.has("versionCode")) {
                int codeNew = json.getInt("versionCode");
                String nameNew = json.getString("versionName");
                int codeOld = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                // For example, versionCode 42 against an installed 41 notifies; 41 or less is
                // ignored.
                if (codeNew > codeOld) {
                    showNotificationUpdate(context,
                            context.getString(R.string.msg_new_update_text, nameNew),
                            context.getString(R.string.text_click_to_update_text));
                }
            } else {
                // title, sum, link and tab are required for every content message; a missing one
                // aborts before either content branch.
                String title = json.getString("title");
                String sum = json.getString("sum");
                String link = json.getString("link");
                int tabId = json.getInt("tab");
                if (json.has("contentNew")) {
                    JSONObject content = new JSONObject(json.getString("contentNew"));
                    if (content != null) {
                        int categoryId = content.getInt("categoryId");
                        String categoryName = content.getString("categoryName");

                        String tagID = content.getString("message");

                        // Category 112 always notifies without touching pins. Other categories
                        // notify only when getStatePin returns 0 for the tag, after a pin with a
                        // type number per category is inserted. A category other than 105, 103 or
                        // 104 inserts nothing but still notifies.
                        if (categoryId == 112) {
                            showNotification(context, title, sum, link, tabId, categoryId, categoryName, tagID, false);
                        } else {
                            if (DbHelper.init(context).getStatePin(tagID) == 0) {
                                WallzUtils.getInstance(context).resetUpdateAtTime();
                                if (categoryId == 105) {//People
                                    DbHelper.init(context).insertPin(tagID, categoryName, 2);
                                } else if (categoryId == 103) {//Tag
                                    DbHelper.init(context).insertPin(tagID, tagID, 0);
                                } else if (categoryId == 104) {//OEM
                                    DbHelper.init(context).insertPin(tagID, categoryName, 3);
                                    WallzUtils.getInstance(context).resetCacheTimeOEMWall();
                                }
                                showNotification(context, title, sum, link, tabId, categoryId, categoryName, tagID, false);
                            }
                        }
                        // For tab 2, the cached category list and this tag's wall list are dropped
                        // together with their cache times, so both are fetched again; tag "abc"
                        // resets the entry ending in "/abc/wall".
                        if (tabId == 2) {
                            JsonUtils.resetCache(context, "http://images.example/category");
                            JsonUtils.resetCacheTime(context, "http://images.example/category");

                            JsonUtils.resetCache(context, "http://images.example/" + tagID + "/wall");
                            JsonUtils.resetCacheTime(context, "http://images.example/" + tagID + "/wall");
                        }
                        WallzUtils.getInstance(context).resetUpdateAtTime();
                        // Stored for every contentNew message, whether or not a notification was
                        // shown.
                        Pref.getInstance().setInt("key_swtich_to_tab", tabId);
                    }
                } else if (json.has("contentOpen")) {
                    JSONObject content = new JSONObject(json.getString("contentOpen"));
                    int categoryId = content.getInt("categoryId");
                    String categoryName = content.getString("categoryName");
                    String tagID = content.getString("message");
                    // contentOpen skips the pin check and notifies with isOpen set, which uses the
                    // category name as the title.
                    showNotification(context, title, sum, link, tabId, categoryId, categoryName, tagID, true);
                    Pref.getInstance().setInt("key_swtich_to_tab", tabId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ParseReceiver", "Push message json exception: " + e.getMessage());
        }
    }

    /**
     * Maps the category id to a detail screen. Any other id opens MainActivity, with the extras
     * all the same. Ids 112 and 103 use flickrID as the category name.
     */
    public Intent getIntentCategory(Context context, int categoryId, String categoryName, String flickrID) {
        // MainActivity is the default, and a matching branch replaces it; the Category always
        // carries the id.
        Intent intentResult = new Intent(context, MainActivity.class);
        Category category = new Category();
        category.setId(categoryId);
        if (categoryId == 112) {
            intentResult = new Intent(context, DetailActivity.class);
            category.setName(flickrID);
            category.setWall(flickrID + "/wall");
        } else if (categoryId == 105) {//People
            intentResult = new Intent(context, DetailPeopleActivity.class);
            category.setName(categoryName);
            category.setFlickrId(flickrID);
        } else if (categoryId == 103) {//Tag
            intentResult = new Intent(context, SearchResultActivity.class);
            // The search screen also gets the tag as a separate extra.
            intentResult.putExtra("extra_tag", flickrID);
            category.setName(flickrID);
        } else if (categoryId == 104 || categoryId == 113 || categoryId == 114) {//OEM
            intentResult = new Intent(context, DetailGroupActivity.class);
            category.setName(categoryName);
            category.setFlickrId(flickrID);
        }
        intentResult.putExtra("extra_notification", true);
        intentResult.putExtra("extra_category", category);
        // NEW_TASK with CLEAR_TASK opens the screen in a fresh task and removes what the app's
        // task held.
        intentResult.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intentResult;
    }

    /**
     * Everything runs on a new thread, so the big-picture decode does not block onMessageReceived;
     * the outer try covers only starting that thread.
     */
    private void showNotification(final Context context, final String title, final String sum, final String link, int tabId, final int categoryId, final String categoryName, final String flickrID, final boolean isOpen) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mBuilder.setSmallIcon(R.drawable.ic_notification_logo);
                    } else {
                        mBuilder.setSmallIcon(R.drawable.ic_stat_notification);
                    }
                    mBuilder.setWhen(System.currentTimeMillis());
                    String name = title;
                    String text = sum;
                    // Open messages show the category name and a fixed click-to-open text. Other
                    // messages with an empty title fall back to a default title and a text
                    // formatted with sum.
                    if (isOpen) {
                        name = categoryName;
                        text = context.getString(R.string.msg_notification_click_to_open_text);
                    } else {
                        if (TextUtils.isEmpty(title)) {
                            name = context.getString(R.string.push_title_text);
                            text = context.getString(R.string.msg_push_title_text, sum);
                        }
                    }
                    mBuilder.setContentTitle(name);
                    // The subtext is always sum, even when the title and text are replaced above.
                    mBuilder.setSubText(sum);
                    mBuilder.setContentText(text);
                    mBuilder.setAutoCancel(true);
                    Intent intent = getIntentCategory(context, categoryId, categoryName, flickrID);
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                    stackBuilder.addNextIntent(intent);
                    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
                    // replaces its extras with those of the newest message.
                    mBuilder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));

                    String imageLink = Utils.formatLink(link);

                    NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                    // A failed or null decode leaves the big picture empty; the notification is
                    // still posted with its summary text.
                    try {
                        Bitmap bitmap = BitmapUtils.decode(imageLink);
                        if (bitmap != null) {
                            bigPictureStyle.bigPicture(bitmap);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    bigPictureStyle.setSummaryText(text);
                    mBuilder.setStyle(bigPictureStyle);
                    mNotifyMgr.notify(124, mBuilder.build());
                }
            }).start();
        } catch (Exception e) {
        }
    }

    private void showNotificationUpdate(final Context context, final String title, final String text) {
        try {
            NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
            mBuilder.setSmallIcon(R.drawable.ic_stat_notification);
            mBuilder.setWhen(System.currentTimeMillis());
            mBuilder.setContentTitle(title);
            mBuilder.setAutoCancel(true);
            mBuilder.setContentText(text);

            Uri uri = Uri.parse("market://details?id=com.example.wallpapers");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // The market URI opens in a new task that replaces the app's current one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addNextIntent(intent);
            mBuilder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));

            // Errors while building or posting are swallowed, so the version check ends quietly.
            mNotifyMgr.notify(124, mBuilder.build());
        } catch (Exception e) {

        }
    }
}
