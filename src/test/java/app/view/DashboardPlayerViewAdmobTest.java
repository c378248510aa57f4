package app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import app.dao.PropertiesDAO;
import app.model.PropertiesModel;
import support.TestSupport;

/** The interstitial ad path of the player view: loadAdmob when the screen is made, showAdmob on each playback start. */
@RunWith(RobolectricTestRunner.class)
public class DashboardPlayerViewAdmobTest {

    private final List<InterstitialAd> shown = new ArrayList<>();
    private Activity activity;
    private DashboardPlayerView dashboardPlayerView;

    @Before
    public void setUp() {
        TestSupport.reset();
        ShadowLog.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        dashboardPlayerView = new DashboardPlayerView() {
            @Override
            public void showAdmobHandler(InterstitialAd admobInter, int delay) {
                shown.add(admobInter);
            }
        };
        dashboardPlayerView.setContext(activity);
    }

    // Requests the Mobile Ads stand-in logged, each answered with no fill.
    private int adRequests() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobileAdsStandIn")) {
            if (item.msg.startsWith("loadAd")) count++;
        }
        return count;
    }

    @Test
    public void withoutPremiumAnAdIsAskedForAndNoneIsShown() {
        dashboardPlayerView.loadAdmob(activity);
        dashboardPlayerView.showAdmob(activity);

        assertEquals(1, adRequests());
        assertTrue(shown.isEmpty());
        // no ad was shown, so the 30-minute clock did not start
        assertEquals(0L, PropertiesDAO.getInstance(activity).selectLastAds().getLong());
    }

    @Test
    public void withPremiumNoAdIsAskedFor() {
        PropertiesModel premium = PropertiesDAO.getInstance(activity).selectPremium();
        premium.setValue(true);
        PropertiesDAO.getInstance(activity).update(premium);

        dashboardPlayerView.loadAdmob(activity);
        dashboardPlayerView.showAdmob(activity);

        assertEquals(0, adRequests());
        assertTrue(shown.isEmpty());
    }
}
