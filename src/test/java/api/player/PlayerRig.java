package api.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.AudioTimestamp;
import android.media.AudioTrack;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import api.handler.PlayerHandler;
import app.dao.DashboardDAO;
import app.dao.NavigationDAO;
import app.model.DashboardModel;
import app.model.NavigationModel;
import app.model.NavigationType;
import leus.dev.app.activity.PodstoreActivity;
import support.LocalServer;
import support.TestSupport;

/**
 * What the player tests share: WAV audio made in code and served on 127.0.0.1, a podcast channel
 * with its episodes in the database, the main screen bound to the player service, and a clock
 * that moves in small steps so ExoPlayer's own threads keep up with it.
 */
public final class PlayerRig implements AutoCloseable {

    /**
     * Robolectric's AudioTrack takes every byte at once and reports it as played, so a track would
     * end as soon as it is loaded. This one plays the frames at the track's sample rate in real
     * time, so positions advance as on a device.
     */
    @Implements(AudioTrack.class)
    public static class ClockAudioTrack extends ShadowAudioTrack {
        @RealObject private AudioTrack track;
        private long playedFrames;
        /**
         * Stays -1 until play starts, so no elapsed time counts before that.
         */
        private long lastMs = -1;

        @Implementation
        @Override
        protected void play() {
            super.play();
            lastMs = System.nanoTime() / 1000000;
        }

        /** No hardware timestamps: the player goes by the playback head. */
        @Implementation
        protected boolean getTimestamp(AudioTimestamp timestamp) {
            return false;
        }

        @Implementation
        @Override
        protected int getPlaybackHeadPosition() {
            long now = System.nanoTime() / 1000000;
            if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING && lastMs >= 0) {
                // Frames advance by elapsed time at the sample rate, capped at what was written.
                // At 8000 Hz, 50 ms adds 400 frames.
                playedFrames = Math.min(super.getPlaybackHeadPosition(),
                        playedFrames + (now - lastMs) * track.getSampleRate() / 1000);
            }
            // Updated on every call, also while paused, so paused time adds no frames when play
            // resumes.
            lastMs = now;
            return (int) playedFrames;
        }
    }

    public final Application app = RuntimeEnvironment.getApplication();
    public final LocalServer server;
    public final NavigationModel channel;
    public final List<DashboardModel> episodes = new ArrayList<>();
    public ActivityController<PodstoreActivity> main;
    public PlayerControllerService service;

    /** Mono 16-bit PCM at 8 kHz, a tone of the given length. */
    public static byte[] wav(int seconds) {
        int rate = 8000;
        int frames = rate * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + frames * 2).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts every byte after this field: 36 more header bytes plus the data.
        b.put("RIFF".getBytes()).putInt(36 + frames * 2).put("WAVE".getBytes());
        // Format chunk: PCM, one channel, sample rate, bytes per second (rate × 2), block size 2,
        // 16 bits per sample.
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                .putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(frames * 2);
        for (int i = 0; i < frames; i++) {
            // A 440 Hz sine at an amplitude of 8000 out of 32767.
            b.putShort((short) (Math.sin(i * 2 * Math.PI * 440 / rate) * 8000));
        }
        return b.array();
    }

    /** A channel whose episodes last the given seconds each, newest first in the list. */
    public PlayerRig(int... seconds) throws Exception {
        TestSupport.reset();
        // no feed updates at start: they would reach the feed hosts of the default list
        TestSupport.withoutStartUpdate(app);
        server = new LocalServer();
        channel = new NavigationModel("Rig Channel", server.url("/feed.xml"), "podcast", NavigationType.GROUP_PODCAST.code);
        channel.setId((int) NavigationDAO.getInstance(app).insert(channel));
        for (int i = 0; i < seconds.length; i++) {
            // the app plays only links that look like media files; ExoPlayer finds the WAV by its content
            String path = "/episode" + i + ".mp3";
            server.put(path, "audio/wav", wav(seconds[i]));
            DashboardModel episode = new DashboardModel();
            episode.setIdNavigation(channel.getId());
            episode.setCode(channel.getCode());
            episode.setTitle("Episode " + i);
            episode.setUrl(server.url("/page" + i));
            episode.setMediaStream(server.url(path));
            // Each later episode is one second older, so episode 0 is the newest.
            episode.setDateUpdate(new Date(1000000L - i * 1000L));
            episode.setId((int) DashboardDAO.getInstance(app).insert(episode));
            episodes.add(episode);
        }
    }

    /** Starts the main screen and hands it the player service when it binds. */
    public PodstoreActivity startMain() {
        service = TestSupport.bindPlayerService(app);
        main = Robolectric.buildActivity(PodstoreActivity.class).setup();
        // idle(0) runs what is already due on the main looper without moving its clock.
        idle(0);
        return main.get();
    }

    public PlayerHandler handler() {
        return service.getPlayerHandler();
    }

    /**
     * Lets the given time pass in 50 ms steps. ExoPlayer times its audio by the real clock, the
     * app's timers run on the main looper's clock: both move together here.
     */
    public void idle(long millis) {
        // Whole 50 ms steps, rounded down but at least one. idle(120) lets 100 ms pass, and
        // idle(30) lets 50 ms pass.
        long steps = Math.max(1, millis / 50);
        for (long i = 0; i < steps; i++) {
            try {
                // Sleeping keeps the real clock, which ExoPlayer goes by, level with the looper
                // clock.
                Thread.sleep(millis == 0 ? 0 : 50);
            } catch (InterruptedException e) {
                // An interrupted wait fails the test instead of silently cutting the time short.
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(millis == 0 ? 0 : 50, TimeUnit.MILLISECONDS);
        }
    }

    /** Runs the clock until the condition holds, at most the given time; true if it held. */
    public boolean idleUntil(long maxMillis, java.util.function.BooleanSupplier condition) {
        // Checks every 100 ms. The check after the loop counts a condition that comes true on the
        // last step.
        for (long t = 0; t < maxMillis; t += 100) {
            if (condition.getAsBoolean()) return true;
            idle(100);
        }
        return condition.getAsBoolean();
    }

    /** The activity the app asked to start last, built and shown. */
    public <T extends Activity> ActivityController<T> startNext(Class<T> type) {
        Intent next = shadowOf(app).getNextStartedActivity();
        // Started activities of other types are taken from the queue and dropped.
        while (next != null && !type.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(app).getNextStartedActivity();
        }
        if (next == null) throw new AssertionError("no " + type.getSimpleName() + " started");
        return Robolectric.buildActivity(type, next).setup();
    }

    @Override
    public void close() {
        try {
            // A failing stop is only printed, so the server is still closed.
            if (handler() != null) handler().stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        server.close();
    }
}
