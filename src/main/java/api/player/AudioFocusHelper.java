package api.player;

import android.content.Context;
import android.media.AudioManager;

/**
 * Listens to audio focus changes and passes them on to a MusicFocusable:
 * a gain calls onGainedAudioFocus, a loss calls onLostAudioFocus (canDuck when the loss allows
 * playing on at a low volume).
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Null is allowed; focus changes are then ignored.
     */
    private final MusicFocusable mFocusable;

    public AudioFocusHelper(Context context, MusicFocusable focusable) {
        mFocusable = focusable;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (mFocusable == null) {
            return;
        }
        // Permanent and transient losses are reported alike with canDuck false. Other values, such
        // as AUDIOFOCUS_GAIN_TRANSIENT, reach the default branch and are ignored.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                mFocusable.onGainedAudioFocus();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                mFocusable.onLostAudioFocus(false);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                mFocusable.onLostAudioFocus(true);
                break;
            default:
                break;
        }
    }
}
