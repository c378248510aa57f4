/*
 * Runs one player action on its own thread in three phases. onPreExecute marks buffering,
 * doInBackground calls the matching PlayerHandler method, and onPostExecute sets the final image
 * and clears buffering. run calls the phases in order and skips each later one once an interrupt
 * has been seen. The phases share the interrupt flag and the status result. For PLAY, the
 * background phase also waits in one-second steps until the handler reports playback.
 */
package api.player;

import android.util.Log;

import api.handler.PlayerHandler;

import leus.dev.app.activity.R;

public class MediaPlayerThread extends Thread {
	
	private MediaPlayerType type;
	private PlayerHandler playerHandler;
	/**
	 * Position passed on unchanged to play or jump; it may be null.
	 */
	private Long jump = null;
	/**
	 * Set only by the PLAY call. Each caught failure in run resets it to false, and onPostExecute
	 * reads it to judge PLAY.
	 */
	private boolean status = false;
	private boolean interrupt = false;
	/**
	 * Bound on the PLAY wait, counted in one-second sleeps: 300 sleeps, about five minutes.
	 */
	private int TIMEOUT_SECONDS = 5 * 60;
	
	/**
	 * run catches this and does not mark an interrupt, so onPostExecute still runs, with status
	 * false.
	 */
	class ExceptionTimeout  extends Exception {
		private static final long serialVersionUID = 1L;
		
		public ExceptionTimeout() { super(); }
		public ExceptionTimeout(String message) { super(message); }
	}
	
	public void setImage(MediaPlayerType status) {
	}
	
	public void setBuffer(boolean buffer) {
	}
	
	public enum MediaPlayerType {
		
		PAUSE(R.drawable.ic_play_arrow_grey600_36dp), 
		RESUME(R.drawable.ic_pause_grey600_36dp),
		PLAY(R.drawable.ic_pause_grey600_36dp), 
		BUFFER(R.drawable.ic_pause_grey600_36dp),
		STOP(R.drawable.ic_stop_grey600_48dp), 
		NEXT(R.drawable.ic_skip_next_grey600_48dp),
		BACK(R.drawable.ic_skip_previous_grey600_48dp),
		FORWARD(R.drawable.ic_fast_forward_grey600_48dp),
		REWIND(R.drawable.ic_fast_rewind_grey600_48dp),
		JUMP(R.drawable.ic_av_timer_grey600_48dp),
		STOP_BUFFER(R.drawable.ic_stop_grey600_36dp),
		NONE(R.drawable.ic_stop_grey600_36dp),
		CLOSE(R.drawable.ic_stop_grey600_36dp);
		
		public final int image;
		
		private MediaPlayerType(int value){
			image = value;
		}
		
		/**
		 * STOP and PAUSE give PAUSE.image, PLAY and RESUME give PLAY.image, and every other type
		 * gives BUFFER.image.
		 */
		public static int getImageStatus(MediaPlayerType mediaPlayerType){
			if(mediaPlayerType == STOP) {
				return PAUSE.image;
			} else if(mediaPlayerType == PAUSE) {
				return PAUSE.image;
			} else if(mediaPlayerType == PLAY) {
				return PLAY.image;
			} else if(mediaPlayerType == RESUME) {
				return PLAY.image;
			} else {
				return BUFFER.image;
			}
		}
		
	}
	
	public MediaPlayerThread(MediaPlayerType type, PlayerHandler handler, Long jump){
		this.type = type;
		this.playerHandler = handler;
		this.jump = jump;
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
	}
	
	@Override
	public void run() {
		try {
			if(!getInterrupt()) onPreExecute();
		} catch (Exception e) {
			status = false;
			Log.d("[MediaPlayerPreExecute]", e.getMessage()+"");
		}
		
		try {
			// Only the two checked exceptions are caught; a runtime exception from the handler
			// ends the thread before onPostExecute.
			if(!getInterrupt()) doInBackground();
		} catch (ExceptionTimeout e) {
			status = false;
			Log.d("[MediaPlayerBackground]", e.getMessage()+"");
		} catch (InterruptedException e) {
			// The exception clears the thread's flag: keep it, so post-execute is skipped too.
			interrupt = true;
			status = false;
			Log.d("[MediaPlayerBackground]", e.getMessage()+"");
		}
		
		try {
			if(!getInterrupt()) onPostExecute();
		} catch (Exception e) {
			status = false;
			Log.d("[MediaPlayerPost]", e.getMessage()+"");
		}
	}
	
	private boolean getInterrupt(){
		// Combines the local flag with both interrupt checks. interrupted() also clears the
		// interrupt flag of the thread it runs on, so the local flag keeps it for later phases.
		interrupt = interrupt || interrupted() || isInterrupted();
		return interrupt;
	}
	
	protected void onPreExecute() {
		switch (type) {
			case PLAY:
				Log.d("Controller", "isPlay");
				setImage(MediaPlayerType.BUFFER);
				setBuffer(true);
			break;
							
			case PAUSE:
				Log.d("Controller", "isPause");
				setImage(MediaPlayerType.BUFFER);
				setBuffer(true);
			break;
			
			case STOP:
				Log.d("Controller", "isStop");
				setImage(MediaPlayerType.BUFFER);
				setBuffer(true);
			break;
			
			case STOP_BUFFER:
				Log.d("Controller", "isStop buffer");
				setImage(MediaPlayerType.BUFFER);
				setBuffer(true);
			break;
			
			case RESUME:
				Log.d("Controller", "isResume");
				setImage(MediaPlayerType.BUFFER);
				setBuffer(true);
			break;
			
			// JUMP turns buffering on without setting an image, unlike the other handled types.
			case JUMP:
				Log.d("Controller", "isJump");
				setBuffer(true);
			break;
			
			default:
			break;
		}
		Log.d("Controller", "isBuffer ON");
	}
	
	protected Integer doInBackground(Integer... params) throws ExceptionTimeout, InterruptedException {

		switch (type) {
			case PLAY:
				Log.d("Controller", "play");
				status = playerHandler.play(jump);
				Log.d("Controller", "jump: "+ status);
				if(status) {
					int i = 0;
					Log.d("PlayerController", "isPlay "+playerHandler.isPlay()+", isInterrupted "+isInterrupted());
					// wait until playback starts, giving up after TIMEOUT_SECONDS
					while ( !playerHandler.isPlay() && !getInterrupt() ) {
						Log.d("PlayerController", "sleep "+(i++));
						Thread.sleep(1000);
						// i counts completed sleeps, so the throw follows the 300th sleep if
						// playback has not started.
						if(i>=TIMEOUT_SECONDS) {
							throw (new ExceptionTimeout("timeout"));
						}
					}
				}
			break;
							
			case PAUSE:
				Log.d("Controller", "pause");
				playerHandler.pause();
			break;
			
			case STOP:
			case STOP_BUFFER:
				Log.d("Controller", "stop");
				playerHandler.stop();
			break;
			
			case RESUME:
				Log.d("Controller", "resume");
				playerHandler.resume();
			break;
			
			case JUMP:
				Log.d("Controller", "jump");
				playerHandler.jump(jump);
			break;
			
			default:
			break;
		}
		
		return 1;
	}
	
	protected void onPostExecute() {
		
		switch (type) {
			case PLAY:
				// A failed PLAY still sets the PLAY image; a successful one sets it only if the
				// handler reports playback by now.
				if(!status) {
					Log.d("Controller", "isPlay NOK");
					setImage(MediaPlayerType.PLAY);
				} else {
					if(playerHandler.isPlay()){
						Log.d("Controller", "isPlay OK");
						setImage(MediaPlayerType.PLAY);
					}
				}
			break;
							
			case PAUSE:
				if(playerHandler.isPause()){
					Log.d("Controller", "isPause OK");
					setImage(MediaPlayerType.PAUSE);
				}
			break;
			
			case STOP_BUFFER:
			case STOP:
				Log.d("Controller", "isStop OK");
				setImage(MediaPlayerType.STOP);
			break;
			
			case RESUME:
				if(playerHandler.isPlay()){
					Log.d("Controller", "isResume OK");
					setImage(MediaPlayerType.RESUME);
				}
			break;
			
			case JUMP:
				Log.d("Controller", "isJump OK");
				// JUMP clears the handler's wait flag instead of setting an image.
				playerHandler.setWait(false);
			break;
			
			
			default:
			break;
		}
		

		Log.d("Controller", "isBuffer OFF");
		setBuffer(false);
	}
	
	@Override
	public void finalize() throws Throwable {
		setBuffer(false);
		super.finalize();
	}
	
}
