package leus.dev.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;

import com.android.vending.billing.StoreBillingService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import api.messages.MessageEvent;
import app.dao.PropertiesDAO;
import support.TestSupport;

/** The premium checks at start: the cloud licence store asked by the splash screen, the store's billing and ads by the main screen. */
@RunWith(RobolectricTestRunner.class)
public class PremiumAtStartTest {

    private final List<MessageEvent.EventType> events = new ArrayList<>();

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        events.add(event.type);
    }

    @Before
    public void setUp() {
        TestSupport.reset();
        // The store's purchases are static and would otherwise carry over from earlier tests.
        StoreBillingService.clearPurchases();
        ShadowLog.clear();
    }

    // Starts the main screen with its player service bound and no feed update.
    private PodstoreActivity startMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.withoutStartUpdate(app);
        TestSupport.bindPlayerService(app);
        return Robolectric.buildActivity(PodstoreActivity.class).setup().get();
    }

    // The store's purchases are static: none may be left for the tests that follow.
    @After
    public void tearDown() {
        StoreBillingService.clearPurchases();
    }

    @Test
    public void theMainScreenAsksForAnAdAndRestoresOnlyAPurchaseTheStoreHolds() {
        PodstoreActivity activity = startMainScreen();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PropertiesDAO.getInstance(activity).selectPremium().isValue());
        // Exactly one ad request is logged for one main-screen start.
        assertEquals(1, ShadowLog.getLogsForTag("MobileAdsStandIn").stream().filter(l -> l.msg.startsWith("loadAd")).count());

        // the toolbar's upgrade button starts the purchase, which the store ends unpaid
        activity.findViewById(R.id.podstore_premium).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
        // The store ends the purchase unpaid, so the dialog must not show the success text and the
        // flag must stay false.
        assertNotEquals(activity.getString(R.string.billing_success), shadowOf(answer).getMessage().toString());
        assertFalse(PropertiesDAO.getInstance(activity).selectPremium().isValue());
        activity.finish();

        TestSupport.reset();
        // Marked after the reset, so the second start finds the purchase held by the store and
        // restores it.
        StoreBillingService.markPurchased(activity.getPackageName(), "premium");
        activity = startMainScreen();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PropertiesDAO.getInstance(activity).selectPremium().isValue());
    }

    @Test
    public void theCloudCheckAtStartLeavesTheFlagFalse() {
        // with a signed-in account the check asks the licence store for this user
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("listener@example.com", "com.google"));
        // Subscribes this test so that a PREMIUM_VERSION event posted during the start is
        // recorded.
        EventBus.getDefault().register(this);

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(PropertiesDAO.getInstance(activity).selectPremium().isValue());
        // The cloud check must neither set the flag nor announce the premium version.
        assertFalse(events.contains(MessageEvent.EventType.PREMIUM_VERSION));
    }
}
