package mobi.qualeren.oemwallpapers.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import appstore.billing.StoreBilling;

/**
 * The app's purchase state. The store is asked what the account owns (at start, on connect and
 * after a purchase flow reports success) and its answer is recorded; isPurchased reads that record.
 */
public class BillingHelper {
    /**
     * The in-app item that unlocks the premium features.
     */
    private static final String SKU_PREMIUM = "mobi.meldalio.wallz";
    private static final String KEY_PURCHASED = "key_is_purchased";

    private Context mContext;
    private StoreBilling mStore;

    public BillingHelper(Context context) {
        mContext = context;
    }

    /**
     * Binds the store and records what the account owns. Paired with release().
     */
    public void connect() {
        if (mStore != null) {
            return;
        }
        StoreBilling store = StoreBilling.getInstance();
        if (store.connect(mContext)) {
            mStore = store;
            record(mContext, store);
        }
    }

    public void release() {
        if (mStore != null) {
            mStore.disconnect();
            mStore = null;
        }
    }

    /**
     * Starts the store's purchase flow for sku; its result comes back to the activity's
     * onActivityResult with requestCode, for processPurchaseResult.
     */
    public void buy(String sku, Activity activity, int requestCode) {
        activity.startActivityForResult(StoreBilling.getInstance().getBuyIntent(activity, sku), requestCode);
    }

    /**
     * Starts the store's purchase flow with no result back; a purchase is picked up by the next
     * connect() or recheckPurchase.
     */
    public void buy(String sku, Context context) {
        Intent intent = StoreBilling.getInstance().getBuyIntent(context, sku);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Handles the purchase flow's result data. When the store reports success, what the account
     * owns is asked again and recorded; a cancelled or failed flow changes nothing.
     */
    public void processPurchaseResult(Intent data) {
        if (data == null) {
            return;
        }
        int response = data.getIntExtra(StoreBilling.EXTRA_RESPONSE_CODE, StoreBilling.RESPONSE_ERROR);
        if (response == StoreBilling.RESPONSE_OK) {
            recheckPurchase(mContext);
        }
    }

    /**
     * The recorded purchase state (false until the store has reported the premium item owned).
     */
    public static boolean isPurchased(Context context) {
        return Pref.getInstance().getBool(KEY_PURCHASED, false);
    }

    /**
     * Asks the store what the account owns and records the answer. When the store can't be
     * reached the recorded state stays.
     */
    public static void recheckPurchase(Context context) {
        StoreBilling store = StoreBilling.getInstance();
        if (store.connect(context)) {
            try {
                record(context, store);
            } finally {
                store.disconnect();
            }
        }
    }

    private static void record(Context context, StoreBilling store) {
        List<String> owned = store.getOwnedItems(context);
        Pref.getInstance().setBool(KEY_PURCHASED, owned != null && owned.contains(SKU_PREMIUM));
    }
}
