/*
 * Maps the root XML element to a list of language groups and a theme. getListByLanguage picks a
 * group's items by language, ignoring case, and falls back to the group named default; it returns
 * null when neither exists.
 */
package api.xml;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

@Element(name = "xml")
public class Container {

    @ElementList
    private List<Group> list;

    @Element
    private Theme theme;

    public Theme getTheme() {
        return theme;
    }

    public void setTheme(Theme theme) {
        this.theme = theme;
    }

    public List<Group> getList() {
        return list;
    }

    public void setList(List<Group> list) {
        this.list = list;
    }

    public List<Item> getListByLanguage(String language) {
        List<Item> items = null;

        // The loop does not stop at the first match, so if two groups share a language, the later
        // group's items are returned.
        for (Group group : list) {
            if (group.getLanguage().equalsIgnoreCase(language)) {
                items = group.getList();
            }
        }

        if (items == null) {
            for (Group group : list) {
                if (group.getLanguage().equalsIgnoreCase("default")) {
                    items = group.getList();
                }
            }
        }

        return items;
    }
}
