/*
 * Stand-in for the app store's purchase screen (part of the store stand-in, see StoreBilling). It
 * shows nothing: it asks StoreBilling for the flow's result and finishes with it.
 */
package appstore.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PurchaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String sku = getIntent().getStringExtra(StoreBilling.EXTRA_SKU);
        Intent data = StoreBilling.getInstance().purchase(this, sku);
        int response = data.getIntExtra(StoreBilling.EXTRA_RESPONSE_CODE, StoreBilling.RESPONSE_ERROR);
        setResult(response == StoreBilling.RESPONSE_OK ? RESULT_OK : RESULT_CANCELED, data);
        finish();
    }
}
