/*
 * Drives the full-screen player under Robolectric as a user would, with a PlayerRig that supplies
 * the app, a channel, its episodes and a shared PlayerHandler whose state, URL and current time
 * the asserts read. setUp starts the main screen and posts a NAVIGATION_CLICK for the rig's
 * channel so its episode rows appear. tapEpisode clicks a row, picks up the PlayerActivity it
 * starts and waits until the handler plays. The click, drag and chooseContinue helpers act on
 * views, and rig.idle or rig.idleUntil then advance time before each check. The DAO and the
 * DashboardController singleton carry the saved position and the selected episode between steps,
 * and tearDown closes the rig.
 */
package leus.dev.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import api.handler.PlayerHandler;
import api.messages.MessageEvent;
import api.player.PlayerControllerService;
import api.player.PlayerRig;
import app.adapter.DashboardInboxAdapterRecycler;
import app.dao.DashboardDAO;
import app.model.DashboardModel;
import app.view.DashboardController;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The full player as the user reaches it from the episode list and works its buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerRig.ClockAudioTrack.class)
public class PlayerActivityTest {

    private PlayerRig rig;
    private PodstoreActivity main;

    @Before
    public void setUp() throws Exception {
        rig = new PlayerRig(90, 90, 90);
        main = rig.startMain();
        // The event carries the rig's channel id, so the main list binds that channel's episodes,
        // which tapEpisode searches by id.
        EventBus.getDefault().post(new MessageEvent(MessageEvent.EventType.NAVIGATION_CLICK, rig.channel.getId(), 0));
        rig.idle(0);
    }

    @After
    public void tearDown() {
        rig.close();
    }

    /** Taps the episode's row on the main screen, which goes behind the full player it opens. */
    private ActivityController<PlayerActivity> tapEpisode(DashboardModel episode) {
        // A RecyclerView that was never measured and laid out has no bound holders, and
        // findViewHolderForAdapterPosition would return null for every row; 480 by 4000 pixels
        // gives the rows room to be bound.
        RecyclerView list = (RecyclerView) main.findViewById(R.id.podstore_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // Holders of another type, or whose id differs from the episode's, are passed over; if the
        // loop ends without a match, the AssertionError below names the episode's title.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder instanceof DashboardInboxAdapterRecycler.ViewHolder
                    && ((DashboardInboxAdapterRecycler.ViewHolder) holder).getId() == episode.getId()) {
                ((DashboardInboxAdapterRecycler.ViewHolder) holder).viewForeground.performClick();
                // The row's click launches the player, and startNext builds the controller for
                // that started activity.
                ActivityController<PlayerActivity> player = rig.startNext(PlayerActivity.class);
                // The main screen is paused and stopped as it would be with the player in front,
                // so tests that return to it must call restart and resume.
                rig.main.pause().stop();
                // Up to 10000 ms of rig time for the handler to report playing, since loading the
                // stream is not immediate.
                assertTrue(rig.idleUntil(10000, this::playing));
                return player;
            }
        }
        throw new AssertionError("no row for " + episode.getTitle());
    }

    private boolean playing() {
        // A handler that is set to play but still waiting does not count as playing, so checks on
        // time or URL only run once playback has really begun.
        return rig.handler().isPlay() && !rig.handler().isWait();
    }

    private static String text(PlayerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(PlayerActivity activity, int id) {
        activity.findViewById(id).performClick();
        // 200 ms lets the work posted by the click run before the caller checks anything.
        rig.idle(200);
    }

    /** Drags the progress bar to the given time, as the user's finger does. */
    private void drag(PlayerActivity activity, int millis) {
        SeekBar bar = (SeekBar) activity.findViewById(R.id.dashboard_progressbar_full);
        // Calling the listener directly with fromUser true takes the same path as a touch; the
        // bar's own progress is not set.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, millis, true);
    }

    /** The seek runs on its own thread: playing again, from the target onwards. */
    private boolean playingFrom(long millis) {
        long time = rig.handler().getTimeCurrent();
        // The window is three seconds wide: for a target of 60000 ms, any time from 60000 up to
        // 62999 passes, which allows for playback after the seek.
        return playing() && time >= millis && time < millis + 3000;
    }

    private void chooseContinue(PlayerActivity activity, int buttonId) {
        click(activity, buttonId);
    }

    @Test
    public void tappingAnEpisodeOpensTheFullPlayerAndPlaysIt() {
        DashboardModel episode = rig.episodes.get(1);
        PlayerActivity player = tapEpisode(episode).get();

        rig.idle(2000);
        assertEquals("Episode 1", text(player, R.id.dashboard_title_player_full));
        assertTrue(text(player, R.id.info_subtitle_full).startsWith("STREAM - SPEED: 1.0x"));
        // The time is read after 2000 ms of playback and again after 3000 more, so the two asserts
        // below show that the clock moves.
        String before = text(player, R.id.dashboard_time_full);
        rig.idle(3000);
        assertNotEquals("00:00:00", before);
        assertNotEquals(before, text(player, R.id.dashboard_time_full));
        assertEquals("00:01:30", text(player, R.id.dashboard_duration_full));
        assertEquals(episode.getMediaStream(), rig.handler().getUrl());
    }

    @Test
    public void pauseResumeForwardRewindDragAndJumpActOnThePlayer() {
        PlayerActivity player = tapEpisode(rig.episodes.get(1)).get();
        PlayerHandler handler = rig.handler();
        rig.idle(2000);

        click(player, R.id.dashboard_play_pause_full);
        assertTrue(rig.idleUntil(3000, handler::isPause));
        long paused = handler.getTimeCurrent();
        rig.idle(2000);
        // While paused, two seconds of rig time must leave the position exactly where it was.
        assertEquals(paused, handler.getTimeCurrent());
        click(player, R.id.dashboard_play_pause_full);
        assertTrue(rig.idleUntil(3000, this::playing));
        rig.idle(1000);
        assertTrue(handler.getTimeCurrent() > paused);

        long start = handler.getTimeCurrent();
        click(player, R.id.dashboard_forward_full);
        assertTrue(rig.idleUntil(5000, this::playing));
        // Forward adds 30 s: from a start of 10000 ms, 40000 to 42999 is accepted.
        assertTrue("forward 30 s from " + start + " gave " + handler.getTimeCurrent(),
                handler.getTimeCurrent() >= start + 30000 && handler.getTimeCurrent() < start + 33000);
        long forwarded = handler.getTimeCurrent();
        click(player, R.id.dashboard_rewind_full);
        assertTrue(rig.idleUntil(5000, this::playing));
        // Rewind takes the same 30 s back from the forwarded position, with the same three-second
        // allowance.
        assertTrue(handler.getTimeCurrent() >= forwarded - 30000 && handler.getTimeCurrent() < forwarded - 27000);

        drag(player, 60000);
        assertTrue(rig.idleUntil(5000, () -> playingFrom(60000)));

        // the jump dialog on the pager's command page: one minute and five seconds
        click(player, R.id.adapter_jump);
        Dialog jump = ShadowDialog.getLatestDialog();
        jump.findViewById(R.id.jump_minuteUp).performClick();
        // One tap of minute-up and five of seconds-up make 1:05, so the jump is to the absolute
        // position 65000 ms, not relative to the current one.
        for (int i = 0; i < 5; i++) jump.findViewById(R.id.jump_secondsUp).performClick();
        assertEquals("1", ((TextView) jump.findViewById(R.id.jump_minuteText)).getText().toString());
        jump.findViewById(R.id.jump_ok).performClick();
        assertTrue(rig.idleUntil(5000, () -> playingFrom(65000)));
    }

    @Test
    public void theSpeedListSetsThePlayersSpeed() {
        PlayerActivity player = tapEpisode(rig.episodes.get(0)).get();
        click(player, R.id.dashboard_share_player_full);
        AlertDialog speeds = ShadowAlertDialog.getLatestAlertDialog();
        // Index 2 of the speed list is the one that must yield 1.5x in the handler and in the
        // subtitle.
        shadowOf(speeds).clickOnItem(2);
        rig.idle(1000);
        // The tolerance absorbs float rounding of the speed.
        assertEquals(1.5f, rig.handler().getSpeed(), 0.001f);
        assertTrue(text(player, R.id.info_subtitle_full).contains("SPEED: 1.5x"));

    }

    @Test
    public void nextAndBackMoveThroughTheList() {
        PlayerActivity player = tapEpisode(rig.episodes.get(1)).get();
        click(player, R.id.dashboard_next_full);
        // The move counts as done only when the handler plays the URL of the episode at index 2,
        // the row after the one tapped.
        assertTrue(rig.idleUntil(10000, () -> playing() && rig.episodes.get(2).getMediaStream().equals(rig.handler().getUrl())));
        rig.idle(1000);
        assertEquals("Episode 2", text(player, R.id.dashboard_title_player_full));
        // next and back start the episode from its beginning
        assertTrue(rig.handler().getTimeCurrent() < 3000);

        click(player, R.id.dashboard_back_full);
        assertTrue(rig.idleUntil(10000, () -> playing() && rig.episodes.get(1).getMediaStream().equals(rig.handler().getUrl())));
        rig.idle(1000);
        assertEquals("Episode 1", text(player, R.id.dashboard_title_player_full));
    }

    @Test
    public void thePositionIsSavedWhilePlayingAndTheEpisodeResumesThere() {
        DashboardModel episode = rig.episodes.get(0);
        ActivityController<PlayerActivity> full = tapEpisode(episode);
        PlayerActivity player = full.get();
        // under half of the episode, so the list keeps its older copy of the row
        drag(player, 30000);
        assertTrue(rig.idleUntil(5000, () -> playingFrom(30000)));
        // Eight seconds of playback span several of the save intervals, so the stored position has
        // moved past the drag target.
        rig.idle(8000);
        int saved = position(episode);
        // saved every two seconds, five seconds back from where it played
        assertTrue("saved " + saved, saved >= 30000 && saved <= 36000);

        click(player, R.id.dashboard_stop_full);
        assertTrue(rig.idleUntil(3000, rig.handler()::isStop));
        // After stop, play must resume at or after the stored position, not from zero.
        click(player, R.id.dashboard_play_pause_full);
        assertTrue(rig.idleUntil(10000, this::playing));
        assertTrue("resumed at " + rig.handler().getTimeCurrent(), rig.handler().getTimeCurrent() >= saved);

        // left, and the row tapped again: it plays from what was saved since
        rig.idle(3000);
        click(player, R.id.dashboard_stop_full);
        assertTrue(rig.idleUntil(3000, rig.handler()::isStop));
        // Re-read after the second stop, so the value compared below is the latest save.
        saved = position(episode);
        // The player is destroyed and the main screen brought back before the row is tapped again,
        // so resuming depends on the stored position alone.
        full.pause().stop().destroy();
        rig.main.restart().resume();
        tapEpisode(episode);
        // saved above 25000 shows the stored value is still the mid-episode one rather than being
        // reset.
        assertTrue("tapped again at " + rig.handler().getTimeCurrent(), saved > 25000 && rig.handler().getTimeCurrent() >= saved);
    }

    private int position(DashboardModel episode) {
        // Reads from the DAO, not the in-memory model, so the assert sees what was persisted.
        return ((DashboardModel) DashboardDAO.getInstance(rig.app).select(episode.getId())).getPosition();
    }

    /** Drags to the last seconds of the playing episode and lets it end. */
    private void playToTheEnd(PlayerActivity player) {
        // For an episode of 00:01:30, as the first test shows, 87000 ms leaves three seconds, and
        // seven seconds of idling covers them and the end's handling.
        drag(player, 87000);
        rig.idle(7000);
    }

    @Test
    public void atTheEndTheChosenContinueModeTakesEffect() {
        PlayerActivity player = tapEpisode(rig.episodes.get(1)).get();

        // With forward mode set, the end must start episode 2 and also update the controller's
        // selected episode.
        chooseContinue(player, R.id.adapter_forward);
        playToTheEnd(player);
        assertTrue(rig.idleUntil(8000, () -> playing() && rig.episodes.get(2).getMediaStream().equals(rig.handler().getUrl())));
        assertEquals(rig.episodes.get(2).getId(), DashboardController.getInstance().getDashboardModelSelected().getId());

        // Loop mode restarts the same episode, here episode 2, so the time falls back under five
        // seconds while the URL stays.
        chooseContinue(player, R.id.adapter_loop);
        playToTheEnd(player);
        assertTrue(rig.idleUntil(8000, () -> playing() && rig.handler().getTimeCurrent() < 5000));
        assertEquals(rig.episodes.get(2).getMediaStream(), rig.handler().getUrl());

        // pressed again, loop is switched off: the player stops at the end
        chooseContinue(player, R.id.adapter_loop);
        playToTheEnd(player);
        assertTrue(rig.idleUntil(8000, rig.handler()::isStop));
        // With neither mode active, the selection stays on episode 2 after the stop.
        assertEquals(rig.episodes.get(2).getId(), DashboardController.getInstance().getDashboardModelSelected().getId());
    }

    @Test
    public void afterTheFullPlayerWasOpenedTwiceOneEndMovesOneEpisode() {
        // The first player is opened and destroyed so that a second one exists afterwards; the
        // test checks that one end then moves exactly one episode.
        ActivityController<PlayerActivity> first = tapEpisode(rig.episodes.get(0));
        first.pause().stop().destroy();
        rig.main.restart().resume();
        rig.idle(500);

        PlayerActivity player = tapEpisode(rig.episodes.get(1)).get();
        chooseContinue(player, R.id.adapter_forward);
        playToTheEnd(player);
        // Waits for any URL other than episode 1's, then idles three more seconds so that a
        // second, extra move to a later episode would show up.
        assertTrue(rig.idleUntil(8000, () -> playing() && !rig.episodes.get(1).getMediaStream().equals(rig.handler().getUrl())));
        rig.idle(3000);
        assertEquals(rig.episodes.get(2).getMediaStream(), rig.handler().getUrl());
        assertEquals(rig.episodes.get(2).getId(), DashboardController.getInstance().getDashboardModelSelected().getId());
    }

    @Test
    public void withTheAppInTheBackgroundTheEndStillMovesToTheNextEpisode() {
        ActivityController<PlayerActivity> full = tapEpisode(rig.episodes.get(1));
        chooseContinue(full.get(), R.id.adapter_forward);
        drag(full.get(), 87000);
        // The player activity is paused and stopped three seconds before the end, so the move to
        // episode 2 must happen without it in front.
        full.pause().stop();
        assertTrue(rig.idleUntil(15000, () -> playing() && rig.episodes.get(2).getMediaStream().equals(rig.handler().getUrl())));
    }

    @Test
    public void withThePlayerServiceGoneTheMiniPlayersNextAndForwardDoNothing() {
        // A selected episode gives the mini player's buttons something to act on.
        DashboardController.getInstance().setDashboardModelSelected(rig.episodes.get(0).getId());
        // Every bound connection is told the player service disconnected, as Android would do if
        // the service went away.
        for (ServiceConnection connection : shadowOf(rig.app).getBoundServiceConnections()) {
            connection.onServiceDisconnected(new ComponentName(rig.app, PlayerControllerService.class));
        }
        List<Throwable> crashes = new ArrayList<>();
        // Exceptions thrown on other threads are collected instead of being lost, and the handler
        // is set back to null before the asserts.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        main.findViewById(R.id.dashboard_next).performClick();
        main.findViewById(R.id.dashboard_forward).performClick();
        main.findViewById(R.id.dashboard_stop).performClick();
        rig.idle(1000);
        Thread.setDefaultUncaughtExceptionHandler(null);
        // The stop click must still leave the handler stopped, and the list of crashes must stay
        // empty.
        assertTrue(rig.handler().isStop());
        assertTrue(crashes.toString(), crashes.isEmpty());
    }

    @Test
    public void theMiniPlayerOnTheMainScreenDrivesTheSamePlayer() {
        ActivityController<PlayerActivity> player = tapEpisode(rig.episodes.get(0));
        // The full player is closed so that only the main screen's mini player drives the shared
        // handler below.
        player.pause().stop().destroy();
        rig.main.restart().resume();
        rig.idle(2000);
        PlayerHandler handler = rig.handler();
        assertEquals("Episode 0", ((TextView) main.findViewById(R.id.dashboard_title)).getText().toString());

        main.findViewById(R.id.dashboard_play_pause).performClick();
        assertTrue(rig.idleUntil(3000, handler::isPause));
        main.findViewById(R.id.dashboard_play_pause).performClick();
        assertTrue(rig.idleUntil(3000, this::playing));

        main.findViewById(R.id.dashboard_next).performClick();
        assertTrue(rig.idleUntil(10000, () -> playing() && rig.episodes.get(1).getMediaStream().equals(handler.getUrl())));
        rig.idle(1000);
        assertEquals("Episode 1", ((TextView) main.findViewById(R.id.dashboard_title)).getText().toString());

        main.findViewById(R.id.dashboard_stop).performClick();
        assertTrue(rig.idleUntil(3000, handler::isStop));
    }

    /** Messages of this handler waiting in the main looper. */
    private static int pending(Handler handler) {
        int count = 0;
        // Walks the main looper's queue as a linked list through the mMessages and next fields,
        // read by reflection, counting only messages whose target is the given handler.
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null;
                m = ReflectionHelpers.getField(m, "next")) {
            if (m.getTarget() == handler) count++;
        }
        return count;
    }

    @Test
    public void comingBackToThePlayerKeepsOneRefreshLoopAndItsBusSubscription() {
        ActivityController<PlayerActivity> full = tapEpisode(rig.episodes.get(0));
        // Three pause and resume cycles; if each resume posted its own refresh loop, more than one
        // message per handler would be queued.
        for (int i = 0; i < 3; i++) full.pause().resume();
        rig.idle(1000);
        PlayerActivity player = full.get();
        // Exactly one pending message for each of handler1s and handler5s means a single
        // one-second loop and a single five-second loop remain.
        assertEquals(1, pending(ReflectionHelpers.getField(player, "handler1s")));
        assertEquals(1, pending(ReflectionHelpers.getField(player, "handler5s")));

        // After a full stop, restart and resume, the activity must again be registered on the
        // default EventBus.
        full.pause().stop().restart().resume();
        assertTrue("ad events reach it again", EventBus.getDefault().isRegistered(player));
    }
}
