package api.opml;

/**
 * One OPML outline: the name shown for the feed and the feed URL.
 */
public class OpmlData {

    /**
     * From the outline's text attribute, or title; null when neither is there.
     */
    private String defaultName;
    /**
     * The xmlUrl attribute as read.
     */
    private String defaultUrl;

    public String getDefaultName() {
        return defaultName;
    }

    public void setDefaultName(String defaultName) {
        this.defaultName = defaultName;
    }

    public String getDefaultUrl() {
        return defaultUrl;
    }

    public void setDefaultUrl(String defaultUrl) {
        this.defaultUrl = defaultUrl;
    }
}
