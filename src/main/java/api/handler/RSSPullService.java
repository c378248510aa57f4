package api.handler;

import android.app.IntentService;
import android.content.Intent;

public class RSSPullService extends IntentService {

    private BroadcastNotifier mBroadcaster = new BroadcastNotifier(this);
    public static final String LOG_TAG = "RSSPullService";

    public RSSPullService() {
        // Superclass IntentService requires super(String) along with name
        super("RSSPullService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String localUrlString = intent.getDataString();
        // -100 marks an intent that carries no navigation id.
        int navigationId = intent.getIntExtra(Intent.EXTRA_TEXT, -100);
        try {

            // State 0 is broadcast before the download starts, and state 4 after it ends with the
            // number of items saved; a failure ends with state 4 and no items.
            mBroadcaster.broadcastIntentWithState(
                    0,
                    navigationId,
                    0
            );
            FeedHandler feedHandler = new FeedHandler();
            int totalSave = feedHandler.downloadFeed(localUrlString, this);
            mBroadcaster.broadcastIntentWithState(
                    4,
                    navigationId,
                    totalSave
            );

        } catch (Exception e) {
            e.printStackTrace();
            mBroadcaster.broadcastIntentWithState(4, navigationId, 0);
        }
    }
}
