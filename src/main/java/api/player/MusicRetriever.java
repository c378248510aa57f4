package api.player;

import android.content.ContentResolver;

/**
 * Keeps the content resolver the player service hands over when it sets up the lock screen,
 * so media information can be read from the device's content providers.
 */
public class MusicRetriever {

    /**
     * Kept exactly as passed in; the constructor runs no query.
     */
    private final ContentResolver mContentResolver;

    public MusicRetriever(ContentResolver contentResolver) {
        mContentResolver = contentResolver;
    }

}
