/*
 * Downloads a feed on an AsyncTask worker by passing navigationModelId to
 * FeedHandler.downloadFeed. It logs the elapsed seconds from onPreExecute to onPostExecute. The
 * first execute argument replaces the constructor URL, which is used only in these logs.
 */
package api.handler;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.Date;

public class FeedAsyncHandler extends AsyncTask<String, String, Long> {

    private Integer navigationModelId;
    private Context context = null;
    private String url;
    private long start;

    public FeedAsyncHandler(Context context, int navigationModelId, String url) {
        this.context = context;
        this.navigationModelId = navigationModelId;
        this.url = url;
    }

    public FeedAsyncHandler(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // With the one-argument constructor, url is still null here.
        Log.e("Start downloaded feed", url +" : "+ new Date().toString());
        start = System.currentTimeMillis();

    }

    @Override
    protected Long doInBackground(String... params) {
        try {

            // Without a URL nothing is downloaded and onPostExecute receives null.
            if (params == null || params.length == 0) {
                return null;
            }

            this.url = params[0];

            Log.e("Current downloaded feed", url +" : "+  (System.currentTimeMillis() - start)/ 1000L + " s");

            FeedHandler feedHandler = new FeedHandler();
            int result = feedHandler.downloadFeed(navigationModelId, context);

            return Long.valueOf(result);

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception yields 0 instead of the result from downloadFeed.
            return Long.valueOf(0);
        }

    }

    @Override
    protected void onPostExecute(Long result) {
        Log.e("Finish downloaded feed", url +" : "+ (System.currentTimeMillis() - start) / 1000L + " s");
    }

    public Integer getNavigationModelId() {
        return navigationModelId;
    }
}
