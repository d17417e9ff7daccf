/*
 * Wraps Google Analytics tracking behind a process-wide instance that init creates once and
 * getInstance returns; that instance is null until init has run. Trackers are built lazily for
 * each TrackerName key, all from the same global tracker XML config, and cached in a map so later
 * calls reuse them. Screen views and events both go through the APP_TRACKER entry, and any
 * exception while sending is swallowed.
 */
package mobi.qualeren.oemwallpapers.utils;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import mobi.qualeren.oemwallpapers.R;

public class GoogleAnalyticsUtils {

    private Context mContext;
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
    public GoogleAnalyticsUtils(Context context) {
        mContext = context;
    }

    public static GoogleAnalyticsUtils sInstance;

    /**
     * Synchronized so that two threads asking for the same key at the same time do not each create
     * and store a tracker.
     */
    synchronized public Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            Tracker t = GoogleAnalytics.getInstance(mContext).newTracker(R.xml.global_tracker);
            mTrackers.put(trackerId,t);

        }
        return mTrackers.get(trackerId);
    }

    /**
     * Only the first context passed is kept; later calls return the existing instance and ignore
     * their argument.
     */
    public static GoogleAnalyticsUtils init(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalyticsUtils(context);
        }
        return sInstance;
    }

    public static GoogleAnalyticsUtils getInstance() {
        return sInstance;
    }

    public void sendGAScreenView(String title) {
        try {
            Tracker tracker = getTracker(TrackerName.APP_TRACKER);
            tracker.setScreenName(title);
            tracker.send(new HitBuilders.AppViewBuilder().build());
        } catch (Exception ex) {
            // Analytics failures are ignored.
        }
    }
    public void sendGAEvent(String action, String label) {
        try {
            Tracker tracker = getTracker(TrackerName.APP_TRACKER);
            // Every event shares the fixed category "Wallz", so callers can tell events apart only
            // by action and label.
            HitBuilders.EventBuilder builder =  new HitBuilders.EventBuilder()
                    .setCategory("Wallz")
                    .setAction(action)
                    .setLabel(label);
            tracker.send(builder.build());
        } catch (Exception ex) {
            // Analytics failures are ignored.
        }
    }

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }
}
