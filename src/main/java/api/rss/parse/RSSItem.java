/*
 * Holds the fields of one feed item, plus its categories and thumbnails. The constructor's
 * capacities only size the two lists at the start; the lists grow past them as entries are added.
 * Thumbnails have no list getter. The only way to read them is getThumbnail, which reduces them to
 * a single URL.
 */
package api.rss.parse;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One item (RSS) or entry (Atom) of a parsed feed.
 */
public class RSSItem {

    private String title;
    private String description;
    private String content;
    private Uri link;
    private String image;
    private Date pubDate;
    /**
     * Stored independently of pubDate; setting one never updates the other.
     */
    private String pubDateStr;
    private MediaEnclosure enclosure;
    private String itunesDuration;
    private final List<String> categories;
    private final List<MediaThumbnail> thumbnails;

    /**
     * These are initial ArrayList sizes, not limits: adding more entries than this simply grows
     * the list. A negative capacity makes the ArrayList constructor throw
     * IllegalArgumentException.
     */
    public RSSItem(int categoryCapacity, int thumbnailCapacity) {
        this.categories = new ArrayList<String>(categoryCapacity);
        this.thumbnails = new ArrayList<MediaThumbnail>(thumbnailCapacity);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Uri getLink() {
        return link;
    }

    public void setLink(Uri link) {
        this.link = link;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Date getPubDate() {
        return pubDate;
    }

    public void setPubDate(Date pubDate) {
        this.pubDate = pubDate;
    }

    public String getPubDateStr() {
        return pubDateStr;
    }

    public void setPubDateStr(String pubDateStr) {
        this.pubDateStr = pubDateStr;
    }

    public MediaEnclosure getEnclosure() {
        return enclosure;
    }

    public void setEnclosure(MediaEnclosure enclosure) {
        this.enclosure = enclosure;
    }

    public String getItunesDuration() {
        return itunesDuration;
    }

    public void setItunesDuration(String itunesDuration) {
        this.itunesDuration = itunesDuration;
    }

    public void addCategory(String category) {
        categories.add(category);
    }

    public List<String> getCategories() {
        // Returns the live list, so a caller's changes through it change the item.
        return categories;
    }

    public void addThumbnail(MediaThumbnail thumbnail) {
        thumbnails.add(thumbnail);
    }

    /**
     * URL of the largest thumbnail (the first one among equals), or null when the item has none.
     */
    public String getThumbnail() {
        MediaThumbnail best = null;
        for (MediaThumbnail thumbnail : thumbnails) {
            // Areas are multiplied as long so large sizes cannot wrap. For example, 50000 x 50000
            // = 2500000000 exceeds Integer.MAX_VALUE and would turn negative in int. The strict >
            // keeps the earlier thumbnail on a tie: 100x200 followed by 200x100 both give 20000,
            // so the first one stays.
            if (best == null || (long) thumbnail.getHeight() * thumbnail.getWidth() > (long) best.getHeight() * best.getWidth()) {
                best = thumbnail;
            }
        }
        // Only the chosen thumbnail's URL is checked. If the largest thumbnail has a null URL, the
        // result is null even when smaller thumbnails carry one.
        return (best == null || best.getUrl() == null) ? null : best.getUrl().toString();
    }
}
