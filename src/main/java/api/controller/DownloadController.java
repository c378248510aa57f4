/*
 * Singleton that tracks podcast downloads in memory, mapping each episode model to the thread
 * fetching it. register starts a thread and marks the episode active in the database, and init
 * re-registers episodes the database still marks active after an app restart. pause and restart
 * drop the thread but keep the entry with a null value, while unregister removes the entry and
 * clears the active flag. Entries are found by id through getDashboardModelDownloading, so a fresh
 * model object for the same episode reaches the stored one.
 */
package api.controller;

import android.content.Context;
import android.util.Log;

import api.handler.MonitorConnection;
import api.handler.download.DownloadHandlerOkHttp;
import api.model.GenericModel;

import app.dao.DashboardDAO;
import app.model.DashboardModel;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class DownloadController {

    private static DownloadController instance;
    /**
     * Keys stay after a download finishes until clearEnded runs; a null value means the entry
     * exists but has no thread attached.
     */
    private HashMap<GenericModel,MonitorConnection.ThreadDownload> listDashboardModelDownloads = new HashMap();

    public static boolean hasInstance(){
        return instance != null;
    }

    public static DownloadController getInstance() {
        if (instance == null) {
            instance = new DownloadController();
        }
        return instance;
    }

    // verifica à partir do Banco de Dados a lista de podcasts que ainda podem estar baixando caso o aplicativo seja reiniciado
    public void init(Context context){
        for(GenericModel model : DashboardDAO.getInstance(context).selectAllActiveDownloaded()) {
            DashboardModel dashboardModel = (DashboardModel) model;
            register(dashboardModel, context);
        }
    }

    // limpa a fila de downloads de podcasts baixados.
    public void clearEnded(Context context){
        // Iterates over a copy of the keys so that removing entries inside the loop does not
        // disturb the iteration.
        Set<GenericModel> list = new HashSet(listDashboardModelDownloads.keySet());
        for(GenericModel dashboardModelDownload : list){
            DashboardModel dashboardModel = (DashboardModel) DashboardDAO.getInstance(context).select(dashboardModelDownload.getId());
            // Only episodes whose media is now local are dropped; missing rows and unfinished
            // downloads stay.
            if(dashboardModel != null && dashboardModel.isMediaLocal()){
                listDashboardModelDownloads.remove(dashboardModelDownload);
            }
        }
    }

    public boolean restart(DashboardModel dashboardModel,Context context){
        DashboardModel dashboardModelDownloading = (DashboardModel) getDashboardModelDownloading(dashboardModel);
        if(dashboardModelDownloading != null) {
            MonitorConnection.ThreadDownload threadDownload = listDashboardModelDownloads.get(dashboardModelDownloading);
            if(threadDownload != null){
                // Clearing the value before killing means the register call below finds the entry
                // with no thread and takes the restart branch. For example, a running episode with
                // id 7 keeps its key, its value becomes null, and register starts a new thread for
                // the stored model.
                listDashboardModelDownloads.put(dashboardModelDownloading, null);
                if (!threadDownload.getKill().isKill())
                    threadDownload.kill();
            }
        }
        register(dashboardModel,context);
        return true;
    }

    public boolean register(DashboardModel dashboardModel,Context context){
        // A null model, or an episode already stored locally, is only logged and yields false.
        if(dashboardModel != null && !dashboardModel.isMediaLocal()) {
            DashboardModel dashboardModelDownloading = (DashboardModel) getDashboardModelDownloading(dashboardModel);
            if (dashboardModelDownloading == null) { // só baixa se não tiver em processo
                // For a new entry, the database row gets active, progress 0 and the "wait" status
                // before the thread starts, so the stored state is visible before any bytes
                // arrive.
                dashboardModel.setDownloadActive(true);
                dashboardModel.setDownloadProgress(0);
                dashboardModel.setError("wait");
                DashboardDAO.getInstance(context).update(dashboardModel);
                DownloadHandlerOkHttp downloadHandler = new DownloadHandlerOkHttp();
                MonitorConnection.ThreadDownload threadDownload = downloadHandler.getThreadDownload(dashboardModel, context);
                listDashboardModelDownloads.put(dashboardModel, threadDownload);
                threadDownload.start();
                return true;
            }else if (dashboardModelDownloading == null) {
                return false;
            }else{ // restart thread download
                MonitorConnection.ThreadDownload threadDownload = listDashboardModelDownloads.get(dashboardModelDownloading);
                // Starts a new thread only if the current one is missing, killed or finished.
                // Otherwise the running download goes on and nothing new is started.
                if(threadDownload == null || threadDownload.getKill().isKill() || !threadDownload.isAlive() || threadDownload.isInterrupted()){
                    DownloadHandlerOkHttp downloadHandler = new DownloadHandlerOkHttp();
                    threadDownload = downloadHandler.getThreadDownload(dashboardModelDownloading, context);
                    listDashboardModelDownloads.put(dashboardModelDownloading, threadDownload);
                    // The new thread is built for the stored model, not the argument, and only the
                    // stored model gets the "restart" status; the database row is not updated
                    // here.
                    dashboardModelDownloading.setError("restart");
                    threadDownload.start();
                    return true;
                }else{
                    return false;
                }
            }
        }else{
            Log.d("Download","ignore " + dashboardModel);
        }
        return false;
    }

    public DashboardModel unregister(Context context, DashboardModel dashboardModel) {
        DashboardModel dashboardModelDownloading = (DashboardModel) getDashboardModelDownloading(dashboardModel);
        if(dashboardModelDownloading != null) {
            MonitorConnection.ThreadDownload threadDownload = listDashboardModelDownloads.get(dashboardModelDownloading);
            try {
                dashboardModelDownloading.setError("...");
                dashboardModel.setError("...");
                // The value is set to null and the thread killed before the key is removed; kill
                // failures are ignored so the database update below still runs.
                listDashboardModelDownloads.put(dashboardModelDownloading, null);
                if (threadDownload != null) {
                    try {
                        threadDownload.kill();
                    } catch (Exception e) {
                    }
                }
                listDashboardModelDownloads.remove(dashboardModelDownloading);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The stored model ends with an empty status and an inactive flag in the database,
            // while the argument model keeps "..." as its status.
            dashboardModelDownloading.setError("");
            dashboardModelDownloading.setDownloadActive(false);

            DashboardDAO.getInstance(context).update(dashboardModelDownloading);
            return dashboardModelDownloading;
        }
        return null;
    }

    public GenericModel getDashboardModelDownloading(DashboardModel dashboardModelSystem){
        Set<GenericModel> list = listDashboardModelDownloads.keySet();
        if(dashboardModelSystem != null) {
            for (GenericModel dashboardModel : list) {
                // A null argument returns null without scanning; otherwise the first key whose id
                // matches is returned.
                if (dashboardModel.getId() == dashboardModelSystem.getId())
                    return dashboardModel;
            }
        }
        return null;
    }

    public Collection<GenericModel> getList(){
        // Returns the map's live key set, so later registrations and removals show up in it, and
        // finished downloads stay listed until clearEnded.
        return listDashboardModelDownloads.keySet();
    }

    // interrompe a thread de download e marca o podcast como pausado
    public DashboardModel pause(DashboardModel dashboardModel) {
        DashboardModel dashboardModelDownloading = (DashboardModel) getDashboardModelDownloading(dashboardModel);
        if(dashboardModelDownloading != null) {
            MonitorConnection.ThreadDownload threadDownload = listDashboardModelDownloads.get(dashboardModelDownloading);
            try {
                // Keeps the key with a null thread, so a later register for the same episode takes
                // the restart branch and starts a new thread. Kill and interrupt errors are caught
                // separately so that one failing does not skip the other.
                listDashboardModelDownloads.put(dashboardModelDownloading, null);
                if (threadDownload != null) {
                    try {
                        threadDownload.kill();
                    }catch (Exception e){}
                    try {
                        threadDownload.interrupt();
                    }catch (Exception e){}
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            dashboardModelDownloading.setError("pause");
            dashboardModel.setError("pause");
        }
        // Null when the episode was not being tracked.
        return dashboardModelDownloading;
    }

}
