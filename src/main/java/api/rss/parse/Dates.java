package api.rss.parse;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date parsing for feeds: RFC 822 (RSS pubDate) and RFC 3339 / ISO 8601 (Atom published).
 */
public final class Dates {

    /**
     * Tried in order and the first full match wins. Patterns with seconds come before those
     * without, numeric zones (Z) before zone names (z), and zoneless patterns last.
     */
    private static final String[] RFC822 = {
            "EEE, dd MMM yyyy HH:mm:ss Z",
            "EEE, dd MMM yyyy HH:mm:ss z",
            "EEE, dd MMM yyyy HH:mm Z",
            "EEE, dd MMM yyyy HH:mm z",
            "dd MMM yyyy HH:mm:ss Z",
            "dd MMM yyyy HH:mm:ss z",
            "dd MMM yyyy HH:mm Z",
            "dd MMM yyyy HH:mm z",
            "EEE, dd MMM yyyy HH:mm:ss",
            "dd MMM yyyy HH:mm:ss"
    };

    /**
     * Used after normalizeIso, so zones are already in +hhmm form. Date-only text parses as
     * midnight UTC.
     */
    private static final String[] ISO8601 = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
            "yyyy-MM-dd'T'HH:mm:ssZ",
            "yyyy-MM-dd'T'HH:mmZ",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd"
    };

    private Dates() {
    }

    /**
     * Parses an RFC 822 or ISO 8601 date; null when the text is not a date it can read.
     * A new SimpleDateFormat is made on each call, since feeds are parsed on several threads.
     */
    public static Date parseRfc822(String value) {
        if (value == null) {
            return null;
        }
        String text = value.trim();
        if (text.length() == 0) {
            return null;
        }
        try {
            // Text counts as ISO when it starts with a digit and has '-' at index 4, as in
            // "2014-03-05". Text like "05 Mar 2014 10:00 GMT" goes to RFC 822.
            if (Character.isDigit(text.charAt(0)) && text.length() >= 10 && text.charAt(4) == '-') {
                return parse(normalizeIso(text), ISO8601);
            }
            // "UT" is the RFC 822 name of universal time, unknown to SimpleDateFormat
            return parse(text.replaceAll("\\s+", " ").replaceAll(" UT$", " GMT"), RFC822);
        } catch (RuntimeException e) {
            // A runtime failure while parsing gives null, the same answer as unreadable text.
            return null;
        }
    }

    // "Z" and "+01:00" zones become "+0000" and "+0100"; fractions of a second are cut to milliseconds.
    private static String normalizeIso(String text) {
        // A space between the date and the time is taken as the ISO 'T'.
        String s = text.replace(' ', 'T');
        if (s.endsWith("Z") || s.endsWith("z")) {
            s = s.substring(0, s.length() - 1) + "+0000";
        } else if (s.length() > 6 && s.charAt(s.length() - 3) == ':'
                && (s.charAt(s.length() - 6) == '+' || s.charAt(s.length() - 6) == '-')
                && s.indexOf('T') > 0 && s.lastIndexOf(s.charAt(s.length() - 6)) > s.indexOf('T')) {
            // Reached only when the sign at length-6 comes after the 'T'. The hyphens of a plain
            // date like 2014-03-05 are therefore never taken for a zone.
            s = s.substring(0, s.length() - 3) + s.substring(s.length() - 2);
        }
        int dot = s.indexOf('.');
        if (dot > 0) {
            int end = dot + 1;
            while (end < s.length() && Character.isDigit(s.charAt(end))) {
                end++;
            }
            // The fraction is padded, then cut: ".5" gives "500", ".1234567" gives "123". So
            // 10:15:30.1234567+01:00 ends up as 10:15:30.123+0100.
            String fraction = (s.substring(dot + 1, end) + "000").substring(0, 3);
            s = s.substring(0, dot + 1) + fraction + s.substring(end);
        }
        return s;
    }

    private static Date parse(String text, String[] patterns) {
        for (String pattern : patterns) {
            // Locale.ENGLISH makes day and month names parse the same on any device locale.
            // Non-lenient parsing rejects values like 31 Feb.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
            format.setLenient(false);
            if (pattern.indexOf('Z') < 0 && pattern.indexOf('z') < 0) {
                // A pattern with no zone reads the time as UTC, not in the device zone.
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(text, position);
            // The whole text must be consumed. Otherwise a zoneless pattern would accept a prefix
            // and silently drop a trailing zone.
            if (date != null && position.getIndex() == text.length()) {
                return date;
            }
        }
        return null;
    }
}
