/*
 * A mutable holder for one feed's channel fields and its ordered lists of categories and items.
 * Setters overwrite a field with whatever they are given, including null. The two add methods
 * append to lists that exist from construction. A scalar that was never set reads back as null,
 * and a list with nothing added reads back as empty, never null.
 */
package api.rss.parse;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Channel data of a parsed feed plus its items, kept in document order.
 */
public class RSSFeed {

    private String title;
    private String description;
    private Uri link;
    private Date pubDate;
    private Date lastBuildDate;
    /**
     * Kept as Integer rather than int, so an absent value (null) can be told apart from an
     * explicit 0.
     */
    private Integer ttl;
    private String itunesDuration;
    /**
     * Both lists are final and created here, so the getters never return null; duplicates and null
     * entries are kept as given.
     */
    private final List<String> categories = new ArrayList<String>();
    private final List<RSSItem> items = new ArrayList<RSSItem>();

    public RSSFeed() {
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

    public Uri getLink() {
        return link;
    }

    public void setLink(Uri link) {
        this.link = link;
    }

    public Date getPubDate() {
        return pubDate;
    }

    public void setPubDate(Date pubDate) {
        this.pubDate = pubDate;
    }

    public Date getLastBuildDate() {
        return lastBuildDate;
    }

    public void setLastBuildDate(Date lastBuildDate) {
        this.lastBuildDate = lastBuildDate;
    }

    public Integer getTTL() {
        return ttl;
    }

    public void setTTL(Integer ttl) {
        this.ttl = ttl;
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
        // Hands out the live list, not a copy, so anything a caller adds or removes through it
        // changes the feed.
        return categories;
    }

    public void addItem(RSSItem item) {
        // Items keep the order of the calls, which is the order getItems returns them in.
        items.add(item);
    }

    public List<RSSItem> getItems() {
        return items;
    }
}
