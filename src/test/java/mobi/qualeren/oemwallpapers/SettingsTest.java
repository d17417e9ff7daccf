/*
 * Drives the settings screen under Robolectric by clicking its rows the way a user would. open
 * builds SettingsActivity, takes the SettingsFragment from its container, drains the main looper
 * and keeps the preference ListView, and every helper needs it to run first. position finds a
 * preference's adapter index, row builds that row's view, and tap or tapRow click it. choose also
 * picks an entry in the MaterialDialog that opens. Each helper idles the main looper after
 * clicking, so dialogs and stored values are in place before the asserts. StartedBeforeKill
 * records the activity start queued when the process dies, so the language test can check the
 * restart order.
 */
package mobi.qualeren.oemwallpapers;

import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.os.Process;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.prefs.MaterialListPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.Locale;

import mobi.qualeren.oemwallpapers.utils.Pref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen, used by tapping its rows. */
public class SettingsTest extends AppTestBase {
    /** Notes which activity start was already asked for when the process is killed. */
    @Implements(Process.class)
    public static class StartedBeforeKill extends ShadowProcess {
        /**
         * Stays null until killProcess runs through this shadow. It is static because the shadowed
         * method is static.
         */
        static Intent sStarted;

        @Implementation
        protected static void killProcess(int pid) {
            // peek reads the queued start without consuming it, so the test can still take the
            // same intent with getNextStartedActivity after the kill.
            sStarted = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            // Delegating keeps ShadowProcess's record of the kill, which ShadowProcess.wasKilled
            // reports later.
            ShadowProcess.killProcess(pid);
        }
    }

    /**
     * The three fields are set only by open, so each test calls open before any other helper.
     */
    private SettingsActivity mActivity;
    private SettingsFragment mFragment;
    private ListView mList;

    private void open() {
        mActivity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        mFragment = (SettingsFragment) mActivity.getFragmentManager().findFragmentById(R.id.setting_container);
        // Runs the work posted during setup so the fragment's list has its rows before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        mList = mFragment.getView().findViewById(android.R.id.list);
    }

    /**
     * Matches by reference against the Preference that findPreference returns, not by key. An
     * unknown key, or one whose row is not in the adapter, ends the test with an AssertionError
     * that carries the key.
     */
    private int position(String key) {
        Preference preference = mFragment.findPreference(key);
        for (int i = 0; i < mList.getAdapter().getCount(); i++) {
            if (mList.getAdapter().getItem(i) == preference) return i;
        }
        throw new AssertionError(key);
    }

    private View row(String key) {
        // Passes a null convertView, so each call inflates a new row with the adapter's current
        // state rather than reusing the one on screen.
        return mList.getAdapter().getView(position(key), null, mList);
    }

    private void tap(String key) {
        int position = position(key);
        // Sends the position and item id through the list's item-click path, which is how plain
        // preference rows react to a tap.
        mList.performItemClick(row(key), position, mList.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tapRow(String key) {
        // Some rows handle clicks on their inner rlContainer view rather than through the list, so
        // a list item click would not reach them.
        row(key).findViewById(R.id.rlContainer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void choose(String key, int index) {
        tap(key);
        MaterialDialog list = (MaterialDialog) ShadowDialog.getLatestDialog();
        // index is the zero-based entry in the dialog's list. findViewHolderForAdapterPosition
        // gives null for a row that has not been laid out, which would end the test with an
        // exception.
        list.getRecyclerView().findViewHolderForAdapterPosition(index).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String shownValue() {
        // A fresh row is built on each call, so the text reflects the value stored at that moment.
        return ((TextView) row("refreshDruration").findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void switchesSliderAndLinks() {
        open();
        // The notification row is a premium feature: tapping it opens an upgrade dialog and leaves
        // the checkbox and the stored setting on.
        tapRow("notification");
        MaterialDialog upgrade = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Premium feature", upgrade.getTitleView().getText().toString());
        assertTrue(((CheckBoxPreference) mFragment.findPreference("notification")).isChecked());
        assertTrue(SettingsFragment.isNotification(mActivity));
        // The dialog's positive button sends the user to the store page of the pro app.
        upgrade.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("market://details?id=mobi.meldalio.wallz.pro", shadowOf(mActivity).getNextStartedActivity().getDataString());

        // One tap on the blur row leaves isBlur true. One tap on the wifi row leaves wifi-only
        // false.
        tap("blurWall");
        assertTrue(SettingsFragment.isBlur(mActivity));
        tapRow("useWifi");
        assertFalse(MuzeiFragment.isUseWifiOnly(mActivity));

        assertEquals("12 hours", shownValue());
        SeekBar bar = row("refreshDruration").findViewById(android.R.id.progress);
        // A max of 71 gives 72 slider steps, and the check below shows that step 0 is stored as 1
        // hour.
        assertEquals(71, bar.getMax());
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        // The listener is driven as a real drag would drive it: start, move to 0, stop. The stored
        // value is checked only after the stop.
        drag.onStartTrackingTouch(bar);
        bar.setProgress(0);
        drag.onStopTrackingTouch(bar);
        assertEquals(1, MuzeiFragment.getUpdateTime(mActivity));
        assertEquals("1 hour", shownValue());

        tap("translate");
        assertEquals("http://translations.example/collaboration/project/121818",
                shadowOf(mActivity).getNextStartedActivity().getDataString());

        // Pins a shortcut through ShortcutManager. get(0) expects it to be the first pinned
        // shortcut.
        tap("createShortCut");
        ShortcutManager shortcuts = mActivity.getSystemService(ShortcutManager.class);
        assertEquals(ShortCutActivity.class.getName(),
                shortcuts.getPinnedShortcuts().get(0).getIntent().getComponent().getClassName());
    }

    @Test
    @Config(shadows = StartedBeforeKill.class)
    public void listsShowTheirChoiceAndLanguageRestartsInIt() {
        open();
        MaterialListPreference resolution = (MaterialListPreference) mFragment.findPreference("resolution");
        // A list preference's summary shows the entry that is currently chosen.
        assertEquals("HD (720 pixels wide)", resolution.getSummary().toString());
        // Picking the third entry (index 2) stores the string "2" and updates the summary to
        // match.
        choose("resolution", 2);
        assertEquals("2", Pref.getInstance().getString("resolution", null));
        assertEquals("Quad HD (1440 pixels wide)", resolution.getSummary().toString());

        MaterialListPreference language = (MaterialListPreference) mFragment.findPreference("language");
        assertEquals("Automatic", language.getSummary().toString());
        assertEquals("Deutsch (Deutschland)", language.getEntries()[2].toString());
        // Choosing a language does not switch at once. It opens a dialog that announces a restart.
        choose("language", 2);
        MaterialDialog restart = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("The app restarts to show the new language.", restart.getContentView().getText().toString());
        restart.getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming kills the process. sStarted shows that the MainActivity start was already
        // queued when the kill happened, and it is still the next started activity afterwards.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(MainActivity.class.getName(), StartedBeforeKill.sStarted.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("2", Pref.getInstance().getString("language", null));

        // Stands in for the restart: a new application attached to the same base context reads the
        // stored language "2" and applies Locale.GERMANY to its resources.
        WallzApplication restarted = new WallzApplication();
        restarted.attachBaseContext(RuntimeEnvironment.getApplication().getBaseContext());
        assertEquals(Locale.GERMANY, restarted.getResources().getConfiguration().getLocales().get(0));
    }
}
