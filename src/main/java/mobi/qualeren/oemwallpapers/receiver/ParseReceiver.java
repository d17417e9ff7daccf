/*
 * Turns incoming Parse push payloads into local notifications and app-state updates. onReceive
 * parses the JSON under the "com.parse.Data" extra and picks one of three paths: an update prompt
 * when a "versionCode" key is present, a "contentNew" path that may record a pin in DbHelper,
 * reset cached feeds and store the tab to switch to, or a "contentOpen" path that only notifies
 * and stores the tab. getIntentCategory maps a category id to the activity a tapped notification
 * opens. Both notification builders post under the same id, 124, so a newer notification replaces
 * the one before it.
 */
package mobi.qualeren.oemwallpapers.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;

import com.parse.ParsePushBroadcastReceiver;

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

// Receive Notification Push
public class ParseReceiver extends ParsePushBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		try {
			// When notifications are turned off in settings, the whole payload is ignored,
			// including the cache resets and the tab switch below. A null extras bundle throws
			// here and is caught below.
			if (intent != null && SettingsFragment.isNotification(context)) {
				JSONObject jsonObject = new JSONObject(intent.getExtras().getString(
						"com.parse.Data"));
				
				if (jsonObject.has("versionCode")) {
					int versionCode = jsonObject.getInt("versionCode");
					String versionName = jsonObject.getString("versionName");
					
					PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
					int currentVersion = pInfo.versionCode;
					// Prompts only for a strictly newer build: a pushed 12 against an installed 10
					// notifies, while an equal 10 does nothing.
					if (versionCode > currentVersion) {
						String title = context.getString(R.string.message_update_title, versionName);
						String sum =  context.getString(R.string.message_update_sub);
						showNotificationUpdate(context, title, sum);
					}
				} else {
					
					// Each of these keys is required; a missing one throws JSONException, which
					// aborts the push and is only logged.
					String title = jsonObject.getString("title");
					String sum = jsonObject.getString("sum");
					String imageUrl = jsonObject.getString("link");
					final int tab = jsonObject.getInt("tab");
					
					if (jsonObject.has("contentNew")) {
						final JSONObject contentJson = jsonObject.getJSONObject("contentNew");
						if (contentJson != null) {
							int categoryId = contentJson.getInt("categoryId");
							String categoryName = contentJson.getString("categoryName");	
							String message = contentJson.getString("message");		
							
							// push by category
							if (categoryId == 112) {
								showNotification(context, title, sum, imageUrl, tab, categoryId, categoryName, message, false);
							} else {
								// push by pin
								if(DbHelper.init(context).getStatePin(message) == 0) {
		
									// Runs before the pin insert, and is repeated further down for
									// every contentNew push.
									WallzUtils.getInstance(context).resetUpdateAtTime();
									
									// insert new pin and show notification
									if (categoryId == 105) {
										// People pin
										DbHelper.init(context).insertPin(message, categoryName, 2);
									} else if (categoryId == 103) {
										//  HashTag pin
										DbHelper.init(context).insertPin(message, message, 0);
									} else if (categoryId == 104) {
										// Group pin
										DbHelper.init(context).insertPin(message, categoryName, 3);	
										WallzUtils.getInstance(context).resetCacheTimeOEMWall();
									}
									
									// Ids other than 103, 104 and 105 reach this point without
									// inserting a pin but still post a notification.
									showNotification(context, title,sum, imageUrl, tab, categoryId,categoryName, message, false);
								}
							}
							
							// For tab 2, both the general category feed and the feed built from
							// this message are cleared, data and timestamp alike, so each is
							// fetched again on its next load.
							if (tab == 2) {
								JsonUtils.resetCache(context, "http://images.example/category");
								JsonUtils.resetCacheTime(context, "http://images.example/category");
								JsonUtils.resetCache(context, "http://images.example/" + message + "/wall");
								JsonUtils.resetCacheTime(context, "http://images.example/" + message + "/wall");
							}
							
							WallzUtils.getInstance(context).resetUpdateAtTime();
							
							// switch to new tab
							Pref.getInstance().setInt("key_swtich_to_tab", tab);
						} 
					} else if (jsonObject.has("contentOpen")) { // Open new Activity direct
						final JSONObject contentJson = jsonObject.getJSONObject("contentOpen");
						int categoryId = contentJson.getInt("categoryId");
						String categoryName = contentJson.getString("categoryName");
						String message = contentJson.getString("message");
						
						// isOpen true makes the notification use categoryName as its title,
						// ignoring the pushed title.
						showNotification(context, title, sum, imageUrl, tab, categoryId, categoryName, message, true);
						Pref.getInstance().setInt("key_swtich_to_tab", tab);
					}
				}
			}
		} catch (Exception e) {
			// Every parse or lookup failure in the branches above ends here, so a bad payload
			// never posts a partial notification.
			e.printStackTrace();
			Log.e("ParseReceiver", "Push message json exception: " + e.getMessage());
		}
	}

	/**
	 * Builds the launch intent and a Category whose fields depend on the id. For example, id 105
	 * with name "A" and message "m" opens DetailPeopleActivity with name "A" and flickrId "m". Id
	 * 112 instead sets the name to the message and the wall to "m/wall".
	 */
	public Intent getIntentCategory(Context context, int categoryId, String categoryName, String message) {
		// init Category model and intent; any other id opens the main screen
		Intent intent = new Intent(context, MainActivity.class);
		Category category = new Category();
		category.setId(categoryId);

		if (categoryId == 112) {
			intent = new Intent(context, DetailActivity.class);
			category.setName(message);
			category.setWall(message + "/wall");
		} else if(categoryId == 105) {
			intent = new Intent(context, DetailPeopleActivity.class);
			category.setName(categoryName);
			category.setFlickrId(message);
		} else if (categoryId == 103) {
			intent = new Intent(context, SearchResultActivity.class);
			intent.putExtra("extra_tag", message);
			category.setName(message);
		} else if (categoryId == 104 || categoryId == 113 || categoryId == 114) {
			intent = new Intent(context, DetailGroupActivity.class);
			category.setName(categoryName);
			category.setFlickrId(message);
		}

		// The flag lets the opened screen tell that it was reached from a notification; the flags
		// start a fresh task, because the receiver has no activity of its own.
		intent.putExtra("extra_notification", true);
		intent.putExtra("extra_category", category);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		return intent;
	}

	private void showNotification(final Context context, final String title, final String sum, final String imageUrl, 
			final int tab, final int categoryId, final String categoryName, final String message,
			final boolean isOpen) {
		try {
			// Builds the notification on a new thread so that the image decode does not run on the
			// thread that called onReceive. Any failure inside run is outside the surrounding
			// catch.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					NotificationManager mNM = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					NotificationCompat.Builder builder = new NotificationCompat.Builder(
							context);
					builder.setSmallIcon(R.drawable.ic_stat_notification);
					builder.setWhen(System.currentTimeMillis());
					
					String resultTitle = title;
					String resultSum = sum;
					
					// isOpen wins over an empty title. With a non-empty title and isOpen false,
					// the pushed title and sum are used unchanged. An empty title with sum "x"
					// gives the app name and message_sum formatted with "x".
					if (isOpen) {
						resultTitle = categoryName;
						resultSum = context.getString(R.string.message_notification); 
					} else if (TextUtils.isEmpty(title)) {
						resultTitle = context.getString(R.string.app_name);
						
						resultSum = context.getString(R.string.message_sum, sum);
					}
					
					builder.setContentTitle(resultTitle);
					// The subtext always shows the raw pushed sum, even when the content text was
					// replaced above.
					builder.setSubText(sum);
					builder.setContentText(resultSum);
					builder.setAutoCancel(true);
					
					// Create the intent to launch details page
					Intent resultIntent = getIntentCategory(context, categoryId, categoryName, message);
							

					TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
					stackBuilder.addNextIntent(resultIntent);

					// Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent slot,
					// so each post overwrites the extras of the previous one.
					PendingIntent resultPendingIntent = stackBuilder
							.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
					builder.setContentIntent(resultPendingIntent);
					
					String finalLink = Utils.formatLink(imageUrl);
					
				
					NotificationCompat.BigPictureStyle bigPicStyle = new NotificationCompat.BigPictureStyle();
					// If the image fails to decode, the notification is still posted, with the
					// big-picture style but no picture.
					try {
						Bitmap bitmap = BitmapUtils.decode(finalLink);
						if (bitmap != null) {
							bigPicStyle.bigPicture(bitmap);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					
					bigPicStyle.setBigContentTitle(resultTitle);
					builder.setStyle(bigPicStyle);
					mNM.notify(124, builder.build());
				}
			}).start();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Show update notification
	 */
	private void showNotificationUpdate(Context context, String title, String sum) {
		try {

			NotificationManager mNM = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					context);
			builder.setSmallIcon(R.drawable.ic_stat_notification);
			builder.setWhen(System.currentTimeMillis());
			builder.setContentTitle(title);
			builder.setAutoCancel(true);

			builder.setContentText(sum);
			
			// Create the intent to open the store page
			Uri uri = Uri.parse("market://details?id=mobi.meldalio.wallz");
			// ACTION_VIEW on this market URI is handled by whatever store app is installed; any
			// failure is swallowed by the empty catch.
			Intent resultIntent = new Intent(Intent.ACTION_VIEW, uri);

			resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);

			// create new task stack
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
			stackBuilder.addNextIntent(resultIntent);

			PendingIntent resultPendingIntent = stackBuilder
					.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

			builder.setContentIntent(resultPendingIntent);

			// Unlike showNotification, this posts on the calling thread, with no image and no
			// subtext.
			mNM.notify(124, builder.build());
			
			
		} catch (Exception e) {
		}
		
	}

}
