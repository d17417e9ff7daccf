/*
 * Stand-in for the app store's billing service (the store app the real build binds to for in-app
 * purchases), which is not available here. It answers as the store does for an account that owns
 * nothing: no owned items, and every purchase flow ends cancelled. It has no other answer.
 *
 * Test seam: the answering store is the replaceable static instance below. A test may install a
 * subclass of its own with setInstance(...) (and put the default back with setInstance(null));
 * no code outside the tests does so.
 */
package appstore.billing;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.List;

public class StoreBilling {
    /** Result extra: the store's response code for a purchase flow. */
    public static final String EXTRA_RESPONSE_CODE = "RESPONSE_CODE";
    /** Result extra: the item the purchase flow was for. */
    public static final String EXTRA_SKU = "SKU";

    public static final int RESPONSE_OK = 0;
    public static final int RESPONSE_USER_CANCELED = 1;
    public static final int RESPONSE_ERROR = 6;

    private static StoreBilling sInstance = new StoreBilling();

    public static StoreBilling getInstance() {
        return sInstance;
    }

    @VisibleForTesting
    public static void setInstance(StoreBilling store) {
        sInstance = store != null ? store : new StoreBilling();
    }

    /**
     * Binds the store; true when it can be asked.
     */
    public boolean connect(Context context) {
        return true;
    }

    public void disconnect() {
    }

    /**
     * The in-app items the signed-in account owns.
     */
    public List<String> getOwnedItems(Context context) {
        return new ArrayList<>();
    }

    /**
     * The intent of the store's purchase screen for sku; started for a result, it finishes with
     * what purchase(...) answers.
     */
    public Intent getBuyIntent(Context context, String sku) {
        Intent intent = new Intent(context, PurchaseActivity.class);
        intent.putExtra(EXTRA_SKU, sku);
        return intent;
    }

    /**
     * Runs the purchase flow for sku and returns its result data (EXTRA_RESPONSE_CODE,
     * EXTRA_SKU). Here the flow always ends cancelled.
     */
    public Intent purchase(Context context, String sku) {
        Intent data = new Intent();
        data.putExtra(EXTRA_RESPONSE_CODE, RESPONSE_USER_CANCELED);
        data.putExtra(EXTRA_SKU, sku);
        return data;
    }
}
