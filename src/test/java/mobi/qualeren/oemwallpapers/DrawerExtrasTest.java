/*
 * Runs the drawer's extra rows and the prompts around them on one MainActivity. On start the
 * activity asks for storage permission with request code 102: a denial shows a retry toast and a
 * grant shows nothing. The Share, Contact and About rows each start the expected intent or screen.
 * The rate prompt stays hidden until the recorded first-use time is over a day old, then shows
 * once, and its positive button opens a store page.
 */
package mobi.qualeren.oemwallpapers;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mobi.qualeren.oemwallpapers.utils.Pref;

import static mobi.qualeren.oemwallpapers.PremiumTest.clickRow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Share, contact and About rows, the rate prompt a day after first use, the storage permission. */
public class DrawerExtrasTest extends AppTestBase {

    @Test
    public void drawerExtrasRatePromptOnceAndStoragePermission() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ListView drawer = main.findViewById(R.id.list_slidemenu);

        // The request is made while the activity starts, so it is already recorded after setup.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(102, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        main.onRequestPermissionsResult(102, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.retry_permission), ShadowToast.getTextOfLatestToast());
        // Counting toasts after the denial lets the grant be checked for adding none.
        int toasts = ShadowToast.shownToastCount();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(102, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("no toast after a grant", toasts, ShadowToast.shownToastCount());

        // clickRow is PremiumTest's helper for clicking a drawer row by its text.
        clickRow(drawer, "Share");
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // A plain-text send whose text is the app's store page address.
        assertEquals("https://play.google.com/store/apps/details?id=mobi.qualeren.oemwallpapers",
                share.getStringExtra(Intent.EXTRA_TEXT));

        clickRow(drawer, "Contact");
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent sits inside the chooser as its EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("support@app.example", mail.getData().getSchemeSpecificPart());
        assertEquals("OEM Wallpapers - Contact", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        clickRow(drawer, "About");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("OEM Wallpapers", ((TextView) about.findViewById(R.id.tv_app_name)).getText().toString());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

        // The first start records a positive first-use time, and no dialog is shown yet.
        long firstUse = Pref.getInstance().getLong("key_time_show_rate", 0);
        assertTrue(firstUse > 0);
        assertNull(ShadowDialog.getLatestDialog());
        // Moving the recorded time back by a day plus 1 ms puts it just past the one-day mark;
        // pause and resume make the activity check again.
        Pref.getInstance().setLong("key_time_show_rate", firstUse - AlarmManager.INTERVAL_DAY - 1);
        controller.pause().resume();
        MaterialDialog rate = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Rate the app", rate.getTitleView().getText().toString());
        rate.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("market://details?id=mobi.meldalio.wallz", shadowOf(main).getNextStartedActivity().getDataString());
        // A further resume must not prompt again: the count of shown dialogs stays 1.
        controller.pause().resume();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
