/*
 * Tests a channel refresh. FeedController.register queues a channel. The refresh stores episodes
 * through the DAOs and finishes in an onPostExecute, which runs only when the main looper is idled
 * and takes the channel off the queue. Counts are posted as MessageEvents on the default EventBus.
 * Each test serves a feed from a LocalServer and inserts channels. It then checks the stored
 * episodes, the saved channel fields and the events that Events collected.
 */
package api.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import api.handler.FeedHandler;
import api.messages.MessageEvent;
import api.model.GenericModel;
import api.rss.parse.handler.RSSParserTest;
import app.dao.DashboardDAO;
import app.dao.NavigationDAO;
import app.model.DashboardModel;
import app.model.NavigationModel;
import app.model.NavigationType;
import support.LocalServer;
import support.TestSupport;

/** A channel's refresh as the channel menu starts it: FeedController queues, FeedHandler stores, the count is posted. */
@RunWith(RobolectricTestRunner.class)
public class FeedControllerTest {

    /** Collects what the controller posts on the bus. */
    public static class Events {
        /**
         * Every posted MessageEvent, in arrival order; lastNews and the counter test scan it.
         */
        public final List<MessageEvent> list = new ArrayList<>();

        @Subscribe
        public void onMessageEvent(MessageEvent event) {
            list.add(event);
        }
    }

    private Context context;
    private LocalServer server;
    private Events events;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // The queue is a static list, so it is emptied to stop a channel from an earlier test
        // counting as a running refresh.
        FeedController.listDownloads.clear();
        context = RuntimeEnvironment.getApplication();
        server = new LocalServer();
        events = new Events();
        // A fresh collector for each test, registered on the default bus.
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        server.close();
    }

    private NavigationModel channel(String path) {
        NavigationModel channel = new NavigationModel("Local Cast", server.url(path), "podcast",
                NavigationType.GROUP_PODCAST.code);
        // The generated id is set on the model so that DAO lookups and event ids match it.
        channel.setId((int) NavigationDAO.getInstance(context).insert(channel));
        return channel;
    }

    /** Starts the refresh and idles the main looper until onPostExecute took the channel off the queue. */
    private void refresh(NavigationModel channel) throws InterruptedException {
        FeedController.getInstance().register(channel, context);
        // register queues the channel at once, before the refresh has done any work.
        assertTrue(FeedController.getInstance().isDownload(channel));
        long end = System.currentTimeMillis() + 20000;
        while (FeedController.getInstance().isDownload(channel) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            // Idling between checks lets queued main-thread work run, onPostExecute included.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse("refresh did not finish", FeedController.getInstance().isDownload(channel));
    }

    private MessageEvent lastNews(int id) {
        MessageEvent found = null;
        for (MessageEvent event : events.list) {
            // Keeps overwriting, so the latest matching event is returned; null when none was
            // posted.
            if (event.type == MessageEvent.EventType.NAVIGATION_NEWS && event.id == id) found = event;
        }
        return found;
    }

    @Test
    public void refreshStoresDatedEpisodesAndAgainOnlyTheNewOnes() throws Exception {
        server.put("/feed.xml", "application/rss+xml", RSSParserTest.RSS);
        NavigationModel channel = channel("/feed.xml");

        refresh(channel);

        // the undated item is skipped; the two dated ones with an enclosure are stored
        assertEquals(2, DashboardDAO.getInstance(context).selectCount(channel.getId()));
        // The news event's value is the number of episodes this refresh stored.
        assertEquals(2L, lastNews(channel.getId()).value);
        List<GenericModel> stored = DashboardDAO.getInstance(context).selectLast(channel.getId(), 5);
        DashboardModel newest = (DashboardModel) stored.get(0);
        assertEquals("http://127.0.0.1/2.mp3", newest.getMediaStream());
        // no explicit image: the first picture of the content is taken
        assertEquals("http://127.0.0.1/2.png", newest.getImage());
        NavigationModel saved = NavigationDAO.getInstance(context).select(channel.getId());
        // The channel takes its newest episode's date; refreshing the saved channel below then
        // stores only the newer item.
        assertEquals(newest.getDateUpdate(), saved.getDateUpdate());
        assertEquals("http://127.0.0.1/site", saved.getWeb());

        // An item dated later than the others, with an enclosure of length 99, inserted before the
        // feed's first item.
        String third = "<item>\n<title>Episode three</title>\n"
                + "<published>Thu, 03 Dec 2026 10:00:00 +0000</published>\n"
                + "<enclosure url=\"http://127.0.0.1/3.mp3\" length=\"99\" type=\"audio/mpeg\"/>\n</item>\n";
        server.put("/feed.xml", "application/rss+xml",
                RSSParserTest.RSS.replaceFirst("<item>\n", third + "<item>\n"));

        // Refreshes the copy read back from the database, which carries the saved update date.
        refresh(saved);

        assertEquals(3, DashboardDAO.getInstance(context).selectCount(channel.getId()));
        // Only the added item counts as news; the two already stored are not inserted again.
        assertEquals(1L, lastNews(channel.getId()).value);
        DashboardModel latest = (DashboardModel) DashboardDAO.getInstance(context).selectLast(channel.getId(), 1).get(0);
        assertEquals("Episode three", latest.getTitle());
        // The media size comes from the enclosure's length attribute.
        assertEquals(99, latest.getMediaSize());
    }

    @Test
    public void theStartRefreshPostsOneCounterForAllChannelsWhenTheLastOneIsDone() throws Exception {
        server.put("/feed.xml", "application/rss+xml", RSSParserTest.RSS);
        NavigationModel first = channel("/feed.xml");
        NavigationModel second = channel("/missing.xml");

        // as the main screen starts it when feeds are to be updated at start
        FeedController.getInstance().setFirstSync(true);
        FeedController.getInstance().register(first, context);
        // The second channel's feed is missing. refresh waits only for that channel, so the loop
        // below waits for the rest of the queue.
        refresh(second);
        long end = System.currentTimeMillis() + 20000;
        while (FeedController.getInstance().hasDownload() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(2, DashboardDAO.getInstance(context).selectCount(first.getId()));
        int counters = 0;
        for (MessageEvent event : events.list) {
            // During the first sync no per-channel news event is posted.
            assertTrue(event.type != MessageEvent.EventType.NAVIGATION_NEWS);
            if (event.type == MessageEvent.EventType.NAVIGATION_COUNTER_ALL) counters++;
        }
        // Exactly one overall counter is posted, and the first-sync flag is cleared afterwards.
        assertEquals(1, counters);
        assertFalse(FeedController.getInstance().isFirstSync());
    }

    @Test
    public void aFeedThatCannotBeLoadedStoresNothingAndStillLeavesTheQueue() throws Exception {
        NavigationModel channel = channel("/missing.xml");

        refresh(channel);

        assertEquals(0, DashboardDAO.getInstance(context).selectCount(channel.getId()));
        // A failed load still posts news for the channel, with value 0.
        assertEquals(0L, lastNews(channel.getId()).value);
        assertFalse(FeedController.getInstance().hasDownload());
    }

    @Test
    public void aLinkWithNoStoredChannelLoadsNothing() {
        // the link-based refresh, as RSSPullService calls it
        assertEquals(0, new FeedHandler().downloadFeed(server.url("/unknown.xml"), context));
    }
}
