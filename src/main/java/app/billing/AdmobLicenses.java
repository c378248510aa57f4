package app.billing;

import android.content.Context;

import leus.dev.app.activity.R;

/**
 * The ad and billing settings of this app: the ad ids (string resources admob_*, left unset since
 * no ads account belongs to this build), the devices that ask for test ads, and the store SKUs.
 */
public class AdmobLicenses {

    public enum TypeAds {
        APP(R.string.admob_app_id),
        PLAYER(R.string.admob_unit_player),
        DASHBOARD(R.string.admob_unit_dashboard);

        /**
         * Read by getAds through the context.
         */
        final int resId;

        TypeAds(int resId) {
            this.resId = resId;
        }
    }

    /** Devices whose ad requests are marked as test requests. */
    public enum Devices {
        EMULATOR("emulator");

        public final String code;

        Devices(String code) {
            this.code = code;
        }
    }

    /** Products sold in the app store, by SKU. */
    public enum BillingSkuType {
        SKU_PREMIUM("premium");

        public final String sku;

        BillingSkuType(String sku) {
            this.sku = sku;
        }

        // Null when no product has that SKU.
        public static BillingSkuType get(String sku) {
            for (BillingSkuType type : values()) {
                // A null sku matches nothing and gives null, because equals is called on the
                // stored SKU.
                if (type.sku.equals(sku)) {
                    return type;
                }
            }
            return null;
        }
    }

    private final Context context;

    public AdmobLicenses(Context context) {
        this.context = context;
    }

    /**
     * Needs a context able to resolve this app's string resources.
     */
    public String getAds(TypeAds typeAds) {
        return context.getString(typeAds.resId);
    }
}
