/*
 * Robolectric tests for the drawer entry menu and the section settings icon on the main screen.
 * setUp stores a channel with an older and a newer episode, starts the main screen and records
 * events. The tests long-press drawer rows or tap a section's settings icon, tap a label, and then
 * check the rows in NavigationDAO and DashboardDAO, the state of NavigationController and
 * DashboardController, the drawer rows, the recorded events and the started intents. One test
 * checks, for every NavigationType and for a stored channel, that the menu's labels are distinct
 * and that each label resolves back through NavigationDialog.Options to an option with that same
 * label.
 */
package app.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.widget.TextView;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import java.util.*;
import org.robolectric.shadows.ShadowLooper;
import api.controller.FeedController;
import api.messages.MessageEvent.EventType;
import api.rss.parse.handler.RSSParserTest;
import app.dao.*;
import app.discovery.*;
import app.model.*;
import app.view.*;
import leus.dev.app.activity.R;
import support.*;

/** The drawer entry menu (NavigationDialog.showDialog), opened from the main screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class NavigationDialogTest {

    private Activity host;
    private NavigationModel channel;
    private DashboardModel older, newer;
    private Menus.Events events;

    @Before
    public void setUp() {
        TestSupport.reset();
        Context app = RuntimeEnvironment.getApplication();
        channel = Menus.channel(app, "Channel", "http://127.0.0.1:9/feed.xml", "podcast", NavigationType.GROUP_PODCAST.code);
        older = Menus.episode(app, channel, "Older", "http://127.0.0.1:9/older.mp3", 1000L);
        newer = Menus.episode(app, channel, "Newer", "http://127.0.0.1:9/newer.mp3", 2000L);
        host = Menus.startMain();
        events = Menus.record();
    }

    @Test
    public void everyMenuHasLabelsThatMapBackToTheirOwnAction() {
        // Building an entry for every enum value means a newly added type is checked without
        // editing this test.
        for (NavigationType type : NavigationType.values()) {
            assertDistinct(type.name(), new NavigationModel("Entry", 0, true, false, type));
        }
        assertDistinct("channel", channel);
    }

    /**
     * Duplicates show as a smaller set than list: labels [Edit, Delete, Edit] give sizes 3 and 2
     * and fail. Each label must then map through Options.get to an option whose own label is the
     * one looked up.
     */
    private void assertDistinct(String what, NavigationModel entry) {
        List<String> labels = Arrays.asList(NavigationDialog.Options.getStrings(host, entry));
        assertEquals(what + " " + labels, labels.size(), new HashSet<>(labels).size());
        for (String label : labels) {
            assertEquals(what, label, NavigationDialog.Options.get(host, label).get(host));
        }
    }

    @Test
    public void editFromTheDrawerStoresTheNewNameAndUrlAndTheDrawerShowsIt() {
        Menus.longPress(host, "Channel");
        Menus.tap("Edit");
        // Menus.fill supplies the new title and URL, which must both reach the stored row.
        Menus.fill("Renamed", "http://127.0.0.1:9/renamed.xml");

        NavigationModel stored = NavigationDAO.getInstance(host).select(channel.getId());
        assertEquals("Renamed", stored.getTitle());
        assertEquals("http://127.0.0.1:9/renamed.xml", stored.getUrl());
        assertTrue(events.has(EventType.NAVIGATION_REPAINT, channel.getId()));
        assertNotNull(Menus.row(host, "Renamed"));
        // The drawer is repainted in place: the new title has a row and the old title has none.
        assertNull(Menus.row(host, "Channel"));
    }

    @Test
    public void markPlayedMarksEveryEpisodeOfTheChannelAndMarkAsNewUndoesIt() {
        // The channel is opened first so the controller's in-memory list holds the episodes and
        // can be checked after marking.
        Menus.open(host, "Channel");
        Menus.longPress(host, "Channel");
        Menus.tap("Mark played");
        assertTrue(Menus.stored(host, older.getId()).isChecked());
        assertTrue(Menus.stored(host, newer.getId()).isChecked());
        assertTrue(events.has(EventType.DASHBOARD_RELOAD, channel.getId()));
        // the drawer count and the open list follow
        assertEquals("000", ((TextView) Menus.row(host, "Channel").findViewById(R.id.drawer_item_number)).getText().toString());
        assertTrue(DashboardController.getInstance().getDashboardModel(older.getId()).isChecked());

        Menus.longPress(host, "Channel");
        Menus.tap("Mark as new");
        assertFalse(Menus.stored(host, older.getId()).isChecked());
    }

    @Test
    public void deleteAsksFirstThenRemovesTheChannelItsEpisodesAndItsDrawerEntry() {
        Menus.open(host, "Channel");
        Menus.longPress(host, "Channel");
        Menus.tap("Delete");
        // Tapping Delete alone must leave the channel stored; only confirming the prompt removes
        // it.
        assertNotNull(NavigationDAO.getInstance(host).select(channel.getId()));
        Menus.confirm();

        assertNull(NavigationDAO.getInstance(host).select(channel.getId()));
        assertNull(NavigationController.getNavigationModel(channel.getId()));
        assertEquals(0, DashboardDAO.getInstance(host).selectCount(channel.getId()));
        assertTrue(events.has(EventType.NAVIGATION_REMOVE, channel.getId()));
        assertNull(Menus.row(host, "Channel"));
        // Deleting the open channel moves the selection to the inbox entry.
        assertEquals(NavigationType.INBOX.code, DashboardController.getInstance().getNavigationModelSelected().getId());
    }

    @Test
    public void aFilterIsSetBeforeTheEntryIsReopened() {
        // Only the newer episode is played, so the "Show played" filter must leave exactly that
        // one in the list: size 1, with newer's id.
        newer.setChecked(true);
        DashboardDAO.getInstance(host).update(newer);

        Menus.longPress(host, "Channel");
        Menus.tap("Show played");
        // the main screen opens the entry on NAVIGATION_CLICK
        assertTrue(events.has(EventType.NAVIGATION_CLICK, channel.getId()));
        assertEquals(channel.getId(), DashboardController.getInstance().getNavigationModelSelected().getId());
        assertEquals(1, DashboardController.getInstance().getList().size());
        assertEquals(newer.getId(), DashboardController.getInstance().getList().get(0).getId());
    }

    @Test
    public void afterAnUpdateWebSiteOpensTheFeedsOwnLink() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.put("/feed.xml", "application/rss+xml", RSSParserTest.RSS);
            NavigationModel local = Menus.channel(host, "Local Cast", server.url("/feed.xml"), "podcast", NavigationType.GROUP_PODCAST.code);
            // The main screen is restarted so its drawer includes the channel stored just above.
            host = Menus.startMain();
            Menus.longPress(host, "Local Cast");
            Menus.tap("Update");
            // Polls at most 1000 times with a 20 ms sleep, about 20 s, idling the main looper each
            // time so the update's posted results run. It stops as soon as FeedController no
            // longer reports a download for the channel.
            for (int i = 0; i < 1000 && FeedController.getInstance().isDownload(local); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
        }
        // the drawer's entry has the link the update stored, with no restart
        Menus.longPress(host, "Local Cast");
        Menus.tap("Web site");
        // The "url" extra must be the link parsed from the served feed, read from the drawer's
        // entry without restarting the screen.
        assertEquals("http://127.0.0.1/site", shadowOf(host).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void theSectionSettingsIconOpensDiscoveryOnItsTabOrTheSearch() {
        Menus.row(host, "Podcasts").findViewById(R.id.drawer_item_settings).performClick();
        Menus.tap("Add");
        Intent add = shadowOf(host).getNextStartedActivity();
        assertEquals(DiscoveryTabsActivity.class.getName(), add.getComponent().getClassName());
        // "Add" opens the tabs screen on its first tab; the -1 default makes a missing "index"
        // extra fail.
        assertEquals(0, add.getIntExtra("index", -1));

        Menus.row(host, "Podcasts").findViewById(R.id.drawer_item_settings).performClick();
        Menus.tap("Search channels");
        assertEquals(DiscoveryActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
