/*
 * Enumerates navigation kinds, each with a fixed integer code. Negative codes name special lists,
 * 0 is a plain channel, and 10000, 20000 and 30000 name the radio, video and news groups. getType
 * maps a stored code back to its constant by linear search, and most helpers test a code through
 * it, so unknown codes behave as DEFAULT.
 */
package app.model;

public enum NavigationType {
    INBOX(-1),
    LAST(-2),
    FAVORITES(-3),
    DOWNLOADS(-4),
    COMPLETED(-5),
    GROUP_PODCAST(-6),
    HISTORY(-7),
    THEMES(-8),
    GROUP_PLAYLIST(-9),
    INBOX_RADIO(-10),
    INBOX_YOUTUBE(-11),
    ADS(-12),
    GROUP_RADIO(10000),
    GROUP_YOUTUBE(20000),
    GROUP_NEWS(30000),
    DEFAULT(0);

    public int code;

    NavigationType(int code) {
        this.code = code;
    }

    /**
     * @brief Return the type for a code, or DEFAULT when none matches.
     */
    public static NavigationType getType(int code) {
        for (NavigationType current : NavigationType.values()) {
            if (current.code == code) return current;
        }
        // Unknown codes, e.g. 5 or 12345, resolve to DEFAULT, so callers never get null.
        return NavigationType.DEFAULT;
    }

    public static boolean isGroupFavorite(int code) {
        return NavigationType.getType(code) == NavigationType.FAVORITES;
    }

    public static boolean isGroupLast(int code) {
        return NavigationType.getType(code) == NavigationType.LAST;
    }

    public static boolean isGroupInbox(int code) {
        return NavigationType.getType(code) == NavigationType.INBOX;
    }

    public static boolean isGroupDownload(int code) {
        return NavigationType.getType(code) == NavigationType.DOWNLOADS;
    }

    public static boolean isGroupLocal(int code) {
        return NavigationType.getType(code) == NavigationType.COMPLETED;
    }

    public static boolean isYoutube(int code) {
        return (NavigationType.getType(code) == NavigationType.GROUP_YOUTUBE || NavigationType.getType(code) == NavigationType.INBOX_YOUTUBE);
    }

    public static boolean isRadio(int code) {
        return (NavigationType.getType(code) == NavigationType.GROUP_RADIO || NavigationType.getType(code) == NavigationType.INBOX_RADIO);
    }

    public static boolean isPodcast(int code) {
        // A range test rather than a lookup: true for -6 and for any code from 0 up to 9999, so 5
        // counts as a podcast while 10000 and -1 do not.
        return ((code == NavigationType.GROUP_PODCAST.code) || ((code >= NavigationType.DEFAULT.code && code < NavigationType.GROUP_RADIO.code) && (code < NavigationType.GROUP_YOUTUBE.code)));
    }

    public static boolean isPlaylist(int code) {
        return NavigationType.getType(code) == NavigationType.GROUP_PLAYLIST;
    }

    /**
     * True when the model's code maps to DEFAULT or LAST.
     */
    public static boolean isChannelUpdate(NavigationModel model) {
        // Because unknown codes resolve to DEFAULT, any ordinary channel code such as 42 counts
        // here too.
        return (NavigationType.getType(model.getCode()) == null || NavigationType.getType(model.getCode()) == NavigationType.DEFAULT || NavigationType.getType(model.getCode()) == NavigationType.LAST);
    }

    public static boolean isRadioYoutubeFavoritePlaylist(int code) {
        return NavigationType.isRadio(code) || NavigationType.isYoutube(code) ||
                NavigationType.isGroupFavorite(code) || NavigationType.isPlaylist(code);
    }
}
