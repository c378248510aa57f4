package api.opml;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads OPML outlines from the XmlPullParser shared with the stream parser. An outline that
 * carries a feed URL (xmlUrl) makes one record; its name is the text attribute, or the title
 * attribute when text is missing. Outlines without xmlUrl (folders) make no record.
 */
public class OpmlPullParser implements PullParser<OpmlData> {

    private final XmlPullParser parser;
    private String name;
    private String url;
    private boolean found;

    public OpmlPullParser(XmlPullParser parser) {
        this.parser = parser;
    }

    @Override
    public void reset() {
        name = null;
        url = null;
        found = false;
    }

    @Override
    public void processText(String textValue) {
    }

    @Override
    public boolean processStartTag(String name) {
        // The tag name is compared without case, so "Outline" matches too.
        if ("outline".equalsIgnoreCase(name)) {
            // Attribute names are case-sensitive here: only "xmlUrl" is read.
            String url = parser.getAttributeValue(null, "xmlUrl");
            if (url != null) {
                String text = parser.getAttributeValue(null, "text");
                this.name = text != null ? text : parser.getAttributeValue(null, "title");
                this.url = url;
                found = true;
            }
        }
        // Never asks the stream parser to stop, so every outline in the document is read.
        return false;
    }

    @Override
    public boolean processEndTag(String name) {
        return false;
    }

    @Override
    public void populateRecord(OpmlData record) {
        record.setDefaultName(name);
        record.setDefaultUrl(url);
    }

    // Reports a found outline once; the values stay until populateRecord has copied them.
    @Override
    public boolean inTarget() {
        // found is cleared so each outline gives one record. name and url stay until the next
        // match or reset().
        boolean target = found;
        found = false;
        return target;
    }
}
