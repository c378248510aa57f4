package api.rss.parse;

import android.net.Uri;

/**
 * A thumbnail image of an item (note the height-before-width order of the constructor).
 */
public class MediaThumbnail {

    private final Uri url;
    private final int height;
    private final int width;

    /**
     * RSSItem.getThumbnail ranks thumbnails by height times width.
     */
    public MediaThumbnail(Uri url, int height, int width) {
        this.url = url;
        this.height = height;
        this.width = width;
    }

    public Uri getUrl() {
        return url;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }
}
