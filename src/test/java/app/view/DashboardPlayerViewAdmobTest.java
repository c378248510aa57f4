/*
 * Tests the interstitial path of DashboardPlayerView without showing any ad. An anonymous subclass
 * replaces showAdmobHandler and records each ad it is handed in a list. Ad requests are counted
 * from log lines under a fixed tag that begin with "loadAd". One test checks that without premium
 * exactly one request is made and the last-ad time stays 0. Another stores premium as true and
 * expects no request at all. A separate test lays out the full player layout and reads the HTML
 * the info WebView last loaded, to find the episode's whole description.
 */
package app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import app.dao.PropertiesDAO;
import app.model.DashboardModel;
import app.model.NavigationModel;
import app.model.NavigationType;
import app.model.PropertiesModel;
import leus.dev.app.activity.R;
import support.Menus;
import support.TestSupport;

/**
 * The interstitial ad path of the player view: loadAdmob when the screen is made, showAdmob on each playback start;
 * and the pager's info page.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardPlayerViewAdmobTest {

    /**
     * Holds every ad passed to showAdmobHandler. An empty list means the view never tried to
     * display one.
     */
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
        // Counts only log messages that start with "loadAd", so other lines under the same tag do
        // not change the count.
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

    // The document a WebView shows for its last load: a data URL that is not base64 ends at its first '#'.
    private static String page(WebView webView) {
        ShadowWebView shadow = shadowOf(webView);
        // A load with a base URL takes precedence over a plain loadData call.
        if (shadow.getLastLoadDataWithBaseURL() != null) return shadow.getLastLoadDataWithBaseURL().data;
        ShadowWebView.LoadData load = shadow.getLastLoadData();
        // Base64 data is decoded with flags 0. Plain data is cut at its first '#', so "a#b" gives
        // "a", and text with no '#' comes back whole.
        return "base64".equals(load.encoding) ? new String(Base64.decode(load.data, 0)) : load.data.split("#")[0];
    }

    @Test
    public void theInfoPageShowsTheWholeDescription() {
        Menus.startMain();
        final NavigationModel channel = Menus.channel(activity, "Channel", "http://127.0.0.1:9/feed.xml", "podcast", NavigationType.GROUP_PODCAST.code);
        final DashboardModel episode = Menus.episode(activity, channel, "Episode", "http://127.0.0.1:9/e.mp3", 1000L);
        // Fixes the episode and channel the view reads, and makes showAdmobHandler do nothing, so
        // the layout shows known content.
        DashboardPlayerView view = new DashboardPlayerView() {
            @Override
            public DashboardModel getDashboardModel() {
                return episode;
            }

            @Override
            public NavigationModel getNavigationModel() {
                return channel;
            }

            @Override
            public void showAdmobHandler(InterstitialAd admobInter, int delay) {
            }
        };
        view.setContext(activity);
        activity.setContentView(R.layout.activity_full_player_inbox_lite);
        view.loadActionPlayerFull(activity);
        View root = activity.findViewById(android.R.id.content);
        // Gives the content tree a fixed 480 by 800 size and lays it out, so views that only fill
        // in during layout are set before the WebView is read.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);

        assertTrue(page((WebView) activity.findViewById(R.id.info_webView)).contains("About Episode, a long enough text."));
    }

    @Test
    public void withPremiumNoAdIsAskedFor() {
        PropertiesModel premium = PropertiesDAO.getInstance(activity).selectPremium();
        premium.setValue(true);
        // Premium is read from the stored property, so the new value must be written through the
        // DAO to take effect.
        PropertiesDAO.getInstance(activity).update(premium);

        dashboardPlayerView.loadAdmob(activity);
        dashboardPlayerView.showAdmob(activity);

        assertEquals(0, adRequests());
        assertTrue(shown.isEmpty());
    }
}
