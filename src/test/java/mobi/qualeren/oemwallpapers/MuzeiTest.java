/*
 * Checks the app's Muzei source, OEMMuzei, against the Muzei protocol, with the test playing
 * Muzei. To do that, it installs Muzei's launcher activity, lists its wallpaper service as
 * running, and sends the subscribe intent. The first test follows a manual random request from the
 * "not enabled" dialog to published artworks, sends AutoChangeReceiver's next broadcast back
 * through the source, and checks the 12-hour update alarm. The second test checks the settings
 * screen: the header shows Muzei's artwork dimmed, the refresh slider leads to a reschedule on
 * pause, and the Muzei link goes to the store or to the installed app.
 */
package mobi.qualeren.oemwallpapers;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.apps.muzei.api.Artwork;
import com.google.android.apps.muzei.api.MuzeiContract;
import com.google.android.apps.muzei.api.internal.ProtocolConstants;
import com.google.android.apps.muzei.api.internal.SourceState;
import com.pavelsikun.seekbarpreference.SeekBarPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;

import mobi.qualeren.oemwallpapers.muzei.OEMMuzei;
import mobi.qualeren.oemwallpapers.receiver.AutoChangeReceiver;
import mobi.qualeren.oemwallpapers.utils.MyAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Muzei source and its settings screen. */
public class MuzeiTest extends AppTestBase {
    /**
     * Muzei's subscriber service, the component the source sends its state to; it is passed to the
     * source as EXTRA_SUBSCRIBER_COMPONENT below.
     */
    private static final ComponentName MUZEI = new ComponentName("net.nurik.roman.muzei",
            "com.google.android.apps.muzei.SourceSubscriberService");

    /** The last service intent the app started for component, or null. */
    private static Intent started(Application app, ComponentName component) {
        // Drains the whole started-service queue and keeps the last match; other intents are
        // dropped, so a later call sees only services started after this one.
        Intent found = null;
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if (component.equals(next.getComponent())) found = next;
        }
        return found;
    }

    /** The image of the next artwork the source hands to Muzei. */
    private static String published(Application app) throws Exception {
        // A one-element array, because the lambda cannot assign to a local variable.
        String[] image = new String[1];
        waitUntil("an artwork for Muzei", () -> {
            Intent sent;
            // Each poll drains the queue. It skips intents for other components and states with no
            // current artwork, and the last artwork found wins.
            while ((sent = shadowOf(app).getNextStartedService()) != null) {
                if (!MUZEI.equals(sent.getComponent())) continue;
                // The source's state travels as a Bundle under EXTRA_STATE, and
                // SourceState.fromBundle rebuilds it.
                Artwork artwork = SourceState.fromBundle(sent.getBundleExtra(ProtocolConstants.EXTRA_STATE)).getCurrentArtwork();
                if (artwork != null) image[0] = artwork.getImageUri().toString();
            }
            return image[0] != null;
        });
        return image[0];
    }

    @Test
    public void sourceSubscribedByMuzeiPublishesRandomWallsAndTakesTheAppsNext() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        OEMMuzei source = Robolectric.buildService(OEMMuzei.class).create().get();
        ComponentName self = new ComponentName(app, OEMMuzei.class);

        // Before Muzei has subscribed, a manual random request shows a dialog with
        // muzei_not_enable instead of publishing anything.
        source.onStartCommand(new Intent(app, OEMMuzei.class).setAction("action_manual_random"), 0, 1);
        waitUntil("the dialog", () -> ShadowDialog.getLatestDialog() != null);
        MaterialDialog notEnabled = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.muzei_not_enable), notEnabled.getContentView().getText().toString());
        // Installed while the dialog is open but before the click, so the button's handler finds
        // Muzei's launcher activity and starts it.
        ComponentName muzeiApp = installMuzei(app);
        View open = notEnabled.getActionButton(DialogAction.POSITIVE);
        assertEquals("the dialog's button", View.VISIBLE, open.getVisibility());
        open.performClick();
        assertEquals(muzeiApp, shadowOf(main).getNextStartedActivity().getComponent());

        // Muzei's part: it runs its wallpaper and subscribes to the source
        ActivityManager.RunningServiceInfo wallpaper = new ActivityManager.RunningServiceInfo();
        wallpaper.service = new ComponentName("net.nurik.roman.muzei", "com.google.android.apps.muzei.MuzeiWallpaperService");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(wallpaper));
        source.onStartCommand(new Intent(ProtocolConstants.ACTION_SUBSCRIBE).setComponent(self)
                .putExtra(ProtocolConstants.EXTRA_SUBSCRIBER_COMPONENT, MUZEI)
                .putExtra(ProtocolConstants.EXTRA_TOKEN, "token"), 0, 2);
        waitUntil("enabled", () -> OEMMuzei.isMuzeiRunning(app));
        // Published images are compressed jpgs from the test image host.
        assertTrue(published(app).matches("http://images\\.example/\\w+/compressed/.+\\.jpg"));

        // While Muzei is subscribed, the app's own next-wallpaper broadcast is routed to the
        // source as action_manual_random.
        app.sendBroadcast(new Intent(app, AutoChangeReceiver.class).setAction("action_next_wallpaper"));
        Intent[] next = new Intent[1];
        waitUntil("next through the source", () -> (next[0] = started(app, self)) != null);
        assertEquals("action_manual_random", next[0].getAction());
        // Robolectric does not run started services, so the routed intent is handed to
        // onStartCommand by hand, with start id 3 following 1 and 2.
        source.onStartCommand(next[0], 0, 3);
        assertTrue(published(app).matches("http://images\\.example/\\w+/compressed/.+\\.jpg"));
        // After publishing, the source has an alarm for its own component 12 hours ahead; the
        // 60000 ms delta allows for time passing during the test.
        ShadowAlarmManager.ScheduledAlarm update = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertEquals(self, shadowOf(update.operation).getSavedIntent().getComponent());
        assertEquals(12 * MyAlarmManager.ONE_HOUR, update.triggerAtTime - System.currentTimeMillis(), 60000);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void settingsShowTheArtworkBlurredRescheduleAndOpenMuzei() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A solid red 60 x 60 PNG, served for MuzeiContract.Artwork.CONTENT_URI the way Muzei's
        // provider would serve it.
        Bitmap artwork = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        artwork.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        artwork.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Muzei's part: its provider serves the current artwork
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(MuzeiContract.Artwork.CONTENT_URI,
                () -> new ByteArrayInputStream(png.toByteArray()));

        ActivityController<MuzeiSettingActivity> controller = Robolectric.buildActivity(MuzeiSettingActivity.class).setup();
        MuzeiSettingActivity activity = controller.get();
        ImageView header = activity.findViewById(R.id.iv_header);
        // The header loads after setup returns, so the test waits for a BitmapDrawable before
        // reading it.
        waitUntil("the header", () -> header.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) header.getDrawable()).getBitmap();
        // rgb(127,0,0) is the red artwork dimmed to 127/255; a solid colour stays the same under
        // blur, so only the dimming shows.
        assertEquals(Color.rgb(127, 0, 0), shown.getPixel(30, 30));

        MuzeiFragment fragment = (MuzeiFragment) activity.getFragmentManager().findFragmentById(R.id.setting_container);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        // The key is spelled "refreshDruration" as it is stored; its starting value is 12 hours.
        SeekBarPreference refresh = (SeekBarPreference) fragment.findPreference("refreshDruration");
        assertEquals(12, refresh.getCurrentValue());
        int row = 0;
        while (list.getAdapter().getItem(row) != refresh) row++;
        SeekBar bar = list.getAdapter().getView(row, null, list).findViewById(android.R.id.progress);
        // setProgress alone only moves the thumb; the stop-tracking callback is called as a finger
        // lift would call it, and after pause the app has started OEMMuzei with
        // action_update_schedule.
        bar.setProgress(23);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        controller.pause();
        Intent reschedule = started(app, new ComponentName(app, OEMMuzei.class));
        assertEquals("action_update_schedule", reschedule.getAction());

        // Without Muzei installed, the link opens its store page by market URI; after
        // installMuzei, the same click starts Muzei's launcher activity.
        activity.findViewById(R.id.tv_muzei).performClick();
        assertEquals("market://details?id=net.nurik.roman.muzei", shadowOf(activity).getNextStartedActivity().getDataString());
        ComponentName muzeiApp = installMuzei(app);
        activity.findViewById(R.id.tv_muzei).performClick();
        assertEquals(muzeiApp, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    /** Installs Muzei's launcher activity; returns it. */
    private static ComponentName installMuzei(Application app) throws Exception {
        // The MAIN and LAUNCHER filter lets a launch-intent lookup for Muzei's package resolve to
        // this activity.
        ComponentName muzeiApp = new ComponentName("net.nurik.roman.muzei", "com.google.android.apps.muzei.MuzeiActivity");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(muzeiApp);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(muzeiApp, launcher);
        return muzeiApp;
    }
}
