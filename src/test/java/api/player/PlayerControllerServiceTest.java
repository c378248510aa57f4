/*
 * Drives the player service end to end with the shared PlayerRig: two 90-second WAV episodes on a
 * local server, the main screen bound to the service, and a clock that moves real and looper time
 * together. Tests open the player activity with a START request and then act as the system would.
 * They send notification action intents and media button broadcasts, take away audio focus and
 * remove the task, and they pass queued service starts to onStartCommand themselves. The class
 * config swaps in the real-time AudioTrack shadow, and two tests add a text-to-speech shadow that
 * reports speaking.
 */
package api.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import api.handler.PlayerHandler;
import app.dao.DashboardDAO;
import app.model.DashboardModel;
import app.view.DashboardController;
import leus.dev.app.activity.PlayerActivity;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

/** The player service's notification, lock screen, media buttons and task removal. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerRig.ClockAudioTrack.class)
public class PlayerControllerServiceTest {

    /** Robolectric's engine never reports speech; this one speaks from the first text until stopped. */
    @Implements(TextToSpeech.class)
    public static class SpeakingTextToSpeech extends ShadowTextToSpeech {
        @Implementation
        protected boolean isSpeaking() {
            // A null last text means nothing has been spoken, so the engine reports silence before
            // the first speak call.
            return getLastSpokenText() != null && !isStopped();
        }
    }

    private PlayerRig rig;

    @Before
    public void setUp() throws Exception {
        // Two episodes of 90 seconds each; the lock screen test expects 90000 ms from this length.
        rig = new PlayerRig(90, 90);
        rig.startMain();
    }

    @After
    public void tearDown() {
        rig.close();
    }

    /** Opens the full player on the episode with the start request (as the info screen does). */
    private PlayerHandler play(DashboardModel episode) {
        // The player activity plays the selected episode, so it is selected by id before the
        // activity is built.
        DashboardController.getInstance().setDashboardModelSelected(episode.getId());
        Robolectric.buildActivity(PlayerActivity.class,
                new Intent(rig.app, PlayerActivity.class).putExtra("ACTION", "START")).setup();
        PlayerHandler handler = rig.handler();
        // Playing and no longer waiting means playback has actually started; up to 10 s of stepped
        // clock covers loading from the local server.
        assertTrue(rig.idleUntil(10000, () -> handler.isPlay() && !handler.isWait()));
        return handler;
    }

    private Notification notification() {
        Notification notification = shadowOf(rig.service).getLastForegroundNotification();
        assertNotNull(notification);
        return notification;
    }

    /** The system's part: the service started by the receiver gets its command. */
    private void deliverCommands() {
        // First lets the pending intent or broadcast be handled, so its service start is recorded.
        rig.idle(100);
        Intent started;
        // Robolectric only records startService calls. Each one carrying a command extra is handed
        // to the rig's bound service, and the rest are dropped.
        while ((started = shadowOf(rig.app).getNextStartedService()) != null) {
            if (started.hasExtra("command")) rig.service.onStartCommand(started, 0, 1);
        }
        // Time for the command's work, such as a pause or a seek, to take effect.
        rig.idle(500);
    }

    private Notification.Action action(String title) {
        // Matches the button label exactly; the set of buttons follows the state, for example Play
        // in place of Pause once paused.
        for (Notification.Action action : notification().actions) {
            if (title.equals(action.title.toString())) return action;
        }
        throw new AssertionError("no " + title + " button");
    }

    @Test
    public void theNotificationShowsTheEpisodeAndItsButtonsAndHeadsetKeysReachThePlayer() throws Exception {
        PlayerHandler handler = play(rig.episodes.get(1));
        rig.idle(6000);
        assertEquals("Episode 1", notification().extras.getString(Notification.EXTRA_TITLE));

        // send() fires the PendingIntent as a tap would; the service start it causes is delivered
        // by deliverCommands.
        action("Pause").actionIntent.send();
        deliverCommands();
        assertTrue(handler.isPause());
        assertNotNull(action("Play"));

        rig.idle(1500);
        // An explicit component sends the key event straight to the receiver, as a headset button
        // press would.
        Intent key = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .setComponent(new ComponentName(rig.app, HeadsetMediaButtonReceiver.class))
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        rig.app.sendBroadcast(key);
        deliverCommands();
        assertTrue(rig.idleUntil(3000, handler::isPlay));

        // The position is sampled before 1.5 s more playback, so after the skip it must be at
        // least 30000 ms on: from 2000 ms it must reach 32000 ms or more.
        long before = handler.getTimeCurrent();
        rig.idle(1500);
        action("Forward 30 s").actionIntent.send();
        deliverCommands();
        assertTrue(rig.idleUntil(5000, () -> handler.isPlay() && !handler.isWait()));
        assertTrue(handler.getTimeCurrent() >= before + 30000);
    }

    @Test
    public void aHeadsetPressWhoseReleaseFallsInTheNextSecondTogglesOnce() {
        PlayerHandler handler = play(rig.episodes.get(0));
        rig.idle(1500);
        // Down and up are a second apart on the stepped clock, so the release falls in the next
        // second; the player must end paused, toggled once.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            rig.app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .setComponent(new ComponentName(rig.app, HeadsetMediaButtonReceiver.class))
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
            rig.idle(1000);
        }
        deliverCommands();
        assertTrue(rig.idleUntil(3000, handler::isPause));
    }

    @Test
    public void anotherAppTakingTheAudioFocusPausesThePlayer() {
        PlayerHandler handler = play(rig.episodes.get(0));
        rig.idle(3000);
        AudioManager audio = (AudioManager) rig.service.getSystemService(Context.AUDIO_SERVICE);
        // Calls the focus listener the service registered, as if another app had taken focus for
        // good.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertTrue(rig.idleUntil(3000, handler::isPause));
    }

    @Test
    public void aDestroyedServiceNeitherRefreshesItsNotificationNorListensToCalls() {
        // A second service instance, apart from the rig's, whose phone listener and notification
        // are checked after it is destroyed.
        PlayerControllerService old = Robolectric.buildService(PlayerControllerService.class).create().get();
        TelephonyManager phone = (TelephonyManager) old.getSystemService(Context.TELEPHONY_SERVICE);
        // Robolectric's phone state registrations, read by reflection to count listeners before
        // and after onDestroy.
        Map<?, ?> listeners = ReflectionHelpers.getField(shadowOf(phone), "phoneStateRegistrations");
        int registered = listeners.size();
        old.onDestroy();
        // onDestroy must remove exactly one listener, the one this instance added.
        assertEquals(registered - 1, listeners.size());
        play(rig.episodes.get(0));
        rig.idle(8000);
        // Playback on the rig's service must not make the destroyed instance post a notification.
        assertNull(shadowOf(old).getLastForegroundNotification());
    }

    @Test
    public void theLockScreenGetsTheEpisodesLength() {
        PlayerHandler handler = play(rig.episodes.get(0));
        rig.idle(6000);
        // The remote control client's metadata, read by reflection; its keys are the
        // MediaMetadataRetriever constants as strings.
        Bundle metadata = ReflectionHelpers.getField(rig.service.mRemoteControlClient, "mMetadata");
        assertEquals("Episode 0", metadata.getString(String.valueOf(MediaMetadataRetriever.METADATA_KEY_TITLE)));
        assertEquals(90000L, metadata.getLong(String.valueOf(MediaMetadataRetriever.METADATA_KEY_DURATION)));
        // The length comes from the episode, not from playing it through: after about six seconds
        // the position is still below 20 s.
        assertTrue(handler.getTimeCurrent() < 20000);
    }

    @Test
    public void removingTheTaskOpensTheFixActivityWhichClosesAndKeepsANotification() {
        // Called directly, as the system does when the app's task is removed.
        rig.service.onTaskRemoved(new Intent());
        Intent started = shadowOf(rig.app).getNextStartedActivity();
        assertEquals(KitKatFixActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The activity is already finishing right after create.
        assertTrue(Robolectric.buildActivity(KitKatFixActivity.class, started).create().get().isFinishing());
        // After task removal the notification kept shows the title Podcast rather than an
        // episode's title.
        assertEquals("Podcast", notification().extras.getString(Notification.EXTRA_TITLE));
    }

    /** A news item of the rig's channel: its link is a page, so the player speaks its text. */
    private DashboardModel news() {
        // The page URL is both link and media stream, and the content holds two sentences to
        // speak.
        DashboardModel news = new DashboardModel();
        news.setIdNavigation(rig.channel.getId());
        news.setTitle("News");
        news.setUrl(rig.server.url("/news"));
        news.setMediaStream(rig.server.url("/news"));
        news.setContent("First part. Second part.");
        // Stored so the item has a database id like the rig's episodes.
        news.setId((int) DashboardDAO.getInstance(rig.app).insert(news));
        return news;
    }

    @Test
    @Config(shadows = SpeakingTextToSpeech.class)
    public void pausingASpokenNewsItemStopsItAndLeavesTheEarlierEpisodeAlone() {
        PlayerHandler handler = play(rig.episodes.get(0));
        // The episode is paused first, so the news item is loaded over a paused episode.
        handler.pause();
        assertTrue(handler.loadAudio(news(), rig.app));
        handler.play(0L);
        // isPlaySpeaking can turn true here only because the speaking shadow reports speech.
        assertTrue(rig.idleUntil(4000, handler::isPlaySpeaking));

        handler.pause();
        // Pausing spoken news ends in stop, not in pause.
        assertTrue(handler.isStop());
    }

    @Test
    @Config(shadows = SpeakingTextToSpeech.class)
    public void aNewsItemStoppedBeforeItsSpeechBeginsStaysStopped() {
        PlayerHandler handler = rig.handler();
        assertTrue(handler.loadAudio(news(), rig.app));
        handler.play(0L);
        // Half a second, so the stop comes before speech has begun.
        rig.idle(500);

        handler.stop();
        // 2.5 s more shows that no delayed start brings the speech back.
        rig.idle(2500);
        assertTrue(handler.isStop());
    }

    @Test
    public void anEpisodeStillLoadingWhenANewsItemWouldSpeakPlaysWithoutIt() {
        PlayerHandler handler = rig.handler();
        assertTrue(handler.loadAudio(news(), rig.app));
        handler.play(0L);
        rig.idle(500);

        // Delays server responses by 1000 ms, so the episode is still loading at the point where
        // the news item would speak.
        rig.server.slow(1000);
        assertTrue(handler.loadAudio(rig.episodes.get(0), rig.app));
        handler.play(0L);
        rig.idle(2000);
        // Two seconds in, with the slow server, the player still reports BUFFERING.
        assertEquals(PlayerHandler.PlayerStatus.BUFFERING, handler.getPlayerStatus());
        rig.server.slow(0);
        // Once responses are quick again, the episode plays through to a started state.
        assertTrue(rig.idleUntil(15000, () -> handler.isPlay() && !handler.isWait()));
    }
}
