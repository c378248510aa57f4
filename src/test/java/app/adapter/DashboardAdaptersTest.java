/*
 * Robolectric tests that build the dashboard adapters on episodes stored through the Menus helper,
 * then read the text views they draw and tap them. Each test starts from TestSupport.reset() and a
 * fresh plain Activity host that owns one podcast channel. Episodes are stored under that channel,
 * and DashboardController's list is filled by initList and then loadList for the channel id before
 * an adapter is built on getList(). RecyclerView cases are measured and laid out by hand, so their
 * child views exist without a real screen pass. A tap is checked by the dialog Menus last saw, by
 * an overridden click callback, or by the host's next started activity.
 */
package app.adapter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.*;
import android.widget.*;
import androidx.recyclerview.widget.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import java.io.File;
import java.util.*;
import app.dao.DashboardDAO;
import app.model.*;
import app.view.DashboardController;
import app.view.NavigationController;
import leus.dev.app.activity.R;
import support.*;

/** The playlist rows and the sectioned carousels render their rows and hand on taps. */
@RunWith(RobolectricTestRunner.class)
public class DashboardAdaptersTest {

    /**
     * The Activity each adapter inflates into and that tapped dialogs open on; a new one is built
     * before every test.
     */
    private Activity host;
    /**
     * Podcast channel that owns the episodes in most tests; its title "Channel" is what the
     * playlist rows show as their subtitle.
     */
    private NavigationModel channel;

    @Before
    public void setUp() {
        // Runs before the host and channel are built, so both are created after whatever state
        // reset leaves.
        TestSupport.reset();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        channel = Menus.channel(host, "Channel", "http://127.0.0.1:9/feed.xml", "podcast", NavigationType.GROUP_PODCAST.code);
    }

    /**
     * Casts the view found under id to TextView, so a missing id fails with a NullPointerException
     * and a view of another type fails with a ClassCastException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Streamed is dated 2000 and Kept 1000, so with newest first Streamed is row 0 and Kept is row
     * 1.
     */
    @Test
    public void playlistRowsShowTitleAndSourceAndTheirMenuButtonOpensTheEpisodeMenu() throws Exception {
        DashboardModel streamed = Menus.episode(host, channel, "Streamed", "http://127.0.0.1:9/s.mp3", 2000L);
        DashboardModel local = Menus.episode(host, channel, "Kept", "http://127.0.0.1:9/k.mp3", 1000L);
        // A real temporary file is given as the local media; the row for this episode is then
        // expected to read LOCAL, while the row without one reads STREAM.
        local.setMediaLocal(File.createTempFile("kept", ".mp3").getAbsolutePath());
        local.setMediaDuration("0:42:10");
        // The setters only change the object in memory; update writes them to the stored row that
        // loadList reads back.
        DashboardDAO.getInstance(host).update(local);
        // initList comes before loadList for the same channel id, and the adapter is built on the
        // list they fill.
        DashboardController.getInstance().initList(host, channel.getId());
        DashboardController.getInstance().loadList(host, channel.getId(), false);

        DashboardPlayerAdapter adapter = new DashboardPlayerAdapter(host, DashboardController.getInstance().getList(), channel);
        ViewGroup parent = new FrameLayout(host);
        View first = adapter.getView(0, null, parent);
        // Each row view takes the id of its episode.
        assertEquals(streamed.getId(), first.getId());
        assertEquals("Streamed", text(first, R.id.adapter_dashboard_title));
        assertEquals("Channel", text(first, R.id.adapter_dashboard_subtitle));
        assertEquals("STREAM", text(first, R.id.adapter_dashboard_status));
        View second = adapter.getView(1, null, parent);
        assertEquals("LOCAL", text(second, R.id.adapter_dashboard_status));
        assertEquals("0:42:10", text(second, R.id.adapter_dashboard_duration));

        // The options area of the row opens the episode menu: a dialog titled with the episode's
        // title.
        second.findViewById(R.id.adapter_dashboard_options_linearlayout).performClick();
        assertEquals("Kept", shadowOf(Menus.latest()).getTitle().toString());
        assertTrue(Menus.items().contains("Delete downloaded file"));
    }

    @Test
    public void sectionsListTheirEntriesSidewaysAndATapReportsTheEntryAndItsKind() {
        NavigationModel other = Menus.channel(host, "Other", "http://127.0.0.1:9/other.xml", "podcast", NavigationType.GROUP_PODCAST.code);
        DashboardModelTitle podcasts = new DashboardModelTitle("Podcasts");
        // One section holds two podcast channels under the GROUP_PODCAST kind, so the inner
        // carousel should draw two entries.
        podcasts.addItem(NavigationType.GROUP_PODCAST, new ArrayList<>(Arrays.asList(channel, other)));
        final List<Object> taps = new ArrayList<>();
        // The anonymous subclass records the id and then the type for each tap, so a single tap
        // leaves exactly two items in taps.
        DashboardInboxTitleAdapter adapter = new DashboardInboxTitleAdapter(host, new ArrayList<>(Arrays.asList(podcasts))) {
            @Override
            public void onClickItem(int id, NavigationType type, boolean showDuration) {
                taps.add(id);
                taps.add(type);
            }
        };
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(adapter);
        // The list is made the host's content and then laid out by hand; without a layout pass it
        // has no child rows.
        host.setContentView(list);
        layout(list);

        View section = list.getChildAt(0);
        assertEquals("Podcasts", text(section, R.id.navigation_title_text));
        RecyclerView entries = section.findViewById(R.id.recycler_view_list);
        // The carousel inside the section is its own RecyclerView and needs its own layout pass
        // before its entries exist.
        layout(entries);
        assertEquals(2, entries.getChildCount());
        View entry = entries.getChildAt(1);
        // A carousel entry shows the channel's title in its status field and a substatus that
        // begins with "News ".
        assertEquals("Other", text(entry, R.id.adapter_dashboard_status));
        assertTrue(text(entry, R.id.adapter_dashboard_substatus).startsWith("News "));

        entry.performClick();
        // The cast makes Arrays.asList build a List<Object>, so equals compares it item by item
        // with taps.
        assertEquals(Arrays.asList((Object) other.getId(), NavigationType.GROUP_PODCAST), taps);
    }

    /**
     * The first row is drawn with a date and a subtitle. It is then reused for a radio item that
     * has neither, so both fields must come back empty.
     */
    @Test
    public void aReusedPlaylistRowClearsTheDateAndSubtitleItsNewItemLacks() {
        DashboardModel dated = Menus.episode(host, channel, "Dated", "http://127.0.0.1:9/d.mp3", 2000L);
        dated.setSubtitle("Channel");
        DashboardModel bare = new DashboardModel();
        bare.setTitle("Station");
        bare.setCode(NavigationType.GROUP_RADIO.code);
        bare.setStatusPlay(DashboardModel.StatusPosition.CURRENT_00);
        DashboardPlayerAdapter adapter = new DashboardPlayerAdapter(host, Arrays.asList(dated, bare), channel);
        View row = adapter.getView(0, null, new FrameLayout(host));
        assertEquals("Channel", text(row, R.id.adapter_dashboard_subtitle));

        // assertSame shows the adapter returns the convertView it was given instead of inflating a
        // new row.
        assertSame(row, adapter.getView(1, row, new FrameLayout(host)));
        assertEquals("", text(row, R.id.adapter_dashboard_subtitle));
        assertEquals("", text(row, R.id.adapter_dashboard_date));
    }

    @Test
    public void aChannelTitleWithRegexCharactersIsCutFromItsEpisodeTitles() {
        // "Show (Live" has an unclosed parenthesis, so used as a regular expression it would not
        // compile. The short title is still expected to be the episode title with the channel
        // title and the following space removed, which gives "Ep 1".
        NavigationModel live = Menus.channel(host, "Show (Live", "http://127.0.0.1:9/live.xml", "podcast", NavigationType.GROUP_PODCAST.code);
        Menus.episode(host, live, "Show (Live Ep 1", "http://127.0.0.1:9/e1.mp3", 1000L);
        // Reloads the navigation list so it includes the channel stored just above before that
        // channel's episodes are loaded.
        NavigationController.reloadList(host);
        DashboardController.getInstance().initList(host, live.getId());
        DashboardController.getInstance().loadList(host, live.getId(), false);
        assertEquals("Ep 1", DashboardController.getInstance().getList().get(0).getTitleShort());
    }

    /**
     * No player service is bound in this class, so a tap on the audio row is expected to start no
     * activity.
     */
    @Test
    public void anAudioRowTappedWithoutThePlayerServiceDoesNothing() {
        Menus.episode(host, channel, "Streamed", "http://127.0.0.1:9/s.mp3", 2000L);
        DashboardController.getInstance().initList(host, channel.getId());
        DashboardController.getInstance().loadList(host, channel.getId(), false);
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(new DashboardInboxAdapterRecycler(host, DashboardController.getInstance().getList(), channel));
        host.setContentView(list);
        layout(list);

        // The click goes to view_foreground, the part of the row that takes the tap.
        list.getChildAt(0).findViewById(R.id.view_foreground).performClick();
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    /**
     * Measures at exactly 1080 by 1920 and lays out at the same bounds, which gives RecyclerViews
     * room to create their visible children.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
