package api.messages;

import app.model.DashboardModel;

/**
 * EventBus message: what happened, the id it concerns (an item or a navigation entry,
 * by poster) and a number it carries (a count, a time).
 */
public class MessageEvent {

    public enum EventType {
        ADMOB, DASHBOARD_ADD, DASHBOARD_RELOAD, DASHBOARD_RELOAD_ITEM, DASHBOARD_REMOVE, DASHBOARD_REPAINT,
        DOWNLOAD_START, ENDED, INFOPLAY, ITEM_SELECTED, NAVIGATION_ADD, NAVIGATION_CLICK, NAVIGATION_COUNTER,
        NAVIGATION_COUNTER_ALL, NAVIGATION_NEWS, NAVIGATION_RELOAD, NAVIGATION_REMOVE, NAVIGATION_REPAINT,
        PREMIUM_VERSION, UPDATE_NOTIFY, UPDATE_PLAYER
    }

    public final EventType type;
    public final int id;
    public final long value;
    /**
     * Null unless the four-argument constructor was used.
     */
    public final DashboardModel dashboardModel;

    /**
     * value is a long so it can carry a time in milliseconds as well as a count.
     */
    public MessageEvent(EventType type, int id, long value) {
        this(type, id, value, null);
    }

    public MessageEvent(EventType type, int id, long value, DashboardModel dashboardModel) {
        this.type = type;
        this.id = id;
        this.value = value;
        this.dashboardModel = dashboardModel;
    }
}
