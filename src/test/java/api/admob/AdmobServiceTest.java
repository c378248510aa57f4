/*
 * Tests that AdmobService buys and restores the premium item against StoreBillingService, whose
 * purchases are static and so are cleared before and after each test. The service's answers from
 * the store arrive on the main looper, so each test idles it before checking the result. The tests
 * cover a purchase that ends unpaid, a purchase the store already holds, and the purchase history
 * that init restores.
 */
package api.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.android.vending.billing.StoreBillingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.dao.PropertiesDAO;
import leus.dev.app.activity.R;
import support.TestSupport;

/** Buying premium through AdmobService over the billing controller and the store's billing service. */
@RunWith(RobolectricTestRunner.class)
public class AdmobServiceTest {

    private Activity activity;

    @Before
    public void setUp() {
        // Shared test state is reset first, so the stored premium flag starts unset.
        TestSupport.reset();
        StoreBillingService.clearPurchases();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    // The store's purchases are static: none may be left for the tests that follow.
    @After
    public void tearDown() {
        StoreBillingService.clearPurchases();
    }

    @Test
    public void freshInstallIsNotPremiumAndThePurchaseFlowEndsUnpaid() {
        AdmobService admobService = new AdmobService();
        admobService.init(activity);
        // Idling lets the store's answer to the inventory query made by init arrive before the
        // flag is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(admobService.isPremium(activity));

        admobService.showPremium(activity);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(admobService.isPremium(activity));
        // The flag is kept through PropertiesDAO as the string false, not as a missing value.
        assertEquals("false", PropertiesDAO.getInstance(activity).selectPremium().getValue());
        // the store's answer is shown, not the thank-you alert
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertFalse(shadowOf(dialog).getMessage().toString().equals(activity.getString(R.string.billing_success)));
        // the store ended the flow at once, so a later result is left to the screen
        assertTrue(admobService.onActivityResult(10001, Activity.RESULT_CANCELED, null));
        admobService.close();
    }

    @Test
    public void aPurchaseMarkedInTheStoreTurnsTheFlagTrue() {
        AdmobService admobService = new AdmobService();
        admobService.init(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(admobService.isPremium(activity));

        StoreBillingService.markPurchased(activity.getPackageName(), "premium");
        // The looper is not idled here: with the item already bought in the store, showPremium
        // sets the flag before it returns.
        admobService.showPremium(activity);

        assertTrue(admobService.isPremium(activity));
        assertEquals(activity.getString(R.string.premium_show), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theStoreHistoryIsRestoredOnInitUnlessClosedFirst() {
        StoreBillingService.markPurchased(activity.getPackageName(), "premium");
        AdmobService closed = new AdmobService();
        closed.init(activity);
        // closed before the store's answer to the inventory query arrives: nothing is reported
        closed.close();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(closed.isPremium(activity));

        AdmobService admobService = new AdmobService();
        admobService.init(activity);
        // The inventory answer has not arrived yet, so the flag is still false until the looper
        // runs.
        assertFalse(admobService.isPremium(activity));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(admobService.isPremium(activity));
    }
}
