package api.xml;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * One group of bundled feeds in feeds.xml: the ISO-3 language it is meant for ("default" for
 * any other language) and its items.
 */
@Root(name = "group")
public class Group {

    /**
     * Required by default, so a group without a language attribute fails to deserialize.
     */
    @Attribute
    private String language;

    /**
     * Stays null when the group has no item entries.
     */
    @ElementList(inline = true, entry = "item", required = false)
    private List<Item> list;

    public String getLanguage() {
        return language;
    }

    public List<Item> getList() {
        return list;
    }
}
