/*
 * Robolectric tests that call the PropertiesDAO, NavigationDAO and DashboardDAO singletons
 * directly on the application context, after TestSupport.reset(). Rows are written with insert,
 * which returns the new row id as a long, and are read back through the same select methods the
 * screens use. Episodes come from the episode helper, which copies a channel's id and code and
 * sets a fixed date in epoch milliseconds, so the order of results can be checked exactly. The
 * cases cover property defaults, apostrophes in URLs, newest-first and oldest-first ordering, IN
 * lists, a closed and reopened DAO, and the inbox read with a null filter.
 */
package app.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import api.model.GenericModel;
import app.model.DashboardModel;
import app.model.NavigationModel;
import app.model.NavigationType;
import app.model.PropertiesModel;
import support.TestSupport;

/** The three DAOs over the app's SQLite file, as the screens call them. */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    /**
     * The application context every DAO singleton is obtained with.
     */
    private Context context;

    @Before
    public void setUp() {
        TestSupport.reset();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void propertiesAreCreatedWithTheirDefaultOnceAndKeepWhatIsStored() {
        PropertiesDAO dao = PropertiesDAO.getInstance(context);
        // the row read without creating it exists from the start, false until the first run stored the feeds
        assertEquals("false", dao.selectActive().getValue());

        // selectTimeJump returns its default "30" the first time. After update it returns the
        // stored "10", and there is still only one row named timeJump, so reading it again does
        // not insert a second row.
        PropertiesModel jump = dao.selectTimeJump();
        assertEquals("30", jump.getValue());
        jump.setValue("10");
        dao.update(jump);
        assertEquals("10", dao.selectTimeJump().getValue());
        assertEquals(1, dao.selectAllByColumnValue("name", "timeJump").size());
    }

    @Test
    public void navigationIsFoundByItsUrlAndQuotesInTheUrlDoNotBreakTheQuery() {
        NavigationDAO dao = NavigationDAO.getInstance(context);
        // Both the title and the URL contain an apostrophe, which a query that splices text into
        // quoted SQL would break on.
        NavigationModel channel = new NavigationModel("It's a channel", "http://127.0.0.1/it's/feed.xml", "podcast",
                NavigationType.GROUP_PODCAST.code);
        int id = (int) dao.insert(channel);

        NavigationModel found = dao.selectByUrl("http://127.0.0.1/it's/feed.xml");
        assertNotNull(found);
        assertEquals(id, found.getId());
        assertEquals("It's a channel", found.getTitle());
        // A URL that no row has gives null rather than an empty model.
        assertNull(dao.selectByUrl("http://127.0.0.1/other.xml"));
    }

    @Test
    public void episodesAreListedByTheirNavigationEntryNewestFirst() {
        NavigationDAO navigationDAO = NavigationDAO.getInstance(context);
        DashboardDAO dao = DashboardDAO.getInstance(context);
        NavigationModel channel = new NavigationModel("Channel", "http://127.0.0.1/feed.xml", "podcast",
                NavigationType.GROUP_PODCAST.code);
        channel.setId((int) navigationDAO.insert(channel));
        NavigationModel other = new NavigationModel("Other", "http://127.0.0.1/other.xml", "podcast",
                NavigationType.GROUP_PODCAST.code);
        other.setId((int) navigationDAO.insert(other));

        // Dates 1000, 2000 and 3000. The 3000 episode belongs to the other channel, so it must not
        // appear in the channel's list or count.
        dao.insert(episode(channel, "older", 1000L));
        dao.insert(episode(channel, "newer", 2000L));
        dao.insert(episode(other, "elsewhere", 3000L));

        List<GenericModel> list = dao.selectAllbyNavigation(channel, context, null, DashboardDAO.DashboardFilter.ALL);
        assertEquals(2, list.size());
        assertEquals("newer", ((DashboardModel) list.get(0)).getTitle());
        assertEquals("older", ((DashboardModel) list.get(1)).getTitle());
        assertEquals(2, dao.selectCount(channel.getId()));
        // selectLast returns the channel's newest episode, which is dated 2000.
        assertTrue(dao.selectLast(channel.getId()).getDateUpdate().getTime() >= 2000L);
    }

    // asc true means oldest first, for the lists, the first row and the one with a limit
    @Test
    public void ascendingQueriesGiveTheOldestFirst() {
        DashboardDAO dao = DashboardDAO.getInstance(context);
        NavigationModel channel = new NavigationModel("Channel", "http://127.0.0.1/feed.xml", "podcast",
                NavigationType.GROUP_PODCAST.code);
        channel.setId((int) NavigationDAO.getInstance(context).insert(channel));
        dao.insert(episode(channel, "middle", 2000L));
        dao.insert(episode(channel, "oldest", 1000L));
        dao.insert(episode(channel, "newest", 3000L));

        // Stored out of order (2000, 1000, 3000). With asc true the list comes back as 1000, 2000,
        // 3000.
        List<GenericModel> list = dao.selectAllByColumnValueOrderBy("idNavigation", channel.getId(), "dateUpdate", true);
        assertEquals("oldest", ((DashboardModel) list.get(0)).getTitle());
        assertEquals("newest", ((DashboardModel) list.get(2)).getTitle());
        assertEquals("oldest", ((DashboardModel) dao.selectAsc("idNavigation", channel.getId(), "dateUpdate")).getTitle());
        // This variant takes the value as a String. Ascending with limit 2 gives the oldest two,
        // so middle is second.
        list = dao.selectAllByColumnValueOrderByWithLimit("idNavigation", "" + channel.getId(), "dateUpdate", true, 2);
        assertEquals(2, list.size());
        assertEquals("middle", ((DashboardModel) list.get(1)).getTitle());
    }

    @Test
    public void inListTakesTextValuesAndAnEmptyList() {
        NavigationDAO dao = NavigationDAO.getInstance(context);
        dao.insert(new NavigationModel("A", "http://127.0.0.1/a.xml", "podcast", NavigationType.GROUP_PODCAST.code));
        dao.insert(new NavigationModel("B", "http://127.0.0.1/b.xml", "podcast", NavigationType.GROUP_PODCAST.code));

        // Two text values in the IN list match both rows; an empty list gives no rows rather than
        // an error.
        assertEquals(2, dao.selectAllByColumnInListValue("url",
                Arrays.asList("http://127.0.0.1/a.xml", "http://127.0.0.1/b.xml")).size());
        assertEquals(0, dao.selectAllByColumnInListValue("url", Collections.<String>emptyList()).size());
    }

    @Test
    public void aDaoClosedAndOpenedAgainStillQueries() {
        DashboardDAO dao = DashboardDAO.getInstance(context);
        // After close and then open, the same singleton still answers; no episodes are stored, so
        // the count for id 1 is 0.
        dao.close();
        dao.open();
        assertEquals(0, dao.selectCount(1));
    }

    @Test
    public void theInboxWithoutAFilterListsTheOpenEpisodes() {
        NavigationModel channel = new NavigationModel("Channel", "http://127.0.0.1/feed.xml", "podcast",
                NavigationType.GROUP_PODCAST.code);
        channel.setId((int) NavigationDAO.getInstance(context).insert(channel));
        DashboardDAO.getInstance(context).insert(episode(channel, "open", 1000L));

        // The inbox entry is found with select on the INBOX code; the test does not store it.
        NavigationModel inbox = NavigationDAO.getInstance(context).select(NavigationType.INBOX.code);
        // A null filter is accepted for the inbox and lists the one stored episode.
        List<GenericModel> list = DashboardDAO.getInstance(context).selectAllbyNavigation(inbox, context, null, null);
        assertEquals(1, list.size());
        assertEquals("open", ((DashboardModel) list.get(0)).getTitle());
    }

    /**
     * Builds an unsaved episode of the channel. Its URL and stream are derived from the title, and
     * its date is the given epoch milliseconds.
     */
    private static DashboardModel episode(NavigationModel channel, String title, long date) {
        DashboardModel episode = new DashboardModel();
        episode.setIdNavigation(channel.getId());
        episode.setCode(channel.getCode());
        episode.setTitle(title);
        episode.setUrl("http://127.0.0.1/" + title);
        episode.setMediaStream("http://127.0.0.1/" + title + ".mp3");
        episode.setDateUpdate(new Date(date));
        return episode;
    }
}
