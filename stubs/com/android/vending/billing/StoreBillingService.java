package com.android.vending.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app store's in-app billing service, a service that is not rebuilt here. It sells
 * nothing: a purchase is answered as not bought, and no product is owned, unless a test's own
 * call to markPurchased records one.
 */
public class StoreBillingService {

    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;

    // Owned SKUs by package name; only markPurchased adds to it.
    private static final Map<String, Set<String>> purchases = new HashMap<>();

    /** Only for tests: records that the app with this package owns the SKU. */
    public static synchronized void markPurchased(String packageName, String sku) {
        if (!purchases.containsKey(packageName)) {
            purchases.put(packageName, new HashSet<String>());
        }
        purchases.get(packageName).add(sku);
    }

    /** Only for tests: forgets every recorded purchase. */
    public static synchronized void clearPurchases() {
        purchases.clear();
    }

    /**
     * Asks to buy the SKU: RESULT_ITEM_ALREADY_OWNED when it is owned, otherwise
     * RESULT_USER_CANCELED, since no payment can be made here.
     */
    public static synchronized int buy(String packageName, String sku) {
        return getPurchases(packageName).contains(sku) ? RESULT_ITEM_ALREADY_OWNED : RESULT_USER_CANCELED;
    }

    /** The SKUs the app with this package owns (none unless a test marked one). */
    public static synchronized List<String> getPurchases(String packageName) {
        Set<String> owned = purchases.get(packageName);
        return owned == null ? new ArrayList<String>() : new ArrayList<>(owned);
    }
}
