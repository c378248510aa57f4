/*
 * Runs playback as an Android bound and started service that turns intents carrying a "command"
 * extra into calls on the shared player handler. It mirrors player state into a foreground
 * notification and the lock-screen remote control client. onCreate registers phone-call and
 * headset listeners and starts a main-thread loop that saves the current item's position and posts
 * an ENDED event once the player has finished. Audio focus callbacks pause playback on a lasting
 * loss and resync the lock-screen state on gain. mAudioManager, mRemoteControlResponder and
 * mRemoteControlClient are shared by lockscreen, the listeners and the teardown in onDestroy.
 */
package api.player;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import api.handler.ExoPlayerHandler;
import api.handler.PlayerHandler;
import api.messages.MessageEvent;
import api.messages.NotificationController;
import api.utils.FoldersUtils;

import app.dao.DashboardDAO;
import app.model.DashboardModel;
import app.view.DashboardController;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

/**
 * Player Service
 */
public class PlayerControllerService extends Service implements AudioManager.OnAudioFocusChangeListener, MusicFocusable {

	/**
	 * Media Player.
	 */
	private final PlayerHandler PLAYER_HANDLER;

	/**
	 * bloquear Llamada
	 */
	private static boolean isCall;
	/**
	 * Set by loadListenerCall during onCreate; onDestroy uses tm to unregister callStateListener,
	 * so it depends on onCreate having run first.
	 */
	private TelephonyManager tm;
	private PhoneStateListener callStateListener;

	/**
	 * Bind Interface
	 */
	private final LocalBinder mBinder;

	/**
	 * Broadcast Receiver HEADSET
	 */
	private HeadsetMediaButtonReceiver receiver;


	/**
	 * Binder for Service Local
	 */
	public class LocalBinder extends Binder {
		/**
		 * Hands bound clients in the same process this running instance, so they can call stop,
		 * hideNotification or showNotification directly.
		 */
		public PlayerControllerService getService() {
			return PlayerControllerService.this;
		}
	}//end class LocalBinder

	/**
	 * Written by onGainedAudioFocus and onLostAudioFocus from the canDuck flag those callbacks
	 * receive.
	 */
	enum AudioFocus {
		NoFocusNoDuck,    // we don't have audio focus, and can't duck
		NoFocusCanDuck,   // we don't have focus, but can play at a low volume
		// ("ducking")
		Focused       // we have full audio focus
	}


	/**
	 * Service Audio manager
	 */
	private AudioManager mAudioManager;

	/**
	 * Remote Control Client, to expose media playback state to the user
	 * interface (e.g. lock screen).
	 */
	RemoteControlClient mRemoteControlClient;

	/**
	 * ComponentName of the media button receiver
	 */
	private ComponentName mRemoteControlResponder;

	/**
	 * Music Retriever
	 */
	MusicRetriever mRetriever;

	// The tag we put on debug messages
	final protected static String TAG = "PlayerControllerService";

	/**
	 * AudioFocusHelper object
	 */
	AudioFocusHelper mAudioFocusHelper = null;
	/**
	 * Starts without focus until a callback reports a gain.
	 */
	AudioFocus mAudioFocus = AudioFocus.NoFocusNoDuck;

	// indicates the state our service:
	enum State {
		Retrieving, // the MediaRetriever is retrieving music
		Stopped,    // media player is stopped and not prepared to play
		Preparing,  // media player is preparing...
		Playing,    // playback active (media player ready!). (but the media player may actually be
		// paused in this state if we don't have audio focus. But we stay in this state
		// so that we know we have to resume playback once we get focus back)
		Paused      // playback paused (media player ready!)
	}

	/**
	 * onGainedAudioFocus refreshes the lock-screen state only while this is Playing.
	 */
	State mState = State.Retrieving;


	public PlayerHandler getPlayerHandler() {
		return PLAYER_HANDLER;
	}

	private DashboardController getPlaylistControler(){
		return DashboardController.getInstance();
	}

	/**
	 * Instancia de player Service
	 */
	public PlayerControllerService() {
		// The binder and headset receiver are built here so they exist before onCreate registers
		// the receiver and before any onBind call.
		PLAYER_HANDLER = ExoPlayerHandler.getInstance(this);
		mBinder = new LocalBinder();
		receiver = new HeadsetMediaButtonReceiver();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand");
		// A restart under START_STICKY can deliver a null intent, which this check skips. A
		// missing extra reads as -1, and a value matching none of the command codes does nothing.
		// Play, pause and resume branches refresh lock-screen metadata and re-post the
		// notification so its play state matches the player.
		if(intent != null) {
			try {
				if (getPlayerHandler() != null) {
					int command = intent.getIntExtra("command", -1);
					if (HeadsetMediaButtonReceiver.Command.PLAY_OR_PAUSE.getCode() == command) {
						if (getPlayerHandler().isPlay()) {
							pause();
						} else {
							resume();
						}
						loadImageLockScreen();
						showNotification();
					} else if (HeadsetMediaButtonReceiver.Command.PAUSE.getCode() == command) {
						pause();
						loadImageLockScreen();
						showNotification();
					} else if (HeadsetMediaButtonReceiver.Command.PLAY.getCode() == command
							|| HeadsetMediaButtonReceiver.Command.RESUME.getCode() == command) {
						resume();
						loadImageLockScreen();
						showNotification();
					} else if (HeadsetMediaButtonReceiver.Command.STOP.getCode() == command) {
						stop();
					} else if (HeadsetMediaButtonReceiver.Command.REWIND.getCode() == command) {
						rewind();
					} else if (HeadsetMediaButtonReceiver.Command.FORWARD.getCode() == command) {
						forward();
					}
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}

		return START_STICKY;
	}

	/**
	 * Show notification for the selected item
	 */
	private void showNotification() {
		if (getPlayerHandler() != null){
			// The selected item's url is passed as the album argument of the three-argument
			// overload.
			showNotification(getPlayerHandler().getItemSelected().getSubtitle(),
					getPlayerHandler().getItemSelected().getTitle(),
					getPlayerHandler().getItemSelected().getUrl());
		}
	}


	@Override
	public void onTaskRemoved(Intent rootIntent) {
		Log.d("onTaskRemoved", "KitKatFixActivity");

		// A service has no task of its own, so FLAG_ACTIVITY_NEW_TASK is needed to start the
		// activity. The notification is then re-posted with fixed texts and no album.
		Intent restartServiceIntent = new Intent(this, KitKatFixActivity.class);
		restartServiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(restartServiceIntent);

		showNotification("Podstore", "Podcast", null);
	}

	/**
	 * Pause
	 */
	private void pause() {
		if (mRemoteControlClient != null) {
			mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
		}
		// A stopped player is left alone, so its button is not moved to PAUSE; only the
		// lock-screen state changes. The button shows BUFFER during the pause call and PAUSE after
		// it.
		if(getPlayerHandler().getPlayerStatus() != PlayerHandler.PlayerStatus.STOP) {
			getPlayerHandler().setButtonPlayStatus(MediaPlayerThread.MediaPlayerType.BUFFER);
			getPlayerHandler().pause();
			getPlayerHandler().setButtonPlayStatus(MediaPlayerThread.MediaPlayerType.PAUSE);
		}
	}

	/**
	 * Resume play
	 */
	private void resume() {
		if (mRemoteControlClient != null) {
			mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
		}
		// Unlike pause, no stopped check is made here; the button passes through BUFFER and ends
		// at RESUME.
		getPlayerHandler().setButtonPlayStatus(MediaPlayerThread.MediaPlayerType.BUFFER);
		getPlayerHandler().resume();
		getPlayerHandler().setButtonPlayStatus(MediaPlayerThread.MediaPlayerType.RESUME);
	}

	/**
	 * Forward
	 */
	private void forward() {
		if (mRemoteControlClient != null) {
			mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_FAST_FORWARDING);
		}
		getPlayerHandler().setButtonPlayStatus(MediaPlayerThread.MediaPlayerType.BUFFER);
		// Jumps ahead by 30 through jumpPlus; rewind passes -30. After either jump the button
		// shows PLAY, whatever the state was before.
		getPlayerHandler().jumpPlus(30);
		getPlayerHandler().setButtonPlayStatus(MediaPlayerThread.MediaPlayerType.PLAY);
	}

	/**
	 * Rewind
	 */
	private void rewind() {
		if (mRemoteControlClient != null) {
			mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_REWINDING);
		}
		getPlayerHandler().setButtonPlayStatus(MediaPlayerThread.MediaPlayerType.BUFFER);
		getPlayerHandler().jumpPlus(-30);
		getPlayerHandler().setButtonPlayStatus(MediaPlayerThread.MediaPlayerType.PLAY);
	}

	/**
	 * Stop
	 */
	public void stop() {
		if (mRemoteControlClient != null) {
			mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
		}
		getPlayerHandler().setButtonPlayStatus(MediaPlayerThread.MediaPlayerType.BUFFER);
		getPlayerHandler().stop();
		getPlayerHandler().setButtonPlayStatus(MediaPlayerThread.MediaPlayerType.STOP);
		// The notification is removed only after the player has stopped; a failure is printed so
		// the stop itself still counts.
		try {
			hideNotification();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Hide notification
	 */
	public void hideNotification() {
		try {
			Log.d(TAG, "hideNotification");
			// stopForeground(true) drops foreground status and removes the service's notification;
			// NotificationController then clears its own.
			stopForeground(true);
			new NotificationController(this).hideNotification();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Create and Show notification
	 */
	public void showNotification(String subTitle, String title, String album){

		Log.d(TAG, "Show notification : isPlaying = "+getPlayerHandler().isPlayOrPrepareToPlay());

		// RemoteControlClient arrived in API 14, so lock-screen setup runs only from that level.
		// It runs on every call, so audio focus is requested again and the media button receiver
		// is registered again each time.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			try {
				lockscreen();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		boolean isPlaying = getPlayerHandler().isPlayOrPrepareToPlay();
		NotificationController noti = new NotificationController(this);
		Notification notification = noti.getShowNotification(this, subTitle, title, getPackageName(), isPlaying, album);
		// startForeground with the same id replaces the current notification instead of adding
		// another.
		startForeground(noti.getId(), notification);
	}

	@Override
	public void onCreate() {
		Log.d(TAG, "onCreate");

		loadListenerCall();

		loadListenerHeadphone();

		if(handler5s == null){
			// The handler uses the main looper, so savePosition and autoPlaylist run on the main
			// thread. The first run comes after 5000 ms and each later one 2000 ms after the
			// previous.
			handler5s = new Handler(Looper.getMainLooper());
		}

		handler5s.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (PLAYER_HANDLER != null) {
					savePosition(PLAYER_HANDLER.getItemSelected(), PLAYER_HANDLER.getTimeCurrent(), PLAYER_HANDLER.getPercentage(), PLAYER_HANDLER.getButtonPlayStatus());
					// While the player stays ended, an ENDED event is posted on every tick.
					if(PLAYER_HANDLER.isEnded()){
						autoPlaylist();
					}
				}
				// Rescheduling itself keeps this loop alive for the service's lifetime; onDestroy
				// removes the callback.
				handler5s.postDelayed(this, 2000);
			}
		}, 5*1000);

	}

	private Handler handler5s;


	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		Log.d("PlayerControllerService", "onDestroy");
		// Passing null removes every pending post on handler5s, which ends the save loop;
		// LISTEN_NONE then detaches the call listener.
		handler5s.removeCallbacksAndMessages(null);
		tm.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
		try {
			downListenerHeadphone();
		}catch(Exception e){
			e.printStackTrace();
		}
		try {
			PLAYER_HANDLER.stop();
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onDestroy();
	}


	/**
	 * Load Call Listener
	 */
	private void loadListenerCall(){
		// Ringing or off-hook while playing sets isCall and pauses. Idle resumes only when the
		// player is paused and isCall is set, so playback the user paused is not restarted.
		// Example: playing, then RINGING pauses and sets isCall; OFFHOOK finds nothing playing;
		// IDLE clears isCall, waits 2000 ms and resumes. isCall is static, so every instance
		// shares it.
		callStateListener = new PhoneStateListener() {

			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				if (getPlayerHandler() != null) {
					if (state == TelephonyManager.CALL_STATE_RINGING) {
						if (getPlayerHandler().isPlay()) {
							isCall = true;
							pause();
						}
					}
					if (state == TelephonyManager.CALL_STATE_IDLE) {
						if (getPlayerHandler().isPause() && isCall) {
							isCall = false;
							try {
								// Blocks the listener's thread for two seconds before resuming.
								Thread.sleep(2000);
							} catch (Exception e) {
							}
							resume();
						}
					}
					if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
						if (getPlayerHandler().isPlay()) {
							isCall = true;
							pause();
						}
					}

					super.onCallStateChanged(state, incomingNumber);
				}

			}
		};
		tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	public void lockscreen(){
		// The broadcast PendingIntent targets the registered media button component, and the
		// remote control client sends its button events through it.
		mRetriever = new MusicRetriever(getContentResolver());

		// Use the media button APIs to register ourselves as the media button event receiver
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

		mAudioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
		mRemoteControlResponder = new ComponentName(getPackageName(), HeadsetMediaButtonReceiver.class.getName());
		mAudioManager.registerMediaButtonEventReceiver(mRemoteControlResponder);

		Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
		intent.setComponent(mRemoteControlResponder);
		PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);

		// create and register the remote control client
		if(mRemoteControlClient == null) {
			mRemoteControlClient = new RemoteControlClient(mediaPendingIntent);
		}

		// This must come after the client exists, because loadImageLockScreen writes metadata only
		// to a non-null client. The playback state below is set to PLAYING on every call, whatever
		// the player's status.
		loadImageLockScreen();

		// Flags for the media transport control that this client supports.
		mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
		mRemoteControlClient.setTransportControlFlags(
				RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS |
						RemoteControlClient.FLAG_KEY_MEDIA_NEXT |
						RemoteControlClient.FLAG_KEY_MEDIA_PLAY |
						RemoteControlClient.FLAG_KEY_MEDIA_PAUSE |
						RemoteControlClient.FLAG_KEY_MEDIA_STOP);

		// Registers the remote control client
		mAudioManager.registerRemoteControlClient(mRemoteControlClient);

	}

	/**
	 * Holds the last decoded banner. When getPathBanner returns null, the previous bitmap is kept
	 * and shown again.
	 */
	Bitmap mDummyAlbumArt;

	private void loadImageLockScreen(){

		// Skipped on API 10 and below.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			return;
		}

		try {

			// With no url the method returns before touching metadata, so the lock screen keeps
			// its old entries.
			if(PLAYER_HANDLER.getUrl() == null){
				return;
			}

			String urlImage = FoldersUtils.getPathBanner(PLAYER_HANDLER.getUrl());
			Log.d("[ImageLockScreen]", "URL: "+urlImage);
			if(urlImage != null) {
				boolean isBannerExist = new File(urlImage).exists();
				Log.d("[ImageLockScreen]", "URL Image Exist: "+isBannerExist);
				if(isBannerExist) {
					mDummyAlbumArt = BitmapFactory.decodeFile(urlImage);
				}else{
					// Clearing the bitmap keeps an earlier item's art off the lock screen when
					// this item has no banner file.
					mDummyAlbumArt = null;
				}
			}

		}catch(Exception ex){
			Log.d("[ImageLockScreen]", "Error: "+mDummyAlbumArt);
			ex.printStackTrace();
		}

		if(mRemoteControlClient != null) {
			// editMetadata(true) starts from empty metadata, so each call replaces every field.
			// The artist is a fixed string, and the duration is whatever getTimeMax returns.
			mRemoteControlClient
					.editMetadata(true)
					.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, "PodStore")
					.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, PLAYER_HANDLER.getAlbum())
					.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, PLAYER_HANDLER.getTitle())
					.putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, PLAYER_HANDLER.getTimeMax())
					.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, mDummyAlbumArt)
					.apply();
		}
	}

	/**
	 * Load Headset listener
	 */
	private void loadListenerHeadphone(){
		try{
			// Registers the media button component with the audio manager and the headset receiver
			// on the application context, which downListenerHeadphone later unregisters. Failures
			// are printed.
			mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			Log.d(TAG, "LoadListenerHeadphone");
			mRemoteControlResponder = new ComponentName(getPackageName(), HeadsetMediaButtonReceiver.class.getName());
			mAudioManager.registerMediaButtonEventReceiver(mRemoteControlResponder);

			IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
			getApplicationContext().registerReceiver(receiver, filter);

			IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
			getApplicationContext().registerReceiver(receiver, intentFilter);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Down Headlistener
	 */
	private void downListenerHeadphone(){
		try{
			// All three calls share one try block, so an exception in one skips the calls after
			// it.
			mAudioManager.unregisterMediaButtonEventReceiver(mRemoteControlResponder);
			getApplicationContext().unregisterReceiver(receiver);
			mAudioManager.abandonAudioFocus(this);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		Log.i("onAudioFocusChange", "Focus changed");

		// Focus gain syncs the lock screen state with the player; a lasting loss (another app
		// plays) pauses as a call does; the other loss cases only log.
		switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				Log.i("onAudioFocusChange", "AUDIOFOCUS_GAIN");

				if (mRemoteControlClient != null ) {
					// Maps the player's status to the lock-screen state; if none of the three
					// matches, the state is left unchanged.
					if(PLAYER_HANDLER.isPlay()) {
						mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
					}else if(PLAYER_HANDLER.isPause()){
						mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
					}else if(PLAYER_HANDLER.isStop()){
						mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
					}
				}

				loadImageLockScreen();

				break;

			case AudioManager.AUDIOFOCUS_LOSS:
				Log.i("onAudioFocusChange", "AUDIOFOCUS_LOSS");
				// Pauses only if playing, and isCall is left untouched, so ending a call will not
				// resume playback paused here.
				if (PLAYER_HANDLER.isPlay()) pause();
				break;

			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				Log.i("onAudioFocusChange", "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
				break;

			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				Log.i("onAudioFocusChange", "AUDIOFOCUS_LOSS_TRANSIENT");
				break;

			default:
				Log.i("onAudioFocusChange", "AUDIOFOCUS:: " + focusChange);
				break;
		}

	}

	@Override
	public void onGainedAudioFocus() {
		// Records full focus; the lock-screen state is refreshed only while mState is Playing.
		mAudioFocus = AudioFocus.Focused;
		// Reconfigure the transport
		if (mState == State.Playing) {
			updateAudio();
		}
	}

	private void updateAudio() {

		// Shows PLAYING when the player plays and PAUSED otherwise, so a stopped player also shows
		// as paused here.
		if(getPlayerHandler().isPlay()) {
			mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
		}else{
			mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
		}
	}

	@Override
	public void onLostAudioFocus(boolean canDuck) {
		// Records whether ducking is allowed, then refreshes the lock screen only when the player
		// is playing, which sets it to PLAYING.
		mAudioFocus = (canDuck) ? AudioFocus.NoFocusCanDuck : AudioFocus.NoFocusNoDuck;

		if(PLAYER_HANDLER != null && PLAYER_HANDLER.isPlay()) {
			updateAudio();
		}
	}

	/**
	 * Save position and refresh info player
	 */
	private void savePosition(final DashboardModel mDto, final long timeCurrent, final long percentage, final MediaPlayerThread.MediaPlayerType buttonPlayStatus) {

		if(mDto == null){
			return;
		}

		// The stored position is 5000 behind the current time, so a resume repeats a little audio.
		// Below 5, or past 95 percent, it resets to 0 so the item restarts. Example: 65000 at 40
		// percent stores 60000; 3000 gives -2000, stored as 0; 97 percent stores 0.
		long position = (timeCurrent-5000);

		if(position < 5 || percentage > 95){
			position = 0;
		}

		try {

			if(getPlayerHandler().isPlay()) {
				// Saves only while playing, and only when the item passed in is still the selected
				// one.
				if(getPlayerHandler().getItemSelected().getId() == mDto.getId()) {
					mDto.setPosition((int) (position));
					DashboardDAO.getInstance(this).update(mDto);
				}
			}

			// Refreshes the notification on every tick unless stopped or paused, adding " %" and
			// the percentage to the subtitle, for example "Intro %40".
			if(!getPlayerHandler().isStop() && !getPlayerHandler().isPause()) {
				showNotification(mDto.getSubtitle() + " %" + percentage, mDto.getTitle(), getPlayerHandler().getUrl());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Post message auto play Next
	 */
	private void autoPlaylist(){
		// Posts an ENDED MessageEvent with two zero arguments on the default EventBus for its
		// subscribers to act on.
		EventBus.getDefault().post(new MessageEvent(MessageEvent.EventType.ENDED, 0,0));
	}//end method

}
