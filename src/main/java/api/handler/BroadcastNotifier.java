package api.handler;

import android.content.Context;
import android.content.Intent;

/**
 * Tells the app's own receivers how a feed refresh of RSSPullService went.
 * The context is only used when a broadcast is sent: the service builds this in a field
 * initialiser, before it has a base context.
 */
public class BroadcastNotifier {

    /**
     * Receivers must filter on this exact action and read the extras under these keys.
     */
    public static final String BROADCAST_ACTION = "api.handler.RSSPullService.BROADCAST";
    public static final String EXTENDED_DATA_STATUS = "api.handler.RSSPullService.STATUS";
    public static final String EXTENDED_DATA_NAVIGATION = "api.handler.RSSPullService.NAVIGATION";
    public static final String EXTENDED_DATA_COUNT = "api.handler.RSSPullService.COUNT";

    private final Context context;

    public BroadcastNotifier(Context context) {
        this.context = context;
    }

    // Broadcasts the state, the navigation id and the number of items saved, inside the app's package only.
    public void broadcastIntentWithState(int state, int navigationId, int count) {
        Intent intent = new Intent(BROADCAST_ACTION);
        // Only receivers inside this app's package get the broadcast.
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTENDED_DATA_STATUS, state);
        intent.putExtra(EXTENDED_DATA_NAVIGATION, navigationId);
        intent.putExtra(EXTENDED_DATA_COUNT, count);
        context.sendBroadcast(intent);
    }
}
