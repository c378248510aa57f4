/*
 * Background task that fills a dashboard item's missing image from the web page at its URL. It
 * fetches the page with Jsoup and takes the first og:image or twitter:image meta tag with
 * non-empty content. The resolved absolute URL is saved on the model through DashboardDAO. A
 * static timestamp map shared by all instances makes a URL tried within the past five minutes
 * return null without a fetch. Data flows doInBackground → extractImage → extractPathImage, and
 * each step returns null when it finds nothing.
 */
package api.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.dao.DashboardDAO;
import app.model.DashboardModel;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ExtractImageMetaAsync
        extends AsyncTask<String, Void, String> {


    private boolean isLocal;
    private DashboardModel dashboardModel;
    private Context context;
    /**
     * Keyed by page URL; entries are only replaced, never dropped, so the map holds one entry per
     * distinct URL ever requested.
     */
    private static HashMap<String, Date> cache = new HashMap<>();

    public ExtractImageMetaAsync(Context context, DashboardModel dashboardModel) {
        this.context = context;
        this.dashboardModel = dashboardModel;
    }

    @Override
    protected String doInBackground(String... strings) {
        String thumbnail = null;
        try {
            // Skipped entirely when the model already has an image, so a stored link is never
            // refreshed here.
            if (dashboardModel.getImageIfExist() == null) {
                thumbnail = extractImage(dashboardModel.getUrl());

                // The meta content is stored without checking that it is reachable.
                if (thumbnail != null) {
                    dashboardModel.setImage(thumbnail);
                    DashboardDAO.getInstance(context).update(dashboardModel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return thumbnail;
    }

    private String extractImage(String anyURL) {

        // Skip URLs requested within the last 5 minutes
        Date requestData = cache.get(anyURL);
        if (requestData != null) {
            Date now = new Date();
            // At exactly 300,000 ms the request is still skipped; after that the stale entry is
            // removed and the URL is fetched again.
            if (requestData.getTime() + 300000L >= now.getTime()) {
                return null;
            }else {
                cache.remove(anyURL); //remover antiga
            }
        }

        // Recorded before the fetch, so a failed or empty fetch also blocks retries for five
        // minutes.
        cache.put(anyURL, new Date());

        try {

            Log.d("ExtractImageMetaAsync", "URL: " + anyURL);

            String result = null;
            // This is a substring test rather than a scheme check; a string that passes but cannot
            // be fetched throws inside Jsoup and ends as null in the catch below.
            if (anyURL != null && anyURL.contains("http")) {
                result = extractPathImage(anyURL);
            }

            Log.d("ExtractImageMetaAsync", "URL: " + result);

            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * Fetches the page with Jsoup and returns the first matching meta tag in document order,
     * whether it matches on property or on name, with a relative content resolved against the
     * page. Tags with empty content are passed over.
     */
    private String extractPathImage(String anyURL) throws IOException {

            // A blocking network fetch with Jsoup's default settings; it runs on the AsyncTask's
            // background thread.
            Elements elements = Jsoup.connect(anyURL).get().getElementsByTag("meta");
            for (Element element: elements){
                String property = element.attr("property");
                String content = element.attr("content");
                String name = element.attr("name");
                if (    "og:image".equalsIgnoreCase(property) ||
                        "twitter:image".equalsIgnoreCase(property) ||
                        "og:image".equalsIgnoreCase(name) ||
                        "twitter:image".equalsIgnoreCase(name)
                ){
                    // For example, a content of "/img/a.png" on a page becomes that page host's
                    // /img/a.png path as a full URL.
                    if (!content.trim().isEmpty()) return element.absUrl("content");
                }
            }
    return null;
    }

}
