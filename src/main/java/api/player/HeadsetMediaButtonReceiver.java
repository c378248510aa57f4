/*
 * Turns system broadcasts into player commands. It handles Bluetooth link and adapter changes,
 * wired headset plugging, hardware media keys and five app-defined actions. onReceive first drops
 * any broadcast that lands in the same second as the previous one, then picks a branch by action.
 * Media keys and the app actions both go through remoteCommand, which maps key codes to commands.
 * Every command ends in sendPlayerController, which starts PlayerControllerService with the
 * command's int code.
 */
package api.player;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

public class HeadsetMediaButtonReceiver extends BroadcastReceiver {
	
	/**
	 * These are the custom actions handled by the last branch of onReceive, each mapped first to a
	 * media key code and then to a Command, e.g. the pause action becomes KEYCODE_MEDIA_PAUSE and
	 * then Command.PAUSE.
	 */
	public final static String BROADCAST_PLAYBACK_STOP = "leus.intent.stop";
	public final static String BROADCAST_PLAYBACK_PAUSE = "leus.intent.pause";
	public final static String BROADCAST_PLAYBACK_PLAY = "leus.intent.play";
	public final static String BROADCAST_PLAYBACK_FORWARD = "leus.intent.forward";
	public final static String BROADCAST_PLAYBACK_REWIND = "leus.intent.rewind";
	
	/**
	 * Commands travel to the service as their integer code, not their name, so these values must
	 * stay in step with whatever reads the "command" extra.
	 */
	public static enum Command {
		PLAY(0), PAUSE(1), STOP(2), RESUME(3), PLAY_OR_PAUSE(4), REWIND(5), FORWARD(6);

		int code = 0;

		Command(int code){
			this.code = code;
		}

		public int getCode(){
			return code;
		}
	}
	
	/**
	 * Static, so it is shared by every receiver instance; -1 means no broadcast has been accepted
	 * yet.
	 */
	private static long lastreceive = -1;
	
	/**
	 * Command.REWIND, for example, is sent as the extra value 5. Any failure is printed and
	 * swallowed, so callers never see it.
	 */
	public void sendPlayerController(final Context context, final Command command){
		try {
			Log.d("sendPlayerController", command.name());
			Intent intentService = new Intent(context, PlayerControllerService.class);
			intentService.putExtra("command", command.getCode());
			context.startService(intentService);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// A broadcast with no action throws here, and the outer catch ends handling with
			// nothing sent.
			Log.w("HeadsetReceiver", "BroadcastReceiver:"+intent.getAction().toString());
			// Broadcasts at 10.2 s and 10.9 s both give 10, so the second is dropped whatever its
			// action; 10.9 s and 11.1 s give 10 and 11, so both pass.
			long ts = System.currentTimeMillis() / 1000;
			// ignore repeated broadcasts within the same second
			if(lastreceive==ts){
				Log.w("HeadsetReceiver", "REPEAT ACTION_MEDIA_BUTTON");
				return;
			}
			lastreceive = ts;
			
			if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction())) {
				sendPlayerController(context, Command.PAUSE);
			} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
				sendPlayerController(context, Command.PAUSE);
			} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
				// Each listed adapter state sends PAUSE. ERROR, which is read when the extra is
				// missing, and any other value send nothing.
				final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				switch (state) {
					case BluetoothAdapter.STATE_OFF:
						sendPlayerController(context, Command.PAUSE);
						break;

					case BluetoothAdapter.STATE_TURNING_OFF:
						sendPlayerController(context, Command.PAUSE);
						break;

					case BluetoothAdapter.STATE_ON:
						sendPlayerController(context, Command.PAUSE);
						break;

					case BluetoothAdapter.STATE_TURNING_ON:
						sendPlayerController(context, Command.PAUSE);
						break;
						
					default:
						break;
				}
			} else if ( Intent.ACTION_HEADSET_PLUG.equals(intent.getAction()) ) {
				try {
					Log.w("HeadsetReceiver", "ACTION_HEADSET_PLUG Intent received");
					// A missing state extra reads as 0 and counts as unplugged, so it pauses; any
					// non-zero value resumes.
					int state = intent.getIntExtra("state", 0);
					if (state == 0) {
						Log.w("HeadsetReceiver", "ACTION_HEADSET_PLUG unplugged");
						sendPlayerController(context, Command.PAUSE);
					} else {
						Log.w("HeadsetReceiver", "ACTION_HEADSET_PLUG plugged");
						sendPlayerController(context, Command.RESUME);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
				// A missing key event throws here and is absorbed by the outer catch, so nothing
				// is sent. A press comes as a key-down and a key-up: only the key-down sends.
				KeyEvent keyEvent = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
				Log.w("KeyEvent", keyEvent.getCharacters() + " " +keyEvent.getKeyCode());
				if (keyEvent.getAction() == KeyEvent.ACTION_DOWN)
					remoteCommand(context, keyEvent.getKeyCode());
				
			} else {
				// An action other than the five app actions sends nothing.
				String action = intent.getAction();
				if(action.equals(BROADCAST_PLAYBACK_STOP))
					remoteCommand(context, KeyEvent.KEYCODE_MEDIA_STOP);
				else if (action.equals(BROADCAST_PLAYBACK_PAUSE))
					remoteCommand(context, KeyEvent.KEYCODE_MEDIA_PAUSE);
				else if (action.equals(BROADCAST_PLAYBACK_PLAY))
					remoteCommand(context, KeyEvent.KEYCODE_MEDIA_PLAY);
				else if (action.equals(BROADCAST_PLAYBACK_FORWARD))
					remoteCommand(context, KeyEvent.KEYCODE_MEDIA_NEXT);
				else if (action.equals(BROADCAST_PLAYBACK_REWIND))
					remoteCommand(context, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void remoteCommand(Context context, int keyCode) {
		// Each case breaks from both its try and its catch, so no case falls into the next;
		// unlisted key codes send nothing.
		switch (keyCode) {
		
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE://85
			try {
				Log.w("ACTION_MEDIA_BUTTON", "KEYCODE_MEDIA_PLAY_PAUSE Intent received");
				sendPlayerController(context, Command.PLAY_OR_PAUSE);
				break;
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
			
		case KeyEvent.KEYCODE_MEDIA_PLAY://126
			try {
				Log.w("ACTION_MEDIA_BUTTON", "KEYCODE_MEDIA_PLAY Intent received");
				sendPlayerController(context, Command.PLAY);
				break;
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
			
		case KeyEvent.KEYCODE_MEDIA_PAUSE://127
			try {
				Log.w("ACTION_MEDIA_BUTTON", "KEYCODE_MEDIA_PAUSE Intent received");
				sendPlayerController(context, Command.PAUSE);
				break;
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
			
		// The backward keys all collapse to REWIND, and the group below collapses to FORWARD in
		// the same way.
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS://88
		case KeyEvent.KEYCODE_MEDIA_SKIP_BACKWARD://273
		case KeyEvent.KEYCODE_MEDIA_STEP_BACKWARD://275
			try {
				Log.w("ACTION_MEDIA_BUTTON", "KEYCODE_MEDIA_PREVIOUS Intent received");
				sendPlayerController(context, Command.REWIND);
				break;
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
			
		case KeyEvent.KEYCODE_MEDIA_NEXT://87
		case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD://90
		case KeyEvent.KEYCODE_MEDIA_SKIP_FORWARD://272
		case KeyEvent.KEYCODE_MEDIA_STEP_FORWARD://274
			try {
				Log.w("ACTION_MEDIA_BUTTON", "KEYCODE_MEDIA_NEXT Intent received");
				sendPlayerController(context, Command.FORWARD);
				break;
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
				
		case KeyEvent.KEYCODE_MEDIA_STOP://86
		case KeyEvent.KEYCODE_MEDIA_CLOSE://128
			try {
				Log.w("ACTION_MEDIA_BUTTON", "KEYCODE_MEDIA_STOP Intent received");
				sendPlayerController(context, Command.STOP);
				break;
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		
		// The hook button only pauses; it does not toggle like KEYCODE_MEDIA_PLAY_PAUSE.
		case KeyEvent.KEYCODE_HEADSETHOOK://79
			try {
				Log.w("ACTION_MEDIA_BUTTON", "KEYCODE_HEADSETHOOK Intent received");
				sendPlayerController(context, Command.PAUSE);
				break;
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}
	}
}
