/*
 * Robolectric tests for the radio, station, episode and playlist menus, driven through the Menus
 * helper: it opens rows of a main screen from Menus.startMain, lists and taps dialog items, fills
 * the two edit fields and confirms. Menus.record() is set up before each test acts, so every event
 * posted during the test can be checked by type and id. Each test also checks the stored rows,
 * read through the DAOs or Menus.stored. The queued helper makes an episode part of a playlist by
 * setting the episode's code to the playlist's id, then reloads NavigationController as the main
 * screen does.
 */
package app.dialog;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import java.util.*;
import api.messages.MessageEvent.EventType;
import api.model.GenericModel;
import app.adapter.DashboardGridAdapter;
import app.dao.*;
import app.model.*;
import app.view.*;
import leus.dev.app.activity.R;
import support.*;

/** Radio groups and stations, playlists: the section, group and station menus. */
@RunWith(RobolectricTestRunner.class)
public class CustomDialogsTest {

    private Activity host;
    /**
     * Events recorded since setUp; seen is also printed as the failure message.
     */
    private Menus.Events events;

    @Before
    public void setUp() {
        TestSupport.reset();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        events = Menus.record();
    }

    @Test
    public void aGroupIsAddedFromTheRadioSectionAndAStationToTheGroup() {
        // a stored radio entry makes the drawer show the radio section
        Menus.channel(host, "Radio feed", "http://127.0.0.1:9/radio.xml", "radio", NavigationType.GROUP_PODCAST.code);
        Activity main = Menus.startMain();

        // The settings icon of the Radios drawer row opens a menu whose only item is "Add new
        // group".
        Menus.row(main, "Radios").findViewById(R.id.drawer_item_settings).performClick();
        assertEquals(Arrays.asList("Add new group"), Menus.items());
        Menus.tap("Add new group");
        // The name field of the new group opens filled with "Radio ".
        assertEquals("Radio ", ((EditText) Menus.latest().findViewById(R.id.dialog_edittext1)).getText().toString());
        // null leaves the second field alone; a group needs only its name.
        Menus.fill("Radio Rock", null);

        List<GenericModel> groups = NavigationDAO.getInstance(host).selectAll(NavigationType.GROUP_RADIO.code);
        assertEquals(1, groups.size());
        NavigationModel group = (NavigationModel) groups.get(0);
        assertEquals("Radio Rock", group.getTitle());
        assertTrue(events.seen.toString(), events.has(EventType.NAVIGATION_ADD, group.getId()));
        assertNotNull(Menus.row(main, "Radio Rock"));

        Menus.longPress(main, "Radio Rock");
        assertEquals(Arrays.asList("Add channel", "Edit", "Delete"), Menus.items());
        Menus.tap("Add channel");
        Menus.fill("Rock FM", "127.0.0.1:9/rock.m3u");
        assertTrue(events.has(EventType.DASHBOARD_ADD, group.getId()));
        // The group's drawer count reads "001", zero-padded to three digits after one station was
        // added.
        assertEquals("001", ((TextView) Menus.row(main, "Radio Rock").findViewById(R.id.drawer_item_number)).getText().toString());

        // Opening the group fills DashboardController's list with its stations.
        Menus.open(main, "Radio Rock");
        DashboardModel station = DashboardController.getInstance().getList().get(0);
        assertEquals("Rock FM", station.getTitle());
        assertEquals("http://127.0.0.1:9/rock.m3u", station.getUrl());
        assertTrue(station.isRadio());
        // the player is handed the station's stream, as for a bundled station
        assertEquals("http://127.0.0.1:9/rock.m3u", station.getMedia());
    }

    @Test
    public void aSavedStationCarriesItsIdAndItsCellMenuRenamesAndDeletesIt() {
        // A radio group has no feed URL, so it is stored with null.
        NavigationModel group = Menus.channel(host, "Radio Rock", null, "radio", NavigationType.GROUP_RADIO.code);
        // Saves the station directly, without the dialog, for the group.
        CustomDashboardDialog.save(host, "Rock FM", "127.0.0.1:9/rock.m3u", group);
        DashboardController.getInstance().initList(host, group.getId());
        DashboardController.getInstance().loadList(host, group.getId(), false);
        DashboardModel station = DashboardController.getInstance().getList().get(0);
        assertTrue(events.seen.toString(), events.has(EventType.DASHBOARD_ADD, station.getId()));

        DashboardGridAdapter adapter = new DashboardGridAdapter(host, DashboardController.getInstance().getList());
        View cell = adapter.getView(0, null, new FrameLayout(host));
        assertEquals("Rock FM", ((TextView) cell.findViewById(R.id.adapter_dashboard_status)).getText().toString());
        assertEquals("Radio Rock", ((TextView) cell.findViewById(R.id.adapter_dashboard_substatus)).getText().toString());

        cell.findViewById(R.id.adapter_dashboard_view_text).performClick();
        // a live stream has no file to download
        assertEquals(Arrays.asList("Share", "Edit", "Delete"), Menus.items());
        Menus.tap("Edit");
        // One edit replaces the title, the URL and the media stream together, and posts a repaint
        // event for the station.
        Menus.fill("Rock Classics", "http://127.0.0.1:9/classics.m3u");
        assertEquals("Rock Classics", Menus.stored(host, station.getId()).getTitle());
        assertEquals("http://127.0.0.1:9/classics.m3u", Menus.stored(host, station.getId()).getUrl());
        assertEquals("http://127.0.0.1:9/classics.m3u", Menus.stored(host, station.getId()).getMediaStream());
        assertTrue(events.has(EventType.DASHBOARD_REPAINT, station.getId()));

        cell.findViewById(R.id.adapter_dashboard_view_text).performClick();
        Menus.tap("Delete");
        // The delete only happens after confirm; the row is then gone and a remove event is
        // posted.
        Menus.confirm();
        assertNull(Menus.stored(host, station.getId()));
        assertTrue(events.has(EventType.DASHBOARD_REMOVE, station.getId()));
    }

    @Test
    public void aPodcastEpisodeMenuOffersItsDownload() {
        NavigationModel channel = Menus.channel(host, "Channel", "http://127.0.0.1:9/feed.xml", "podcast", NavigationType.GROUP_PODCAST.code);
        DashboardModel episode = Menus.episode(host, channel, "Episode", "http://127.0.0.1:9/e.mp3", 1000L);
        CustomDashboardDialog.showDialog(host, episode);
        // An episode of a podcast channel gets Download and "Delete downloaded file" after the
        // three items a station gets.
        assertEquals(Arrays.asList("Share", "Edit", "Delete", "Download", "Delete downloaded file"), Menus.items());
    }

    @Test
    public void playlistCountsStayCountedByCodeWhenTheDrawerIsRefreshed() {
        // The episode's code is the playlist's id, so it is used here to look up the playlist
        // entry.
        int playlist = queued().getCode();
        NavigationModel entry = NavigationController.getNavigationModel(playlist);
        assertEquals(1, (int) entry.getCountTotal());

        // A full drawer refresh keeps the count at 1, and a refresh of just this playlist code
        // gives a news total of 1.
        NavigationController.getInstance().updateNavigationAll(host);
        assertEquals(1, (int) entry.getCountTotal());
        NavigationController.getInstance().updateNavigation(host, playlist);
        assertEquals(1, (int) entry.getNewsTotal());
    }

    @Test
    public void aPlaylistIsRenamedAndCleanedFromItsOwnMenu() {
        DashboardModel episode = queued();
        // Looked up with the episode's code, which is the playlist's id.
        NavigationModel playlist = NavigationDAO.getInstance(host).select(episode.getCode());

        NavigationDialog.showDialog(host, playlist.getId());
        assertEquals(Arrays.asList("Clean", "Edit", "Delete"), Menus.items());
        Menus.tap("Edit");
        Menus.fill("Morning", null);
        assertEquals("Morning", NavigationDAO.getInstance(host).select(playlist.getId()).getTitle());

        NavigationDialog.showDialog(host, playlist.getId());
        // Clean, once confirmed, moves the episode out of the playlist by resetting its code to
        // DEFAULT.
        Menus.tap("Clean");
        Menus.confirm();
        assertEquals(NavigationType.DEFAULT.code, Menus.stored(host, episode.getId()).getCode());
    }

    /** An episode of a channel queued in a playlist, with the drawer loaded as the main screen does. */
    private DashboardModel queued() {
        NavigationModel channel = Menus.channel(host, "Channel", "http://127.0.0.1:9/feed.xml", "podcast", NavigationType.GROUP_PODCAST.code);
        NavigationModel playlist = Menus.channel(host, "Playlist ", null, "podcast", NavigationType.GROUP_PLAYLIST.code);
        DashboardModel episode = Menus.episode(host, channel, "Queued", "http://127.0.0.1:9/queued.mp3", 1000L);
        // Making the episode's code the playlist's id is what puts it in the playlist.
        episode.setCode(playlist.getId());
        // Writes the new code to the stored row; the object alone is not read back.
        DashboardDAO.getInstance(host).update(episode);
        // Reloads the drawer list so the playlist and its count are loaded as the main screen
        // would load them.
        NavigationController.reloadList(host);
        return episode;
    }
}
