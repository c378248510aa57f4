/*
 * Background task that finds an image for a dashboard item that has none, using the item's media
 * stream. It skips a stream URL tried within the last five minutes and reuses a banner file
 * already on disk. Otherwise it asks ImageUtil to extract a thumbnail and banner from the media. A
 * resulting path that exists as a file is stored on the model and saved through DashboardDAO, and
 * the path or null is the task's result.
 */
package api.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.dao.DashboardDAO;
import app.model.DashboardModel;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

public class ExtractImageAudioAsync
        extends AsyncTask<String, Void, String> {


    private boolean isLocal;
    private DashboardModel dashboardModel;
    private Context context;
    /**
     * Static, so it is shared by every instance and maps each stream URL to the time of its last
     * attempt.
     */
    private static HashMap<String, Date> cache = new HashMap<>();

    public ExtractImageAudioAsync(Context context, DashboardModel dashboardModel) {
        this.context = context;
        this.dashboardModel = dashboardModel;
    }

    @Override
    protected String doInBackground(String... strings) {
        String thumbnail = null;
        try {
            if (dashboardModel.getImageIfExist() == null) {
                thumbnail = extractImage(dashboardModel.getMediaStream());

                // The path is saved only if the file really exists on disk.
                if (thumbnail != null && new File(thumbnail).exists()) {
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
            // A request exactly 300,000 ms after the previous one is still skipped; only older
            // entries are removed and retried.
            if (requestData.getTime() + 300000L >= now.getTime()) {
                return null;
            }else {
                cache.remove(anyURL); //remover antiga
            }
        }

        // The attempt is recorded before extraction, so a failed extraction also blocks retries
        // for the whole window.
        cache.put(anyURL, new Date());

        try {

            Log.d("ExtractImageAudioAsync", "URL: " + anyURL);

            String result = null;
            // Only strings containing "http" are processed; null or anything else leaves result
            // null.
            if (anyURL != null && anyURL.contains("http")) {
                // An existing banner file for this URL is reused, which avoids extracting from the
                // media again.
                if (!new File(FoldersUtils.getPathBanner(anyURL)).exists()) {
                    result = new ImageUtil().extractImageThumbnailAndBannerFromMultimidia(anyURL, isLocal);
                } else {
                    result = FoldersUtils.getPathBanner(anyURL);
                }
            }

            Log.d("ExtractImageAudioAsync", "URL: " + result);

            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

}
