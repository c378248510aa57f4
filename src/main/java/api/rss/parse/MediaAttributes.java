package api.rss.parse;

import org.xml.sax.Attributes;

/**
 * Reads XML attributes by their qualified name, with defaults for missing or bad values.
 */
public final class MediaAttributes {

    private MediaAttributes() {
    }

    public static String stringValue(Attributes atts, String name) {
        // Null when the attribute is absent.
        return atts.getValue(name);
    }

    // The default also applies to an empty value.
    public static String stringValueOrDefault(Attributes atts, String name, String defaultValue) {
        String value = atts.getValue(name);
        // Whitespace-only text also gets the default; any other value is returned untrimmed.
        return (value == null || value.trim().length() == 0) ? defaultValue : value;
    }

    // Missing, empty, malformed or out-of-range numbers give the default.
    public static int intValue(Attributes atts, String name, int defaultValue) {
        Integer value = Integers.parseInteger(atts.getValue(name));
        return value == null ? defaultValue : value;
    }

    /**
     * Never null, despite the Integer return type.
     */
    public static Integer intValueOrDefault(Attributes atts, String name, int defaultValue) {
        return intValue(atts, name, defaultValue);
    }
}
