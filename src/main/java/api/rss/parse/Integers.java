package api.rss.parse;

/**
 * Integer parsing that answers null instead of throwing.
 */
public final class Integers {

    private Integers() {
    }

    public static Integer parseInteger(String value) {
        if (value == null) {
            return null;
        }
        try {
            // Surrounding spaces are ignored. Values outside the int range throw
            // NumberFormatException and so give null.
            return Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
