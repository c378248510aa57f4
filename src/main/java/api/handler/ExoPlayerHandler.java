/*
 * Plays an audio URL through ExoPlayer's SimpleExoPlayer behind PlayerHandler's controller
 * methods, with one shared instance from getInstance. playController posts playControllerWork to
 * the main looper after a one-second delay. That work releases any current player, builds a new
 * one for urlAudioString (first resolving a .pls playlist through parsePlsToStream), seeks to the
 * requested position and starts playback. ExoPlayer's state callbacks are mapped onto PlayerStatus
 * values, and each other controller method returns a neutral default while no player exists.
 */
package api.handler;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

public class ExoPlayerHandler extends PlayerHandler implements Player.EventListener {

    private static final String TAG = "ExoPlayerHandler";
    private SimpleExoPlayer player;
    private static PlayerHandler instance = null;

    /**
     * Created on the first call with that call's context; contexts passed later are ignored.
     */
    public static PlayerHandler getInstance(Context context){
        if(instance == null){
            instance = new ExoPlayerHandler(context);
        }
        return instance;
    }

    public ExoPlayerHandler(Context context) {
        super(context);
    }

    @Override
    public boolean isInit() {
        return player != null;
    }

    @Override
    public boolean playController(final int playingAt) {
        // Runs on the main thread, so the player is built on the main looper. The call returns
        // true before any playback work happens.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                playControllerWork(playingAt);
            }
        }, 1000);

        return true;
    }

    public void playControllerWork(final int playingAt) {

        setDebugStatus("...");

        if(player != null){
            // Releases and nulls the previous player, so each call starts a fresh one.
            stopController();
        }

        // With no URL, the work stops after releasing the player, leaving none.
        if (urlAudioString == null) {
            stopController();
            return;
        }

        setDebugStatus("loading");

        // Always true here, because the calls above either leave player null or return.
        if((player == null)){
            Log.d("PlayControllerWork", "start");

            Uri stream;

            // Any URL containing ".pls" is treated as a playlist and replaced by the stream URL
            // that parsePlsToStream returns.
            if(urlAudioString.contains(".pls")){
                String url = super.parsePlsToStream(urlAudioString);
                stream = Uri.parse(url);
            }else {
                stream = Uri.parse(urlAudioString);
            }

            SimpleExoPlayer.Builder playerBuilder = new SimpleExoPlayer.Builder(context);
            player = playerBuilder.build();
            player.addListener(this);
            // Lets controller methods be called from threads other than the player's looper
            // without ExoPlayer throwing.
            player.setThrowsWhenUsingWrongThread(false);

            MediaItem mediaItem = MediaItem.fromUri(stream);
            player.setMediaItem(mediaItem);
            player.prepare();
            player.play();
        }

        // The position is in milliseconds, as ExoPlayer's seekTo expects.
        player.seekTo(playingAt);
        player.setPlayWhenReady(true);

        setPlayerStatus(PlayerStatus.BUFFERING);
    }

    @Override
    public boolean isEnded() {
        // No player counts as ended.
        return player == null ? true : (player.getPlaybackState() == Player.STATE_ENDED);
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {

        switch (playbackState) {
            case Player.STATE_IDLE:
                setDebugStatus("idle");
                // Idle is reported as buffering too, so callers see BUFFERING both before
                // preparing and while loading.
                setPlayerStatus(PlayerStatus.BUFFERING);
                break;
            case Player.STATE_BUFFERING:
                setDebugStatus("buffer");
                setPlayerStatus(PlayerStatus.BUFFERING);
                break;
            case Player.STATE_READY:
                setDebugStatus("ready");
                setPlayerStatus(PlayerStatus.PLAY);
                break;
            case Player.STATE_ENDED:
                setDebugStatus("ended");
                setPlayerStatus(PlayerStatus.ENDED);
                break;
            default:
                break;
        }

        Log.d("ExoPlayer","onPlayerStateChanged ["+playbackState+"]");
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Log.d("ExoPlayer ","onPlayerError media = "+urlAudioString);
        Log.d("ExoPlayer ","onPlayerError = "+error.getMessage());
        error.printStackTrace();

        setDebugStatus(error.getMessage());
        setDebugStatus("Error connect site");
        stop();

    }

    @Override
    public void pauseController() {

        if(player == null){
            return;
        }

        player.pause();
    }

    @Override
    public void resumeController() {

        if(player == null){
            return;
        }

        player.setPlayWhenReady(true);
    }

    @Override
    public void stopController() {
        if (player == null) {
            return;
        }

        player.stop();
        player.release();
        player = null;
    }

    @Override
    public long getTimeCurrentController() {
        if (player == null) {
            return 0;
        }

        return player.getCurrentPosition();
    }

    @Override
    public long getTimeMaxController() {
        if (player == null) {
            return 0;
        }

        // While the duration is unknown, ExoPlayer returns its unset-time constant rather than 0.
        return player.getDuration();
    }

    @Override
    public long getBufferPercentageController() {
        if (player == null) {
            return 0;
        }

        return player.getBufferedPercentage();
    }

    @Override
    public void setWakeMode(final Context context) {

    }

    @Override
    public void setSpeed(float speed) {
        if (player != null) {
            // Pitch stays at 1, so only the speed changes.
            player.setPlaybackParameters(new PlaybackParameters(speed, 1));
        }
    }

    @Override
    public float getSpeed() {

        if (player == null || player.getPlaybackParameters() == null) {
            return 1;
        }

        return player.getPlaybackParameters().speed;

    }

    @Override
    public void jumpSeekToController(Long val) {

        if(player == null){
            return;
        }

        player.seekTo(val);
    }

    @Override
    public boolean isPlayingController() {
        if(player == null){
            return false;
        }

        // playWhenReady stays true while playback is requested, including while buffering.
        return  player.getPlayWhenReady();
    }

    @Override
    public boolean isLoopingController() {
        if(player == null){
            return false;
        }

        // ExoPlayer's isPlaying, which is true only while the position is actually advancing.
        return player.isPlaying();
    }

    @Override
    public void setVolumeMute(boolean mute) {
        if (player != null) {
            if (mute) {
                player.setVolume(0.f);
            } else {
                player.setVolume(1.f);
            }
        }
    }

}
