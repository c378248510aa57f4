/*
 * Static helpers that decide whether to pull cover images for a dashboard item, and that broadcast
 * bus events. Each extract method does nothing when memory saving is on, or when downloads are
 * limited to Wi-Fi and the device is not on Wi-Fi. Otherwise it runs an async extractor: the audio
 * variant uses the item's media stream and the metadata variant its URL. A non-null result posts
 * DASHBOARD_RELOAD with index -1, so subscribers redraw the dashboard; a null result posts
 * nothing.
 */
package leus.dev.app.activity;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import api.messages.MessageEvent;
import api.utils.ConnectionUtils;
import api.utils.ExtractImageAudioAsync;
import api.utils.ExtractImageMetaAsync;

import app.dao.PropertiesDAO;
import app.model.DashboardModel;

import org.greenrobot.eventbus.EventBus;

public class PodstoreController {

    /**
     * Returns true below API 18 without reading the database. Otherwise it returns the stored
     * memory-player flag, or false if reading it throws.
     */
    public static boolean isMemorySaver(Context context) {
        boolean r = false;
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
                return true;
            r = PropertiesDAO.getInstance(context).selectMemoryPlayer().isValue();
            Log.d("Result:", "" + r);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return r;
    }

    public static void extractAudioImage(Context context, final DashboardModel dashboardModel) {
        if (isMemorySaver(context)) return;
        // The Wi-Fi-only setting blocks extraction only while the current connection is not Wi-Fi.
        if (ConnectionUtils.isDownloadOnlyWifi(context) && !ConnectionUtils.isWifiConnection(context))
            return;

        new ExtractImageAudioAsync(context, dashboardModel) {
            @Override
            protected void onPostExecute(String result) {
                if (result != null) {
                    try {
                        Log.d("PodstoreController", "" + dashboardModel.getTitle());
                        // Index -1 is sent because the reload concerns the dashboard as a whole
                        // rather than one position.
                        PodstoreController.notifyBus(MessageEvent.EventType.DASHBOARD_RELOAD, -1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.execute(dashboardModel.getMediaStream());
    }

    /**
     * Wraps the type and index in a MessageEvent with 0L as its third value. Each post is also
     * logged at error level.
     */
    public static void notifyBus(MessageEvent.EventType eventType, int index) {

        EventBus.getDefault().post(new MessageEvent(eventType, index, 0L));
        Log.e("EventBus NavigationDlg", "" + eventType.name() + " id = " + index);
    }

    public static void extractMetaImage(Context context, final DashboardModel dashboardModel) {
        // Uses the same gating as extractAudioImage, so both kinds of extraction are skipped under
        // the same conditions.
        if (isMemorySaver(context)) return;
        if (ConnectionUtils.isDownloadOnlyWifi(context) && !ConnectionUtils.isWifiConnection(context))
            return;
        new ExtractImageMetaAsync(context, dashboardModel) {
            @Override
            protected void onPostExecute(String result) {
                if (result != null) {

                    try {
                        Log.d("PodstoreController", "" + dashboardModel.getTitle());
                        PodstoreController.notifyBus(MessageEvent.EventType.DASHBOARD_RELOAD, -1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.execute(dashboardModel.getUrl());
    }
}
