/*
 * Tests of the premium state: the drawer's "Go premium" dialog and its buy, store and paid paths,
 * the promo ad cell in a category's wall grid, and the settings notification switch once paid.
 * setPaid swaps the StoreBilling singleton for one that reports the item as owned and then
 * rechecks the purchase, so every step after it sees the paid state. For that reason each test
 * checks the unpaid behaviour first. Dialog buttons are pressed on the latest MaterialDialog
 * shown.
 */
package mobi.qualeren.oemwallpapers;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import appstore.billing.PurchaseActivity;
import appstore.billing.StoreBilling;
import mobi.qualeren.oemwallpapers.adapter.holder.AdBaseHolder;
import mobi.qualeren.oemwallpapers.model.Category;
import mobi.qualeren.oemwallpapers.model.SlideMenu;
import mobi.qualeren.oemwallpapers.utils.BillingHelper;
import mobi.qualeren.oemwallpapers.utils.Pref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The premium dialog, the unpaid store answer, and what the paid state hides. */
public class PremiumTest extends AppTestBase {

    /**
     * Returns the adapter position of the first SlideMenu item with this name, or -1 if there is
     * none. Items that are not SlideMenu entries are skipped.
     */
    private static int row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof SlideMenu && name.equals(((SlideMenu) item).getName())) return i;
        }
        return -1;
    }

    static void clickRow(ListView list, String name) {
        // Asserting first makes a missing row fail with its name, instead of a click at position
        // -1.
        assertTrue(name, row(list, name) >= 0);
        shadowOf(list).performItemClick(row(list, name));
    }

    private static void press(DialogAction action) {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(action).performClick();
    }

    private static void setPaid(Application app) {
        // Only getOwnedItems is overridden, to report a single owned item.
        StoreBilling.setInstance(new StoreBilling() {
            @Override
            public List<String> getOwnedItems(Context c) {
                return Arrays.asList("mobi.meldalio.wallz");
            }
        });
        // The recheck makes the helper read the replaced billing instance, so isPurchased turns
        // true.
        BillingHelper.recheckPurchase(app);
    }

    @Test
    public void premiumRowBuysUnpaidRestoresToStoreAndGoesWhenPaid() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = main.findViewById(R.id.list_slidemenu);

        clickRow(drawer, "Go premium");
        press(DialogAction.POSITIVE);
        ShadowActivity.IntentForResult buy = shadowOf(main).getNextStartedActivityForResult();
        // The positive button starts the purchase screen for a result, with request code 101.
        assertEquals(101, buy.requestCode);
        PurchaseActivity store = Robolectric.buildActivity(PurchaseActivity.class, buy.intent).create().get();
        // The purchase screen is created only far enough to set its result, which is then
        // delivered to main as the purchase answer.
        shadowOf(main).receiveResult(buy.intent, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        assertFalse(BillingHelper.isPurchased(main));
        // With an unpaid answer, the app stays unpaid and the row stays in the drawer.
        assertTrue(row(drawer, "Go premium") >= 0);
        // Clearing the earlier starts lets the next read return the market intent.
        shadowOf(main).clearNextStartedActivities();

        clickRow(drawer, "Go premium");
        press(DialogAction.NEUTRAL);
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The neutral button opens the store page of the pro package.
        assertEquals("market://details?id=mobi.meldalio.wallz.pro", market.getDataString());

        setPaid(main.getApplication());
        clickRow(drawer, "Go premium");
        press(DialogAction.NEUTRAL);
        // Once paid, the same press removes the row and starts nothing.
        assertEquals(-1, row(drawer, "Go premium"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void promoCellShowsForUnpaidAndPaidHidesItAndTheUpgradeDialog() throws Exception {
        Category samsung = new Category();
        samsung.setName("Samsung");
        // setWall gives the category path from which DetailActivity loads its walls.
        samsung.setWall("Samsung/wall");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("extra_category", samsung);

        DetailActivity unpaid = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
        waitUntil("walls", () -> unpaid.mWalls.size() == 7);
        // Position 7 comes right after the 7 walls, where the unpaid grid is expected to hold the
        // ad cell. Scrolling makes the RecyclerView bind it.
        unpaid.mRecyclerView.scrollToPosition(7);
        waitUntil("ad cell", () -> unpaid.mRecyclerView.findViewHolderForAdapterPosition(7) != null);
        RecyclerView.ViewHolder ad = unpaid.mRecyclerView.findViewHolderForAdapterPosition(7);
        assertTrue(ad instanceof AdBaseHolder);
        assertEquals(View.VISIBLE, ad.itemView.findViewById(R.id.iv_ads_large).getVisibility());
        ad.itemView.findViewById(R.id.ad_layout).performClick();
        // The promo is started through the application context, so its intent is read from the
        // application's shadow.
        Intent promo = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=mobi.meldalio.weather", promo.getDataString());

        setPaid(RuntimeEnvironment.getApplication());
        DetailActivity paid = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
        waitUntil("walls", () -> paid.mWalls.size() == 7);
        // When paid, the adapter holds only the 7 walls, with no ad cell.
        assertEquals(7, paid.mRecyclerView.getAdapter().getItemCount());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.setting_container);
        Preference notification = fragment.findPreference("notification");
        ListView list = fragment.getView().findViewById(android.R.id.list);
        // The preference list may hold other rows, so the loop finds the notification preference's
        // position and clicks it as a user would.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == notification) shadowOf(list).performItemClick(i);
        }
        assertFalse(Pref.getInstance().getBool("notification", true));
        // The switch turns off from its default of true without any upgrade dialog being shown.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
