package api.rss.parse;

/**
 * Capacity hints for the lists of categories and thumbnails of each item.
 */
public class RSSConfig {

    public final int categoryAvg;
    public final int thumbnailAvg;

    public RSSConfig() {
        // Three categories and two thumbnails per item.
        this(3, 2);
    }

    public RSSConfig(int categoryAvg, int thumbnailAvg) {
        this.categoryAvg = categoryAvg;
        this.thumbnailAvg = thumbnailAvg;
    }
}
