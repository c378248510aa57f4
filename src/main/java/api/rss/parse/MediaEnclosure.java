package api.rss.parse;

import android.net.Uri;

/**
 * The media file of an item: its URL, length in bytes and MIME type.
 */
public class MediaEnclosure {

    private final Uri url;
    private final int length;
    private final String mimeType;

    /**
     * Values are stored as given; length is an int and is not checked.
     */
    public MediaEnclosure(Uri url, int length, String mimeType) {
        this.url = url;
        this.length = length;
        this.mimeType = mimeType;
    }

    public Uri getUrl() {
        return url;
    }

    public int getLength() {
        return length;
    }

    public String getMimeType() {
        return mimeType;
    }
}
