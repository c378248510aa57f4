/*
 * Maps an XML item element with type, name and url attributes and turns its type into a navigation
 * code. getCode looks the type up in the nested Type enum and maps PODCAST, NEWS and VIDEO to
 * NavigationType group codes; any other value, radio included, gives the podcast code.
 */
package api.xml;

import app.model.NavigationType;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@Element(name = "item")
public class Item {

    @Attribute
    private String type;
    @Attribute
    private String name;
    @Attribute
    private String url;
    /**
     * getCode never reads this field; it derives the value from type on every call.
     */
    private int code;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getCode() {
        switch (Type.getType(type)) {
            case PODCAST:
                return NavigationType.GROUP_PODCAST.code;
            case NEWS:
                return NavigationType.GROUP_NEWS.code;
            case VIDEO:
                return NavigationType.GROUP_YOUTUBE.code;
            default:
                return NavigationType.GROUP_PODCAST.code;
        }
    }

    enum Type {

        PODCAST("podcast"),
        VIDEO("video"),
        NEWS("news"),
        RADIO("radio");

        final String type;

        Type(String type) {
            this.type = type;
        }

        /**
         * Matches names ignoring case, so "Video" gives VIDEO; a null or unknown name such as
         * "audio" returns PODCAST.
         */
        public static Type getType(String name) {
            for (Type type : Type.values()) {
                if (type.type.equalsIgnoreCase(name)) {
                    return type;
                }
            }
            return PODCAST;
        }
    }
}
