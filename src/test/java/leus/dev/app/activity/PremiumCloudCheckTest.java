package leus.dev.app.activity;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import api.messages.MessageEvent;
import app.dao.PropertiesDAO;
import support.TestSupport;

/** The premium check against the cloud licence store that the splash screen runs at start. */
@RunWith(RobolectricTestRunner.class)
public class PremiumCloudCheckTest {

    private final List<MessageEvent.EventType> events = new ArrayList<>();

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        events.add(event.type);
    }

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void theCloudCheckAtStartLeavesTheFlagFalse() {
        // with a signed-in account the check asks the licence store for this user
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("listener@example.com", "com.google"));
        EventBus.getDefault().register(this);

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(PropertiesDAO.getInstance(activity).selectPremium().isValue());
        assertFalse(events.contains(MessageEvent.EventType.PREMIUM_VERSION));
    }
}
