package api.player;

/**
 * Indicates that the implementer can hold and respond to changes in "audio focus". 
 * By audio focus, we mean the exclusive right to use the media output. 
 */
public interface MusicFocusable {
    /** Signals that audio focus was gained. */
    public void onGainedAudioFocus();

    /**
     * Signals that audio focus was lost. 
     * @param canDuck If true, audio can continue in "ducked" mode (low volume). 
     *    Otherwise, all audio must stop. 
     */
    public void onLostAudioFocus(boolean canDuck);
}
