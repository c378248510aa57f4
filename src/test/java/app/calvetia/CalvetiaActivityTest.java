/*
 * Robolectric tests that open CalvetiaActivity the way a user does, from the toolbar button of a
 * running PodstoreActivity, and check its five bottom tabs and its player strip. Setup stores a
 * podcast channel and a YouTube channel whose URLs point at a LocalServer, and four episodes dated
 * 3, 2, 1 and 0 hours ago, one of them with a 1 KB local file. It then binds the player service
 * and starts the main screen, in that order, so DashboardController already holds the inbox list
 * when Calvetia opens. Every helper goes through the main looper, which is idled after each click
 * so posted work and fragment changes have run before any assertion. Teardown stops the service,
 * drains the looper and then closes the server.
 */
package app.calvetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Date;

import api.handler.PlayerHandler;
import api.player.PlayerControllerService;
import app.dao.DashboardDAO;
import app.dao.NavigationDAO;
import app.model.DashboardModel;
import app.model.NavigationModel;
import app.model.NavigationType;
import app.view.DashboardController;
import leus.dev.app.activity.PodstoreActivity;
import leus.dev.app.activity.R;
import support.LocalServer;
import support.TestSupport;

/** The second home screen, opened from the running main screen. */
@RunWith(RobolectricTestRunner.class)
public class CalvetiaActivityTest {

    /**
     * The application context shared by the DAOs, the local file and the bound service.
     */
    private Application app;
    private LocalServer server;
    /**
     * Bound in setUp before the main screen starts and stopped in tearDown; the player test loads
     * its episode through it.
     */
    private PlayerControllerService service;
    /**
     * Row id of "Stars and planets", the episode the player test selects and plays.
     */
    private int podcastOne;
    /**
     * The running main screen; startCalvetia clicks its toolbar button and reads the intent it
     * starts.
     */
    private PodstoreActivity main;

    @Before
    public void setUp() throws IOException {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        server = new LocalServer();
        // no feed update at start: the stored episodes are the ones below
        TestSupport.withoutStartUpdate(app);

        NavigationDAO navigationDAO = NavigationDAO.getInstance(app);
        // insert returns the new row id as a long; it is cast to int because the models and the
        // store helper take int ids.
        int podcasts = (int) navigationDAO.insert(new NavigationModel("Science hour", server.url("/science.xml"), "podcast", NavigationType.GROUP_PODCAST.code));
        int videos = (int) navigationDAO.insert(new NavigationModel("Maker videos", server.url("/videos.xml"), "youtube", NavigationType.GROUP_YOUTUBE.code));

        // A file of 1024 zero bytes gives "Rivers of the world" real local media, which makes it
        // the only entry of the download tab.
        File local = new File(app.getFilesDir(), "episode-two.mp3");
        try (FileOutputStream out = new FileOutputStream(local)) {
            out.write(new byte[1024]);
        }
        DashboardDAO dashboardDAO = DashboardDAO.getInstance(app);
        // The hours ago are 3, 2, 1 and 0, so newest first the order is boat, chair, rivers,
        // stars, which is the order the Timeline tab is expected to show.
        podcastOne = store(dashboardDAO, podcasts, NavigationType.GROUP_PODCAST.code, "Stars and planets", server.url("/one"), server.url("/one.mp3"), null, 3);
        store(dashboardDAO, podcasts, NavigationType.GROUP_PODCAST.code, "Rivers of the world", server.url("/two"), server.url("/two.mp3"), local.getAbsolutePath(), 2);
        store(dashboardDAO, videos, NavigationType.GROUP_YOUTUBE.code, "A wooden chair", "https://www.youtube.com/watch?v=chair", "https://www.youtube.com/watch?v=chair", null, 1);
        store(dashboardDAO, videos, NavigationType.GROUP_YOUTUBE.code, "A small boat", "https://www.youtube.com/watch?v=boat", "https://www.youtube.com/watch?v=boat", null, 0);

        // the main screen holds the player service and loads the inbox list
        service = TestSupport.bindPlayerService(app);
        // Built only after the rows are stored and the service is bound, so the main screen's
        // inbox load sees all four episodes.
        main = Robolectric.buildActivity(PodstoreActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // The service is stopped first, the looper then runs what that posts, and the server
        // closes last.
        service.stop();
        shadowOf(Looper.getMainLooper()).idle();
        server.close();
    }

    /**
     * Stores one episode and returns its new row id. local is null for streamed episodes and a
     * file path for a downloaded one.
     */
    private static int store(DashboardDAO dao, int navigation, int code, String title, String url, String media, String local, int hoursAgo) {
        DashboardModel model = new DashboardModel(navigation, code, title, url, media);
        model.setContent("About " + title.toLowerCase() + ", in one long episode.");
        // The long literal makes the product a long: hoursAgo 3 gives 10,800,000 ms before now,
        // with no int overflow.
        model.setDateUpdate(new Date(System.currentTimeMillis() - hoursAgo * 3600_000L));
        model.setMediaLocal(local);
        return (int) dao.insert(model);
    }

    // Opened by the main screen's toolbar button.
    private CalvetiaActivity startCalvetia() {
        // The click on the main screen only records an Intent. The activity is then built from
        // that same Intent, so it receives whatever extras the main screen put in it.
        main.findViewById(R.id.podstore_calvetia).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(CalvetiaActivity.class.getName(), opened.getComponent().getClassName());
        CalvetiaActivity activity = Robolectric.buildActivity(CalvetiaActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ListView list(CalvetiaActivity activity) {
        // The list is looked up inside R.id.content, the container the tab fragments are placed
        // in.
        return (ListView) activity.findViewById(R.id.content).findViewById(R.id.list);
    }

    // Titles of the list's rows, in order; the first row must be drawn with its title.
    private static String titles(CalvetiaActivity activity) {
        // Joins each adapter item's title followed by "|". It also checks that the first drawn row
        // shows the first item's title, so the adapter and the drawn list agree. An empty list has
        // no child 0 and fails here with a NullPointerException.
        ListView listView = list(activity);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            titles.append(((DashboardModel) listView.getAdapter().getItem(i)).getTitle()).append("|");
        }
        TextView first = listView.getChildAt(0).findViewById(R.id.adapter_download_title);
        assertTrue(titles.toString().startsWith(first.getText() + "|"));
        return titles.toString();
    }

    private static void tab(CalvetiaActivity activity, int position) {
        ViewGroup bottomBar = activity.findViewById(R.id.bottom_navigation);
        // Clicks the bottom-bar child at this position, then idles so the fragment change has been
        // committed.
        bottomBar.getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theFiveTabsEachShowTheirList() {
        CalvetiaActivity activity = startCalvetia();
        ViewGroup bottomBar = activity.findViewById(R.id.bottom_navigation);
        // Positions: 0 Chat, 1 Podcasts, 2 Timeline, which is selected on opening, 3 the YouTube
        // episodes, 4 Download.
        assertEquals(5, bottomBar.getChildCount());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.action_search_discovery).getActionView() instanceof SearchView);
        // the inbox list of the main screen, newest first, under the Timeline tab
        int inbox = DashboardController.getInstance().getList().size();
        // All four stored episodes are in the main screen's inbox list.
        assertEquals(4, inbox);
        assertTrue(bottomBar.getChildAt(2).isSelected());
        assertEquals("A small boat|A wooden chair|Rivers of the world|Stars and planets|", titles(activity));

        tab(activity, 4);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof CalvetiaListFragmentDownload);
        // Only the episode with a local file is listed under Download.
        assertEquals("Rivers of the world|", titles(activity));

        tab(activity, 3);
        // Tab 3 lists only the two YouTube episodes, newest first.
        assertEquals("A small boat|A wooden chair|", titles(activity));

        tab(activity, 0);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof CalvetiaListFragmentChat);
        // The Chat, Podcasts and Timeline tabs each show as many rows as the inbox holds.
        assertEquals(inbox, list(activity).getAdapter().getCount());

        tab(activity, 1);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof CalvetiaListFragmentPodcasts);
        assertEquals(inbox, list(activity).getAdapter().getCount());

        tab(activity, 2);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof CalvetiaListFragmentTimeline);
        assertEquals(inbox, list(activity).getAdapter().getCount());
        // tapping the selected tab again keeps its list
        tab(activity, 2);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof CalvetiaListFragmentTimeline);
    }

    @Test
    public void thePlayerStripShowsThePlayingTitleAndPausesAndResumes() {
        // a slow server keeps the episode loading, so it stays playing while the test runs
        server.put("/one.mp3", "audio/mpeg", new byte[512 * 1024]).slow(60_000);
        // as a tap on the episode in the main list starts it
        DashboardController.getInstance().setDashboardModelSelected(podcastOne);
        PlayerHandler player = service.getPlayerHandler();
        // The player loads the selected model, which is the one setDashboardModelSelected just
        // chose.
        player.loadAudio(DashboardController.getInstance().getDashboardModelSelected(), app);
        player.play();
        // Gives the player 1.1 s of looper time to start before Calvetia opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

        CalvetiaActivity activity = startCalvetia();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        TextView title = activity.findViewById(R.id.calvetia_statusplayer);
        ImageView button = activity.findViewById(R.id.calvetia_pause_play);
        assertEquals("Stars and planets", title.getText().toString());
        // getCreatedFromResId tells which drawable the button was given; the pause icon means the
        // strip reads the player as playing.
        assertEquals(R.drawable.ic_pause_circle_outline_white_24dp, shadowOf(button.getDrawable()).getCreatedFromResId());

        // Each click toggles the player, and the icon is expected to follow: play icon while
        // paused, pause icon while playing.
        button.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(player.isPause());
        assertEquals(R.drawable.ic_play_circle_outline_white_24dp, shadowOf(button.getDrawable()).getCreatedFromResId());

        button.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(player.isPlay());
        assertEquals(R.drawable.ic_pause_circle_outline_white_24dp, shadowOf(button.getDrawable()).getCreatedFromResId());
    }
}
