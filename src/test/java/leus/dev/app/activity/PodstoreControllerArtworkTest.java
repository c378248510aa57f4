/*
 * Checks PodstoreController.extractMetaImage against a LocalServer that serves one page with an
 * og:image meta tag and one without. Each test inserts an episode whose stream and page URL point
 * at the server, sets the Wi-Fi state through the ConnectivityManager shadow and calls
 * extractMetaImage. It then pumps the main looper until the Events subscriber registered in setUp
 * records an event or the time runs out, and reads the stored image back from the DAO.
 */
package leus.dev.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Date;

import api.messages.MessageEvent;
import api.controller.FeedControllerTest;
import app.dao.DashboardDAO;
import app.model.DashboardModel;
import support.LocalServer;
import support.TestSupport;

/** An episode row without artwork gets the image its page names (og:image), and the list is told to reload. */
@RunWith(RobolectricTestRunner.class)
public class PodstoreControllerArtworkTest {

    private Context context;
    private LocalServer server;
    private FeedControllerTest.Events events;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        context = RuntimeEnvironment.getApplication();
        // /article.html names an og:image, and /plain.html has no meta tags at all; the two tests
        // use them for the stored and not-stored cases.
        server = new LocalServer()
                .put("/article.html", "text/html", "<html><head><title>A</title>"
                        + "<meta name=\"description\" content=\"text\">"
                        + "<meta property=\"og:image\" content=\"http://127.0.0.1/cover.jpg\">"
                        + "</head><body>news</body></html>")
                .put("/plain.html", "text/html", "<html><head><title>B</title></head><body>news</body></html>");
        events = new FeedControllerTest.Events();
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        server.close();
    }

    private void wifi(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network info is of type Wi-Fi with subtype 0 and is always marked available; only
        // its state and its connected flag follow the argument.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected));
    }

    private DashboardModel newsItem(String path) {
        DashboardModel model = new DashboardModel();
        model.setTitle("Article " + path);
        model.setIdNavigation(1);
        model.setDateUpdate(new Date());
        model.setMediaStream(server.url(path));
        model.setUrl(server.url(path));
        // The row id from insert is written back, so the later select by id finds this episode.
        model.setId((int) DashboardDAO.getInstance(context).insert(model));
        return model;
    }

    /**
     * The fetch runs off the main thread, so this waits on the real clock: every 20 ms it idles
     * the main looper to deliver posted events, and it returns as soon as one has arrived.
     */
    private void runUntilReloadOr(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (events.list.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void pageImageIsStoredForTheEpisodeAndTheListReloads() throws Exception {
        wifi(true);
        DashboardModel item = newsItem("/article.html");
        // The item must count as a news item for the page to be read at all.
        assertTrue(item.isMediaNews());

        PodstoreController.extractMetaImage(context, item);
        runUntilReloadOr(10000);

        // The first recorded event has to be the reload, and the image must then be in the
        // database, not only on the model.
        assertEquals(MessageEvent.EventType.DASHBOARD_RELOAD, events.list.get(0).type);
        DashboardModel stored = (DashboardModel) DashboardDAO.getInstance(context).select(item.getId());
        assertEquals("http://127.0.0.1/cover.jpg", stored.getImage());
    }

    @Test
    public void nothingIsFetchedOffWifiWhenDownloadsAreWifiOnlyNorStoredForAPageWithoutImage() throws Exception {
        wifi(false);
        DashboardModel offline = newsItem("/article.html");
        PodstoreController.extractMetaImage(context, offline);
        // A short wait is enough here because no event is expected.
        runUntilReloadOr(1500);
        assertNull(((DashboardModel) DashboardDAO.getInstance(context).select(offline.getId())).getImage());

        wifi(true);
        DashboardModel plain = newsItem("/plain.html");
        PodstoreController.extractMetaImage(context, plain);
        runUntilReloadOr(1500);
        // The Wi-Fi page without og:image posts no reload and leaves the image null.
        assertTrue(events.list.isEmpty());
        assertNull(((DashboardModel) DashboardDAO.getInstance(context).select(plain.getId())).getImage());
    }
}
