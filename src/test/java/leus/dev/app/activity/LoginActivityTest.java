/*
 * Runs app start-up as Android does. The manifest's launcher LoginActivity shows its splash, and
 * moving the main looper 3 s on lets it start PodstoreActivity. serveBundledFeeds puts an RSS feed
 * at each FEEDS path and sets the JVM's HTTP proxy to the local server, so the bundled channel
 * URLs load from it. restoreProxy puts the saved port back in tearDown. mainScreen waits on real
 * time for FeedController's start-up downloads, draining the looper as it goes. The helpers drawer
 * and list read what the screen shows. The tests check the drawer, inbox rows and mini player,
 * channel selection and search. They also check that a second start does not duplicate channels,
 * starting without the update, starting without the splash, and a German locale getting the
 * default channels.
 */
package leus.dev.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import api.controller.FeedController;
import api.messages.MessageEvent;
import api.utils.FunctionsUtils;
import app.dao.NavigationDAO;
import app.model.DashboardModel;
import app.model.NavigationModel;
import app.view.DashboardController;
import app.view.NavigationController;
import support.LocalServer;
import support.TestSupport;

/**
 * The start as Android runs it: the launcher LoginActivity, 3 s later the main screen PodstoreActivity with the
 * bundled channels in the drawer and their episodes, fetched at start from a local server that stands in for
 * the feeds' hosts (an HTTP proxy on 127.0.0.1).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /** The bundled English channels whose feeds the local server serves, by the path of their feeds.xml URL. */
    static final String[][] FEEDS = {
            {"/eng/science-hour.xml", "Science Hour"},
            {"/eng/history-talks.xml", "History Talks"},
            {"/eng/morning-news.xml", "Morning News"},
    };

    private Application app;
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // These static lists outlive a single test, so they are emptied before each start-up.
        FeedController.listDownloads.clear();
        NavigationController.getList().clear();
        app = RuntimeEnvironment.getApplication();
        // The feeds are served and the proxy is set before the player service is bound and any
        // activity starts fetching.
        server = serveBundledFeeds();
        TestSupport.bindPlayerService(app);
    }

    @After
    public void tearDown() {
        // Restores the proxy before closing the server, so no later request goes to a closed port.
        restoreProxy();
        server.close();
    }

    /** An RSS feed of two dated episodes (news items are stored by their link, podcasts by their enclosure). */
    static String feed(String title) {
        StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>\n")
                .append("<title>").append(title).append("</title>\n<link>http://feeds.example.com/</link>\n");
        // Counts down, so "episode 2" comes first in the feed. The day is "0" followed by i, which
        // gives "02" and "01".
        for (int i = 2; i >= 1; i--) {
            rss.append("<item><title>").append(title).append(" episode ").append(i).append("</title>\n")
                    .append("<link>http://feeds.example.com/page/").append(i).append("</link>\n")
                    .append("<published>0").append(i).append(" Dec 2026 10:00:00 GMT</published>\n")
                    .append("<enclosure url=\"http://feeds.example.com/media/").append(i).append(".mp3\" length=\"1000\" type=\"audio/mpeg\"/>\n")
                    .append("</item>\n");
        }
        return rss.append("</channel></rss>\n").toString();
    }

    /** The build's own proxy setting (a closed port on 127.0.0.1, so that no test reaches another host). */
    private static String proxyPort;

    static void restoreProxy() {
        // When no port was saved, both proxy properties are cleared. Otherwise only the port is
        // put back, and the host stays 127.0.0.1.
        if (proxyPort == null) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        } else {
            System.setProperty("http.proxyPort", proxyPort);
        }
    }

    /** Serves the feeds and routes the app's plain HTTP through the server, as the hosts of the bundled URLs. */
    static LocalServer serveBundledFeeds() throws Exception {
        LocalServer server = new LocalServer();
        for (String[] entry : FEEDS) {
            server.put(entry[0], "application/rss+xml", feed(entry[1]));
        }
        String url = server.url("/");
        // Saves the existing port before it is overwritten, for restoreProxy to use.
        proxyPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", url.substring(url.lastIndexOf(':') + 1, url.length() - 1));
        return server;
    }

    /** Under Robolectric a bound service needs its binder registered. */
    /** The launcher start: LoginActivity, the clock past 3 s, then the activity it started. */
    static ActivityController<PodstoreActivity> start(Application app) throws InterruptedException {
        splash(app);
        return mainScreen(app);
    }

    /** The launcher activity as Android starts it from the manifest. */
    static LoginActivity splash(Application app) {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails if the manifest's launcher activity is not LoginActivity.
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
    }

    /** Moves the clock past the splash's 3 s and starts the activity it asked for. */
    static ActivityController<PodstoreActivity> mainScreen(Application app) throws InterruptedException {
        // The splash starts the next activity from the application context after 3 s, so the
        // intent is read from the app, not the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PodstoreActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<PodstoreActivity> controller = Robolectric.buildActivity(PodstoreActivity.class, next).setup();
        // waits for the start-up feed update
        long end = System.currentTimeMillis() + 30000;
        while (FeedController.getInstance().hasDownload() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static List<String> drawer(PodstoreActivity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.podstore_drawer)).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Titles are trimmed because the drawer rows may carry surrounding spaces.
            titles.add(((NavigationModel) adapter.getItem(i)).getTitle().trim());
        }
        return titles;
    }

    static RecyclerView list(PodstoreActivity activity) {
        RecyclerView list = activity.findViewById(R.id.podstore_list);
        // A RecyclerView creates child rows only when measured and laid out. This gives it 480 by
        // 1600, so getChildAt can reach the first rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void launcherShowsSplashThenMainScreenWithDrawerEpisodesAndPlayer() throws Exception {
        LoginActivity login = splash(app);
        // Whitespace runs, line breaks included, are collapsed to single spaces before the title
        // is compared.
        assertEquals("INBOX READER", text(login.getWindow().getDecorView(), R.id.appTitle).replaceAll("\\s+", " "));
        assertEquals("Justice League vs Avengers - 4.8", text(login.getWindow().getDecorView(), R.id.version));

        PodstoreActivity activity = mainScreen(app).get();
        // The activity that was started must be the one held in PodstoreActivity's static
        // instance.
        assertTrue(PodstoreActivity.getInstance() == activity);
        assertNotNull(activity.gePlayerControllerService());

        List<String> drawer = drawer(activity);
        assertEquals(drawer.toString(), 0, drawer.indexOf("Inbox"));
        assertTrue(drawer.toString(), drawer.containsAll(java.util.Arrays.asList("History", "Downloads", "Completed",
                "Podcasts", "Science Hour", "History Talks", "Radios", "City Radio", "Feed Channel", "Morning News", "Tech Notes",
                "Videos", "Maker Videos")));

        // the inbox lists the episodes the start-up update stored, newest first; the first row is expanded
        assertEquals("Inbox", ((TextView) activity.findViewById(R.id.podstore_title)).getText().toString());
        RecyclerView list = list(activity);
        // and the radio station's one row, dated at its storing
        assertEquals(2 * FEEDS.length + 1, list.getAdapter().getItemCount());
        assertEquals("CITY RADIO", text(list.getChildAt(0), R.id.adapter_calvetia_title_head));
        // The row at child 1, the newest feed episode after the radio row, is the one shown
        // expanded.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.adapterinboxfull).getVisibility());
        assertTrue(text(list.getChildAt(1), R.id.adapter_download_title).endsWith("episode 2"));

        // the mini player shows the last played episode once one is selected
        DashboardController.getInstance().setDashboardModelSelected(DashboardController.getInstance().getList().get(3).getId());
        FunctionsUtils.notifyBus(MessageEvent.EventType.UPDATE_PLAYER);
        assertEquals(DashboardController.getInstance().getList().get(3).getTitle(),
                ((TextView) activity.findViewById(R.id.dashboard_title)).getText().toString());
    }

    @Test
    public void tappingAChannelShowsItsEpisodesAndSecondStartStoresChannelsOnce() throws Exception {
        PodstoreActivity activity = start(app).get();
        int channels = NavigationDAO.getInstance(app).selectAllPodcastByType().size()
                + NavigationDAO.getInstance(app).selectAllNewsByType().size()
                + NavigationDAO.getInstance(app).selectAllVideoByType().size();
        // Five channels are stored across the podcast, news and video types, counted from the
        // database.
        assertEquals(5, channels);

        ListView drawer = activity.findViewById(R.id.podstore_drawer);
        int position = drawer(activity).indexOf("History Talks");
        // Clicks by position in the drawer adapter. The view argument is null, which the click
        // handler must accept.
        drawer.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("History Talks", ((TextView) activity.findViewById(R.id.podstore_title)).getText().toString());
        RecyclerView list = list(activity);
        // Only the chosen channel's two episodes are listed, and every one carries its title as
        // subtitle.
        assertEquals(2, list.getAdapter().getItemCount());
        for (DashboardModel episode : DashboardController.getInstance().getList()) {
            assertEquals("History Talks", episode.getSubtitle());
        }
        assertEquals("2 / 2", ((TextView) activity.findViewById(R.id.podstore_subtitle)).getText().toString());

        // the search box lists matching titles only
        SearchView search = activity.findViewById(R.id.podstore_search);
        // Submitting the query narrows the list to the one title that matches.
        search.setQuery("Science Hour episode 1", true);
        assertEquals(1, list.getAdapter().getItemCount());

        // a second start finds the channels already stored
        start(app);
        // After the second full start, the three type counts must add up to the same total as
        // before.
        assertEquals(channels, NavigationDAO.getInstance(app).selectAllPodcastByType().size()
                + NavigationDAO.getInstance(app).selectAllNewsByType().size()
                + NavigationDAO.getInstance(app).selectAllVideoByType().size());
    }

    @Test
    public void withoutStartUpdateFeedNoFeedIsFetchedAndRemovingTheShownChannelReturnsToInbox() throws Exception {
        // With start-up update off, no feed is fetched, so the inbox list is empty.
        TestSupport.withoutStartUpdate(app);

        PodstoreActivity activity = start(app).get();
        assertEquals(0, list(activity).getAdapter().getItemCount());

        NavigationModel channel = NavigationDAO.getInstance(app).selectByTitle("Science Hour");
        // Sends the same bus event a drawer click does, using the stored channel's id.
        FunctionsUtils.notifyBus(MessageEvent.EventType.NAVIGATION_CLICK, channel.getId());
        assertEquals("Science Hour", ((TextView) activity.findViewById(R.id.podstore_title)).getText().toString());

        NavigationDAO.getInstance(app).delete(channel.getId());
        // The channel is deleted from storage first, then NAVIGATION_REMOVE makes the screen leave
        // it for Inbox and drop it from the drawer.
        FunctionsUtils.notifyBus(MessageEvent.EventType.NAVIGATION_REMOVE, channel.getId());
        assertEquals("Inbox", ((TextView) activity.findViewById(R.id.podstore_title)).getText().toString());
        assertFalse(drawer(activity).contains("Science Hour"));
    }

    @Test
    public void startedWithoutTheSplashTheMainScreenStoresAndShowsTheChannelsItself() throws Exception {
        TestSupport.withoutStartUpdate(app);
        // as LanguageActivity starts it: no NavigationController.initList before
        PodstoreActivity activity = Robolectric.buildActivity(PodstoreActivity.class).setup().get();
        assertTrue(drawer(activity).toString(), drawer(activity).containsAll(java.util.Arrays.asList("Inbox", "Science Hour", "Maker Videos")));
    }

    @Test
    @Config(qualifiers = "de")
    public void otherLanguagesGetTheDefaultChannels() throws Exception {
        // Under the "de" qualifier, the drawer holds the default World channels and none of the
        // English bundled ones.
        PodstoreActivity activity = start(app).get();
        List<String> drawer = drawer(activity);
        assertTrue(drawer.toString(), drawer.containsAll(java.util.Arrays.asList("World Podcast", "World News", "World Videos")));
        assertFalse(drawer.contains("Science Hour"));
    }
}
