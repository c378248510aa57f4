/*
 * Checks that a MediaPlayerThread interrupted partway through reports only BUFFER. Each test
 * overrides setImage to record the statuses into shown. One test interrupts a STOP command from
 * inside its own onPreExecute. The other starts a PLAY command on a real ExoPlayerHandler and
 * interrupts it from the test thread after half a second.
 */
package api.player;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import api.handler.ExoPlayerHandler;
import api.handler.PlayerHandler;
import app.model.DashboardModel;
import support.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A player command's thread, interrupted by the next command, leaves the buttons to that command. */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerThreadTest {

    /**
     * Filled on the command's thread and read after join(), which makes those writes visible to
     * the test thread.
     */
    private final List<MediaPlayerThread.MediaPlayerType> shown = new ArrayList<>();

    @Test
    public void interruptedBeforeItsLaterPhasesTheCommandShowsNothingMore() throws Exception {
        MediaPlayerThread stop = new MediaPlayerThread(MediaPlayerThread.MediaPlayerType.STOP, null, null) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The command interrupts itself right after its first phase, so the BUFFER shown
                // there must be the only status recorded.
                interrupt();
            }

            @Override
            public void setImage(MediaPlayerType status) {
                shown.add(status);
            }
        };
        stop.start();
        stop.join();
        assertEquals(Arrays.asList(MediaPlayerThread.MediaPlayerType.BUFFER), shown);
    }

    @Test
    public void interruptedWhileWaitingForPlaybackThePlayCommandShowsNothingMore() throws Exception {
        TestSupport.reset();
        PlayerHandler handler = new ExoPlayerHandler(RuntimeEnvironment.getApplication());
        handler.setItemSelected(new DashboardModel(1, 1, "Episode", "http://127.0.0.1:9/page", "http://127.0.0.1:9/ep.mp3"));
        MediaPlayerThread play = new MediaPlayerThread(MediaPlayerThread.MediaPlayerType.PLAY, handler, 0L) {
            @Override
            public void setImage(MediaPlayerType status) {
                shown.add(status);
            }
        };
        play.start();
        // Gives the command time to reach its wait for playback, so the interrupt lands in that
        // wait and not in an earlier phase.
        Thread.sleep(500);
        play.interrupt();
        play.join();
        assertEquals(Arrays.asList(MediaPlayerThread.MediaPlayerType.BUFFER), shown);
    }
}
