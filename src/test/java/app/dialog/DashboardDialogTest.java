/*
 * Robolectric tests that drive the episode options menu as a user would. setUp stores one channel
 * holding one episode, starts the main screen, opens that channel and only then starts recording
 * events, so the open list already holds the episode and the recorder sees only what the tests
 * cause. Each test opens the menu through the row's options button or through
 * DashboardDialog.click or show, then taps a label with Menus.tap. It then checks the stored row
 * through Menus.stored, the in-memory DashboardController and NavigationController, the recorded
 * events, and the intents started on the host.
 */
package app.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import api.controller.DownloadController;
import api.messages.MessageEvent.EventType;
import app.dao.DashboardDAO;
import app.info.InfoActivity;
import app.model.*;
import app.view.*;
import leus.dev.app.activity.R;
import support.*;

/** The episode menu as a row's options button opens it. */
@RunWith(RobolectricTestRunner.class)
public class DashboardDialogTest {

    /**
     * Each field is rebuilt by setUp before every test, so no test sees another test's episode,
     * host or recorded events.
     */
    private Activity host;
    private NavigationModel channel;
    private DashboardModel episode;
    private Menus.Events events;

    @Before
    public void setUp() {
        // Reset runs before anything is stored, so the ids and counts below start from the reset
        // state in every test.
        TestSupport.reset();
        Context app = RuntimeEnvironment.getApplication();
        channel = Menus.channel(app, "Channel", "http://127.0.0.1:9/feed.xml", "podcast", NavigationType.GROUP_PODCAST.code);
        episode = Menus.episode(app, channel, "Episode one", "http://127.0.0.1:9/one.mp3", 2000L);
        host = Menus.startMain();
        Menus.open(host, "Channel");
        // Recording starts after the channel is opened, so events raised by opening it are not
        // counted in the assertions.
        events = Menus.record();
    }

    @Test
    public void markPlayedFromTheRowMenuIsStoredAndShownAndTheMenuThenOffersMarkAsNew() {
        // For a played-false, not-downloaded episode the row button shows exactly these four
        // labels, in this order.
        Menus.listRow(host, episode.getId()).findViewById(R.id.adapter_download_options).performClick();
        assertEquals(Arrays.asList("Info", "Share podcast", "Mark played", "Download"), Menus.items());
        Menus.tap("Mark played");

        assertTrue(Menus.stored(host, episode.getId()).isChecked());
        // The event list goes into the failure message so a miss shows what was actually posted;
        // the reload event carries -1 rather than a channel id.
        assertTrue(events.seen.toString(), events.has(EventType.DASHBOARD_RELOAD, -1));
        // the main screen reloads its list and drawer counts
        assertTrue(DashboardController.getInstance().getDashboardModel(episode.getId()).isChecked());
        // The channel's only episode is now played, so its new count drops to 0.
        assertEquals(0, (int) NavigationController.getNavigationModel(channel.getId()).getNewsTotal());

        // Reopening the menu shows the toggled label, and tapping it clears the stored played
        // flag.
        DashboardDialog.click(episode, host);
        Menus.tap("Mark as new");
        assertFalse(Menus.stored(host, episode.getId()).isChecked());
    }

    @Test
    public void infoOpensTheItemScreenAndShareSendsTitleAndStream() {
        DashboardDialog.click(episode, host);
        Menus.tap("Info");
        Intent info = shadowOf(host).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
        // The -1 default makes a missing "id" extra fail the check instead of passing by chance.
        assertEquals(episode.getId(), info.getIntExtra("id", -1));

        DashboardDialog.click(episode, host);
        Menus.tap("Share podcast");
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share wraps a send intent in a chooser; the text checked is the inner intent's
        // EXTRA_TEXT, which must carry both the title and the stream URL.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Episode one") && text.contains("http://127.0.0.1:9/one.mp3"));
    }

    @Test
    public void deleteRemovesTheDownloadedFileAndForgetsItsPath() throws Exception {
        // A real 3-byte temp file stands in as the downloaded media, so deleting it can be checked
        // on disk.
        File file = File.createTempFile("episode", ".mp3");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        episode.setMediaLocal(file.getAbsolutePath());
        DashboardDAO.getInstance(host).update(episode);
        // Reloading the controller list after the DAO update lets the menu see the episode as
        // downloaded and offer the delete label.
        DashboardController.getInstance().loadList(host, channel.getId(), false);

        DashboardDialog.click(episode, host);
        Menus.tap("Delete downloaded file");

        assertFalse(file.exists());
        assertFalse(Menus.stored(host, episode.getId()).isMediaLocal());
        // The remove event carries the channel id, not the episode id.
        assertTrue(events.has(EventType.DASHBOARD_REMOVE, channel.getId()));
    }

    @Test
    public void downloadAndCancelGoThroughTheDownloadController() throws Exception {
        try (LocalServer server = new LocalServer()) {
            // 4 << 20 is 4,194,304 bytes, served slowly, so the download is still running when the
            // menu is reopened.
            server.put("/long.mp3", "audio/mpeg", new byte[4 << 20]).slow(200);
            DashboardModel longOne = Menus.episode(host, channel, "Long one", server.url("/long.mp3"), 3000L);
            DashboardController.getInstance().loadList(host, channel.getId(), false);

            DashboardDialog.click(longOne, host);
            Menus.tap("Download");
            assertTrue(downloading(longOne));

            // the download list's rows open the menu with the download actions
            DashboardDialog.show(host, longOne.getId(), true);
            assertEquals(Arrays.asList("Info", "Share podcast", "Mark played", "Pause download", "Restart download",
                    "Cancel download"), Menus.items());
            Menus.tap("Cancel download");
            assertFalse(downloading(longOne));
        }
    }

    /**
     * Linear scan of the DownloadController list comparing ids, casting each entry to
     * DashboardModel; an empty list gives false.
     */
    private static boolean downloading(DashboardModel episode) {
        for (Object model : DownloadController.getInstance().getList()) {
            if (((DashboardModel) model).getId() == episode.getId()) return true;
        }
        return false;
    }
}
