package api.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.StoreBillingService;

import java.util.List;

/**
 * Talks to the app store's billing service for this app's package: buys a SKU and lists the SKUs
 * already bought. Listeners are not called after dispose().
 */
public class IabHelper {

    /**
     * IabResult.isSuccess compares against this value, so only this code counts as success.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = StoreBillingService.RESULT_OK;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = StoreBillingService.RESULT_ITEM_ALREADY_OWNED;

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, String sku);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, List<String> ownedSkus);
    }

    private final String packageName;
    private boolean disposed = false;
    // Request code of the purchase flow in progress, -1 when none.
    private int purchaseRequestCode = -1;

    public IabHelper(Context context) {
        this.packageName = context.getPackageName();
    }

    /**
     * Asks the store to buy the SKU and reports its answer to the listener. The store answers at
     * once, so the flow has ended when this returns.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        if (disposed) return;
        // Held only while the store answers; it is -1 again before the listener runs.
        purchaseRequestCode = requestCode;
        int response = StoreBillingService.buy(packageName, sku);
        purchaseRequestCode = -1;
        listener.onIabPurchaseFinished(new IabResult(response, "Purchase of " + sku), sku);
    }

    /**
     * Returns true when the result belongs to a purchase flow of this helper in progress, which it
     * then ends; false for any other result, which the caller handles itself.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // False after dispose() or when no purchase flow with this request code is running, so the
        // caller keeps the result.
        if (disposed || requestCode != purchaseRequestCode) return false;
        purchaseRequestCode = -1;
        return true;
    }

    /** Lists the SKUs bought; the listener is called later on the main thread. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // Always posted, even from the main thread, so the listener runs after this method has
        // returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Checked when the post runs, so a dispose() between the query and the run drops
                // the answer.
                if (disposed) return;
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory"),
                        StoreBillingService.getPurchases(packageName));
            }
        });
    }

    public void dispose() {
        disposed = true;
    }
}
