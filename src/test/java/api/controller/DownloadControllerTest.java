/*
 * Drives whole episode downloads end to end under Robolectric. Each test stores a channel and an
 * episode in the database, then starts the download through DashboardDialog. It then waits, by
 * polling, on the episode model, on the partial and final files on disk, and on the Downloads or
 * Completed lists read back through the DAOs or bound rows. A LocalServer, rebuilt for each test,
 * serves 3 MiB of seeded random bytes that finished files are compared against. Its slow,
 * ignoreRanges and cut switches set up mid-download pauses, resumes the server answers in full,
 * and bodies cut short. Download threads run beside the test thread, so every wait is a timed
 * loop, and tearDown pauses whatever the controller still lists.
 */
package api.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;

import api.handler.DownloadHandlerNative;
import api.handler.DownloadHandlerV1;
import api.handler.MonitorConnection;
import api.handler.download.DownloadHandlerNativeClean;
import api.model.GenericModel;
import api.utils.FoldersUtils;
import app.adapter.GenericModelBaseAdapterRecycler;
import app.dao.DashboardDAO;
import app.dao.NavigationDAO;
import app.dialog.DashboardDialog;
import app.model.DashboardModel;
import app.model.NavigationModel;
import app.model.NavigationType;
import app.view.DashboardController;
import leus.dev.app.activity.PodstoreActivity;
import leus.dev.app.activity.R;
import support.LocalServer;
import support.TestSupport;

/**
 * Episode downloads as the episode menu starts them (DashboardDialog.download) and the download menu
 * pauses, restarts and cancels them (DownloadController), against a local server that serves ranges;
 * the Downloads list is read through DashboardController and its row adapter.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadControllerTest {

    /**
     * 3 × 1024 × 1024 = 3145728 bytes. This is large enough for a throttled download to pass the
     * 300 KiB and 1300 KiB marks the pause tests wait for, and it appears as "3 MB" in the row
     * text.
     */
    private static final int SIZE = 3 * 1024 * 1024;

    private Context context;
    private LocalServer server;
    /**
     * The served body; a completed file must match it byte for byte.
     */
    private byte[] media;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        context = RuntimeEnvironment.getApplication();
        // LoginActivity does this at start: the media folder under external storage (a temp dir here)
        FoldersUtils.load(context);
        // Wi-Fi starts connected. Without it the download stops with the wifi error that
        // withDownloadsOnlyOnWifiItWaitsForWifi checks.
        wifi(true);
        media = new byte[SIZE];
        // A fixed seed gives the same bytes in every run, so a failing comparison can be
        // reproduced.
        new Random(7).nextBytes(media);
        // Only /ep.mp3 is registered here. /missing.mp3 stays unregistered for the error cases,
        // and episodeAt adds one path per handler.
        server = new LocalServer().put("/ep.mp3", "audio/mpeg", media);
    }

    @After
    public void tearDown() throws Exception {
        // stop every download thread before the next test
        for (GenericModel model : new ArrayList<>(DownloadController.getInstance().getList())) {
            // Iterates a copy, so the loop does not depend on whether pause changes the
            // controller's list while it runs.
            DownloadController.getInstance().pause((DashboardModel) model);
        }
        server.close();
        // Gives the paused threads time to stop writing before the next setUp starts a new server.
        Thread.sleep(200);
    }

    @Test
    public void downloadWritesTheServedBytesAndTheCompletedListShowsTheLocalFile() throws Exception {
        DashboardModel episode = episode(server.url("/ep.mp3"));
        DashboardDialog.download(episode, context);
        // Done means the thread has finished and the model points at a local file; 20 s bounds the
        // wait.
        waitUntil(() -> !episode.isDownloadActive() && episode.isMediaLocal(), 20000);

        File local = new File(FoldersUtils.getPathMedia(episode.getMediaStream()));
        // The finished file lies directly in the configured podcast folder.
        assertEquals(FoldersUtils.getFolderPodStore(), local.getParent());
        assertArrayEquals(media, Files.readAllBytes(local.toPath()));
        // No partial file is left beside the finished one.
        assertFalse(new File(FoldersUtils.getPathMediaParcial(episode.getMediaStream())).exists());

        List<GenericModel> completed = list(NavigationType.COMPLETED);
        assertEquals(1, completed.size());
        DashboardModel stored = (DashboardModel) completed.get(0);
        // The Completed entry read back from the database points at the same absolute path and
        // holds all 3145728 bytes.
        assertEquals(local.getAbsolutePath(), stored.getMediaLocal());
        assertEquals(SIZE, new File(stored.getMediaLocal()).length());
        assertFalse(stored.isDownloadActive());
    }

    @Test
    public void theMainScreensDownloadsEntryShowsTheRunningDownloadMovingOn() throws Exception {
        // slow(15) is what keeps the download running long enough for the 10 % and +20 point
        // samples below.
        server.slow(15);
        DashboardModel episode = episode(server.url("/ep.mp3"));
        TestSupport.bindPlayerService(RuntimeEnvironment.getApplication());
        PodstoreActivity activity = Robolectric.buildActivity(PodstoreActivity.class).setup().get();
        DashboardDialog.download(episode, activity);

        ListView drawer = activity.findViewById(R.id.podstore_drawer);
        int position = 0;
        // Walks the drawer's items until it reaches the one whose id is the Downloads code; this
        // relies on the drawer holding such an entry.
        while (((NavigationModel) drawer.getAdapter().getItem(position)).getId() != NavigationType.DOWNLOADS.code) {
            position++;
        }
        drawer.performItemClick(null, position, 0);
        // Idling the main looper lets the click's work run, so the list switches to the Downloads
        // rows.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.podstore_list);

        // Waits on the model first, then reads what the row shows after a ticker pass, so the
        // assertion is about the screen and not only the model.
        waitUntil(() -> episode.getDownloadProgress() >= 10, 20000);
        int first = shownProgress(list);
        // A value from 10 to 99 means the row shows a download still in progress.
        assertTrue(first >= 10 && first < 100);
        // Waits for at least 20 more points and for a speed other than "0 Mbps", so the size text
        // below carries a measured speed; for example, first = 12 waits for 32.
        waitUntil(() -> episode.getDownloadProgress() >= first + 20 && !"0 Mbps".equals(episode.getDownloadSpeed()), 20000);
        assertTrue(shownProgress(list) >= first + 20);
        // "partial/total [speed]"
        String size = text(list.getChildAt(0), R.id.adapter_download_size);
        // Anything before "/3 MB", then a whole number followed by KBps or MBps, all in brackets.
        assertTrue(size, size.matches(".+/3 MB \\[\\d+ [KM]Bps\\]"));

        waitUntil(() -> episode.isMediaLocal() && !episode.isDownloadActive(), 20000);
        // Once complete, the row shows 100 and its size text ends with [Completed].
        assertEquals(100, shownProgress(list));
        assertTrue(text(list.getChildAt(0), R.id.adapter_download_size).endsWith("[Completed]"));
    }

    /** What the first row of the list shows once the screen's 0.9 s ticker has run. */
    private static int shownProgress(RecyclerView list) {
        // Advances the main clock by 900 ms so the ticker fires and rebinds the rows from the
        // models.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        // A RecyclerView creates child views only after measure and layout; the 480×800 box holds
        // the single row, so getChildAt(0) returns it.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(0);
        String status = text(row, R.id.adapter_download_status);
        // The status text must be the bar's value plus " %"; for example, 37 gives "37 %".
        assertEquals(status, ((ProgressBar) row.findViewById(R.id.adapter_download_progressBar)).getProgress() + " %");
        return ((ProgressBar) row.findViewById(R.id.adapter_download_progressBar)).getProgress();
    }

    @Test
    public void pausedPastTheFirstMegabyteRestartResumesFromThePartialFile() throws Exception {
        server.slow(15);
        DashboardModel episode = episode(server.url("/ep.mp3"));
        File partial = new File(FoldersUtils.getPathMediaParcial(episode.getMediaStream()));
        DashboardDialog.download(episode, context);

        // 1300 × 1024 = 1331200 bytes, past the first megabyte the test name refers to.
        waitUntil(() -> partial.length() > 1300 * 1024, 20000);
        DownloadController.getInstance().pause(episode);
        // pause only asks the thread to stop, so the length is taken once it stops growing.
        long paused = stableLength(partial);
        assertTrue(paused < SIZE);
        // A paused download carries "pause" as its error text, and its row shows that text in
        // brackets.
        assertEquals("pause", episode.getError());
        assertTrue(text(downloadRows().get(0), R.id.adapter_download_size).endsWith("[pause]"));

        DownloadController.getInstance().restart(episode, context);
        // Samples the partial file through the restart. Had it been truncated and written again,
        // some sample would fall below the paused length.
        long smallest = watchSmallestLength(partial, episode);
        assertTrue("the partial file was started over: " + smallest, smallest >= paused);
        // Ending with the exact served bytes shows the resumed tail was appended at the right
        // offset.
        assertArrayEquals(media, Files.readAllBytes(new File(episode.getMediaLocal()).toPath()));
    }

    @Test
    public void pausedBelowTheFirstMegabyteRestartStartsOver() throws Exception {
        server.slow(15);
        DashboardModel episode = episode(server.url("/ep.mp3"));
        File partial = new File(FoldersUtils.getPathMediaParcial(episode.getMediaStream()));
        DashboardDialog.download(episode, context);

        // 300 × 1024 = 307200 bytes.
        waitUntil(() -> partial.length() > 300 * 1024, 20000);
        DownloadController.getInstance().pause(episode);
        long paused = stableLength(partial);
        // The pause must have landed below this bound for the case to be the start-over one the
        // test name describes.
        assertTrue(paused < 1038336);

        DownloadController.getInstance().restart(episode, context);
        // Here some sample must be smaller than the paused length, which shows the partial file
        // was begun again.
        assertTrue(watchSmallestLength(partial, episode) < paused);
        assertArrayEquals(media, Files.readAllBytes(new File(episode.getMediaLocal()).toPath()));
    }

    @Test
    public void cancelRemovesTheEpisodeFromTheDownloadsList() throws Exception {
        server.slow(15);
        DashboardModel episode = episode(server.url("/ep.mp3"));
        DashboardDialog.download(episode, context);
        // Progress above 0 means the thread is writing when the cancel arrives.
        waitUntil(() -> episode.getDownloadProgress() > 0, 20000);
        assertEquals(1, downloadRows().size());

        DashboardDialog.cancelDownload(episode, context);

        // The row and the Downloads entry are gone at once, without waiting for the thread.
        assertEquals(0, downloadRows().size());
        assertEquals(0, list(NavigationType.DOWNLOADS).size());
        // Half a second for the thread to act on the cancel. Afterwards the episode must neither
        // be local nor have a Completed entry.
        Thread.sleep(500);
        assertFalse(episode.isMediaLocal());
        assertEquals(0, list(NavigationType.COMPLETED).size());
    }

    @Test
    public void aFailingUrlLeavesTheEpisodeInAnErrorStateShownInItsRow() throws Exception {
        // /missing.mp3 was never put on the server, so the request fails.
        DashboardModel episode = episode(server.url("/missing.mp3"));
        DashboardDialog.download(episode, context);

        waitUntil(() -> "Download Error".equals(episode.getError()), 20000);
        View row = downloadRows().get(0);
        assertTrue(text(row, R.id.adapter_download_size).endsWith("[Download Error]"));
        // The failed row shows the error in brackets and 0 % progress.
        assertEquals("0 %", text(row, R.id.adapter_download_status));
        assertNull(episode.getMediaLocal());
        assertEquals(0, list(NavigationType.COMPLETED).size());
    }

    @Test
    public void deleteFileRemovesTheFileAndTheCompletedEntry() throws Exception {
        DashboardModel episode = episode(server.url("/ep.mp3"));
        DashboardDialog.download(episode, context);
        waitUntil(() -> episode.isMediaLocal() && !episode.isDownloadActive(), 20000);
        File local = new File(episode.getMediaLocal());
        assertEquals(1, list(NavigationType.COMPLETED).size());

        DashboardModel stored = (DashboardModel) list(NavigationType.COMPLETED).get(0);
        // The entry passed to delete is the one read from the Completed list, as the menu gets it.
        DashboardDialog.delete(stored, context);

        assertFalse(local.exists());
        assertEquals(0, list(NavigationType.COMPLETED).size());
        // Re-reading the episode by id shows that the stored row no longer has a local file.
        assertFalse(((DashboardModel) DashboardDAO.getInstance(context).select(episode.getId())).isMediaLocal());
    }

    @Test
    public void withDownloadsOnlyOnWifiItWaitsForWifi() throws Exception {
        // Wi-Fi is off before the download starts.
        wifi(false);
        DashboardModel episode = episode(server.url("/ep.mp3"));
        File partial = new File(FoldersUtils.getPathMediaParcial(episode.getMediaStream()));
        DashboardDialog.download(episode, context);

        // The error text is matched exactly as the code spells it.
        waitUntil(() -> "Error: conection wifi".equals(episode.getError()), 5000);
        assertTrue(text(downloadRows().get(0), R.id.adapter_download_size).endsWith("[Error: conection wifi]"));
        // Nothing was written while the download waited for Wi-Fi.
        assertFalse(partial.exists());

        wifi(true);
        // Pause, then 300 ms for the waiting thread to stop, then restart. The new run sees Wi-Fi
        // connected and completes.
        DownloadController.getInstance().pause(episode);
        Thread.sleep(300);
        DownloadController.getInstance().restart(episode, context);
        waitUntil(() -> episode.isMediaLocal() && !episode.isDownloadActive(), 20000);
        assertArrayEquals(media, Files.readAllBytes(new File(episode.getMediaLocal()).toPath()));
    }

    @Test
    public void downloadingAgainWhileItRunsKeepsTheRunningDownload() throws Exception {
        server.slow(15);
        DashboardModel episode = episode(server.url("/ep.mp3"));
        File partial = new File(FoldersUtils.getPathMediaParcial(episode.getMediaStream()));
        DashboardDialog.download(episode, context);
        waitUntil(() -> partial.length() > 300 * 1024, 20000);
        // The length before the second request; the running download must never drop below it.
        long before = partial.length();

        // A second request for the same episode while the first is still running.
        DashboardDialog.download(episode, context);
        assertTrue(episode.getDownloadProgress() > 0);
        assertTrue("the running download was started over", watchSmallestLength(partial, episode) >= before);
        assertArrayEquals(media, Files.readAllBytes(new File(episode.getMediaLocal()).toPath()));
    }

    @Test
    public void aResumeThatTheServerAnswersWithTheWholeFileWritesItOnce() throws Exception {
        // From here the server answers a ranged request with the whole body.
        server.ignoreRanges();
        DashboardModel episode = episode(server.url("/ep.mp3"));
        // 1200 × 1024 = 1228800 correct bytes already on disk, as an interrupted run would leave
        // them.
        partial(episode, 1200 * 1024);
        DashboardDialog.download(episode, context);
        waitUntil(() -> !episode.isDownloadActive() && episode.isMediaLocal(), 20000);
        // An exact match rules out the whole body being appended after the partial bytes, which
        // would give 1228800 + 3145728 bytes.
        assertArrayEquals(media, Files.readAllBytes(new File(episode.getMediaLocal()).toPath()));
    }

    @Test
    public void anErrorStatusOnResumeIsNeitherAppendedNorCompleted() throws Exception {
        DashboardModel episode = episode(server.url("/missing.mp3"));
        File partial = partial(episode, 1200 * 1024);
        DashboardDialog.download(episode, context);
        waitUntil(() -> "Download Error".equals(episode.getError()), 20000);
        assertNull(episode.getMediaLocal());
        // The partial file keeps its 1228800 bytes, so the error response was not appended to it.
        assertEquals(1200 * 1024, partial.length());
    }

    /** The handlers the app does not start today resume a partial file to the server's bytes. */
    @Test
    public void theOtherHandlersResumeAPartialFileToTheServersBytes() throws Exception {
        // Each handler gets its own path, and so its own files, because the file paths come from
        // the stream URL through FoldersUtils.
        assertArrayEquals(media, resumed("/native.mp3", DownloadHandlerNative::getThreadDownload));
        assertArrayEquals(media, resumed("/v1.mp3", DownloadHandlerV1::getThreadDownload));
        // A method reference bound to a new instance, since this handler's getThreadDownload is an
        // instance method.
        assertArrayEquals(media, resumed("/clean.mp3", new DownloadHandlerNativeClean()::getThreadDownload));
    }

    @Test
    public void theOtherHandlersRestartWhenTheServerIgnoresTheRange() throws Exception {
        server.ignoreRanges();
        // With ranges ignored, each handler must write the full body from the start, giving
        // exactly the served bytes.
        assertArrayEquals(media, resumed("/native.mp3", DownloadHandlerNative::getThreadDownload));
        assertArrayEquals(media, resumed("/v1.mp3", DownloadHandlerV1::getThreadDownload));
        assertArrayEquals(media, resumed("/clean.mp3", new DownloadHandlerNativeClean()::getThreadDownload));
    }

    @Test
    public void theOtherHandlersDoNotCompleteABodyCutShort() throws Exception {
        // The served body ends after SIZE / 2 = 1572864 bytes.
        server.cut(SIZE / 2);
        DashboardModel first = episodeAt("/native.mp3");
        // The download method is called directly, with the kill flag from the handler's own thread
        // object, which is never started; false means the download did not complete.
        assertFalse(DownloadHandlerNative.download(first, context, DownloadHandlerNative.getThreadDownload(first, context).getKill()));
        DashboardModel second = episodeAt("/v1.mp3");
        assertFalse(DownloadHandlerV1.download(second, context, DownloadHandlerV1.getThreadDownload(second, context).getKill()));
        DashboardModel third = episodeAt("/clean.mp3");
        // This handler instead takes a fresh MonitorConnection and its own mutable flag.
        assertFalse(DownloadHandlerNativeClean.downloadFile(new MonitorConnection(), third, context, new MonitorConnection.BooleanMutable()));
        // None of the three episodes was marked local.
        assertFalse(first.isMediaLocal() || second.isMediaLocal() || third.isMediaLocal());
    }

    // ---------------------------------------------------------------------------------------------

    /** A podcast episode stored under a podcast channel, read back from the database as the menu gets it. */
    private DashboardModel episode(String url) {
        // Each call inserts a new channel, so each episode sits under a channel of its own.
        NavigationModel channel = new NavigationModel("Channel", server.url("/feed.xml"), "podcast", NavigationType.GROUP_PODCAST.code);
        int navigationId = (int) NavigationDAO.getInstance(context).insert(channel);
        DashboardModel model = new DashboardModel(navigationId, 0, "Episode one", url, url);
        int id = (int) DashboardDAO.getInstance(context).insert(model);
        // Returns the row as selected from the database, carrying its generated id, rather than
        // the object built here.
        return (DashboardModel) DashboardDAO.getInstance(context).select(id);
    }

    private List<GenericModel> list(NavigationType type) {
        // Looks up the navigation row by the type's code, then reads all its episodes with the ALL
        // filter.
        NavigationModel navigation = NavigationDAO.getInstance(context).select(type.code);
        return DashboardDAO.getInstance(context).selectAllbyNavigation(navigation, context, null, DashboardDAO.DashboardFilter.ALL);
    }

    /** The Downloads list as the main screen builds it, each row bound by its adapter. */
    private List<View> downloadRows() {
        DashboardController controller = DashboardController.getInstance();
        // initList and then loadList fill the controller for the Downloads code before the adapter
        // is made from it.
        controller.initList(context, NavigationType.DOWNLOADS.code);
        controller.loadList(context, NavigationType.DOWNLOADS.code, false);
        GenericModelBaseAdapterRecycler adapter = controller.createAdapter(context);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A throwaway FrameLayout is the parent and 0 the view type; each row is created and
            // bound by hand, without laying out a RecyclerView.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
            adapter.onBindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void wifi(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Builds a Wi-Fi NetworkInfo, connected or disconnected in both its detailed and coarse
        // state, and it replaces the shadow's Wi-Fi entry.
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
    }

    /** Waits until a paused download thread has stopped writing. */
    private static long stableLength(File file) throws InterruptedException {
        long last = -1;
        // Returns once two reads 400 ms apart agree: 1400000 then 1400000 stops, while 1390000
        // then 1400000 reads again.
        while (last != file.length()) {
            last = file.length();
            Thread.sleep(400);
        }
        return last;
    }

    /** Follows a restarted download to its end and returns the smallest partial length seen meanwhile. */
    private static long watchSmallestLength(File partial, DashboardModel episode) throws InterruptedException {
        long smallest = Long.MAX_VALUE;
        long end = System.currentTimeMillis() + 30000;
        // Stops on completion or after 30 s; the assertion below then fails if the download did
        // not complete.
        while (!(episode.isMediaLocal() && !episode.isDownloadActive()) && System.currentTimeMillis() < end) {
            long length = partial.length();
            // A length of 0 is skipped, because File.length gives 0 for an absent file, as before
            // the restart creates it or after completion.
            if (length > 0) {
                smallest = Math.min(smallest, length);
            }
            Thread.sleep(5);
        }
        assertTrue("the download did not complete", episode.isMediaLocal());
        return smallest;
    }

    private static void waitUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            // The condition is tested first, so one that is already true returns at once;
            // otherwise the wait fails with "timed out" once millis have passed.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** A partial file holding the media's first bytes, as an earlier run left it. */
    private File partial(DashboardModel episode, int length) throws Exception {
        File partial = new File(FoldersUtils.getPathMediaParcial(episode.getMediaStream()));
        // Arrays.copyOf takes the media's first length bytes.
        Files.write(partial.toPath(), Arrays.copyOf(media, length));
        return partial;
    }

    /** An episode of its own, served at the given path. */
    private DashboardModel episodeAt(String path) {
        // Registers the same media under another path.
        server.put(path, "audio/mpeg", media);
        return episode(server.url(path));
    }

    /** Runs a handler's download thread here, from a partial file, until it ends; the file it completed. */
    private byte[] resumed(String path, BiFunction<DashboardModel, Context, Thread> handler) throws Exception {
        DashboardModel episode = episodeAt(path);
        partial(episode, 1200 * 1024);
        // run() executes the thread's body on the test thread, so this returns only when the
        // download has ended.
        handler.apply(episode, context).run();
        // Files.readAllBytes throws if no final file was written, which fails the test.
        return Files.readAllBytes(new File(FoldersUtils.getPathMedia(episode.getMediaStream())).toPath());
    }
}
