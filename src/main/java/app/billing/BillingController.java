package app.billing;

import android.app.Activity;
import android.util.Log;

import api.billing.BillingDialog;
import api.billing.IabHelper;
import api.billing.IabResult;

import java.util.List;

/**
 * This app's wrapper over the store's billing: buys a product and reports what is bought through
 * the result callbacks. On creation it asks the store what was bought before (history).
 */
public abstract class BillingController {
    private static final String TAG = "BillingController";

    /**
     * Request code handed to the purchase flow.
     */
    static final int RC_REQUEST = 10001;

    private IabHelper iabHelper;

    public BillingController(Activity activity) {
        iabHelper = new IabHelper(activity);
        // Starts at once; owned products arrive later through resultBuyHistory with show false.
        queryInventoryAsync();
    }

    /** A product bought before: found in the store's history or already owned when buying. */
    public abstract void resultBuyHistory(AdmobLicenses.BillingSkuType billingSkuType, boolean show);

    /** A consumable product bought and used up (this app sells none). */
    public abstract void resultBuyConsume(AdmobLicenses.BillingSkuType billingSkuType);

    /** A product bought just now. */
    public abstract void resultBuyInstant(AdmobLicenses.BillingSkuType billingSkuType);

    /**
     * Starts buying the product; a purchase the store does not complete is shown to the user and
     * changes nothing.
     */
    public void showActionBuy(final Activity activity, final AdmobLicenses.BillingSkuType billingSkuType) {
        // After close() the helper is null and this call does nothing.
        if (iabHelper == null) return;
        iabHelper.launchPurchaseFlow(activity, billingSkuType.sku, RC_REQUEST, new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, String sku) {
                if (result.isSuccess()) {
                    resultBuyInstant(billingSkuType);
                } else if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
                    // An already owned product counts as bought. show is true here and false for
                    // the startup query.
                    resultBuyHistory(billingSkuType, true);
                } else {
                    Log.d(TAG, "Purchase not completed: " + result);
                    new BillingDialog().showAlertError(activity, result.getMessage());
                }
            }
        });
    }

    /** Asks the store what was bought and reports each known product as history. */
    public void queryInventoryAsync() {
        if (iabHelper == null) return;
        iabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, List<String> ownedSkus) {
                // A failed query reports nothing. SKUs unknown to BillingSkuType are skipped.
                if (result.isFailure()) return;
                for (String sku : ownedSkus) {
                    AdmobLicenses.BillingSkuType billingSkuType = AdmobLicenses.BillingSkuType.get(sku);
                    if (billingSkuType != null) {
                        resultBuyHistory(billingSkuType, false);
                    }
                }
            }
        });
    }

    /** Null after close(). */
    public IabHelper getIabHelper() {
        return iabHelper;
    }

    public void close() {
        if (iabHelper != null) {
            iabHelper.dispose();
            // Cleared so that repeated close() calls and later buy or query calls are no-ops.
            iabHelper = null;
        }
    }
}
