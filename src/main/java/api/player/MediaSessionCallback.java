/*
 * Media session callback that overrides nothing and keeps the inherited defaults.
 */
package api.player;

import android.support.v4.media.session.MediaSessionCompat;

public class MediaSessionCallback extends MediaSessionCompat.Callback {
}
