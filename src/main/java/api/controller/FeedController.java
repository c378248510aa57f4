/*
 * Singleton that queues RSS feed refreshes by navigation id. register adds a feed to the static
 * listDownloads map and starts a FeedAsyncHandler on the thread pool; when the task ends, its
 * onPostExecute calls unregister with the id and news count, which removes the entry and posts an
 * EventBus message. During a first sync, flagged through setFirstSync, those messages are batched,
 * and the flag resets once the queue empties. updateAllSync instead starts tasks for every plain
 * http feed without touching the queue or posting events.
 */
package api.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import api.handler.FeedAsyncHandler;
import api.handler.RSSPullService;
import api.messages.MessageEvent;
import api.model.GenericModel;

import app.dao.NavigationDAO;
import app.model.NavigationModel;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;

public class FeedController {

    private static FeedController instance;
    /**
     * Static and insertion-ordered, keyed by navigation id, and read by the isDownload and
     * hasDownload checks.
     */
    public static LinkedHashMap<Integer,NavigationModel> listDownloads = new LinkedHashMap();
    private boolean enableAsync = true;
    private HashMap<String,String> listDownloadPro = new HashMap();
    private boolean isFirstSync = false;

    public static FeedController getInstance() {
        if (instance == null) {
            instance = new FeedController();
        }
        return instance;
    }

    public boolean isNavigationFeedDownload(NavigationModel navigationModel){
        // Heading items count as downloading whenever any feed at all is queued, whichever feed it
        // is.
        return isDownload(navigationModel.getId()) || ((navigationModel.isHead() || navigationModel.isSubHead()) && listDownloads.size() > 0);
    }

    public static String updateAllSync(Context context){
        StringBuilder sb = new StringBuilder();
        for(GenericModel model : NavigationDAO.getInstance(context).selectAll()){
            try {
                NavigationModel navigationModel = (NavigationModel) model;
                // Headings, missing URLs and URLs without "http" in any letter case are skipped; a
                // failing item is printed and the loop goes on.
                if(!navigationModel.isHead()&&!navigationModel.isSubHead() && navigationModel.getUrl() != null && navigationModel.getUrl().toLowerCase().contains("http")){
                    executeFeedAsyncHandlerWithoutNotification(context,navigationModel);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    private static void executeFeedAsyncHandlerWithoutNotification(Context context,NavigationModel navigationModel){
        FeedAsyncHandler feedAsyncHandler = new FeedAsyncHandler(context,navigationModel.getId(),navigationModel.getUrl());
        feedAsyncHandler.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, navigationModel.getUrl());
    }

    public void register(NavigationModel navigationModel, Context context){
        // A feed that is already queued is not started again until it is unregistered.
        if(!listDownloads.containsKey(navigationModel.getId())) {
            try {
                listDownloads.put(navigationModel.getId(), navigationModel);
                executeFeedAsyncHandler(context, navigationModel);
            } catch (Exception e) {
                System.out.println("Register >> " + navigationModel.getTitle() + " >> " + navigationModel.getUrl());
                e.printStackTrace();
                // If starting the task throws, the entry is removed so that a later register can
                // retry.
                unregister(navigationModel);
            }
        }
    }

    private void executeFeedAsyncHandler(Context context,NavigationModel navigationModel){
        FeedAsyncHandler feedAsyncHandler = new FeedAsyncHandler(context,navigationModel.getId(),navigationModel.getUrl()){
            @Override
            protected void onPostExecute(Long newsCount) {
                super.onPostExecute(newsCount);
                // Runs on the main thread after the task, passing on the count the handler
                // returned, so the queue entry is removed only once the task has finished.
                FeedController.this.unregister(super.getNavigationModelId(),newsCount);
            }
        };
        feedAsyncHandler.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, navigationModel.getUrl());
    }

    private void executeFeedServiceHandler(Context context,NavigationModel navigationModel){
        Intent in = new Intent(context,RSSPullService.class);
        in.setData(Uri.parse(navigationModel.getUrl()));
        in.putExtra(Intent.EXTRA_TEXT,navigationModel.getId());
        context.startService(in);
    }

    public void unregister(NavigationModel navigationModel) {
        if (listDownloads.containsKey(navigationModel.getId())) {
            listDownloads.remove(navigationModel.getId());
        }
    }

    // remove o feed da fila e notifica a atualização da Navegação
    public void unregister(int navigationModelId,long counter) {
        if (listDownloads.containsKey(navigationModelId)) {
            listDownloads.remove(navigationModelId);
            // Example for the first sync: with 12 feeds left after this removal a
            // NAVIGATION_COUNTER_ALL event is posted, with 11 nothing is posted, and with 0 the
            // event is posted and first sync ends. These events always carry 0 as the count.
            if (this.isFirstSync()) {
                if (listDownloads.isEmpty()) { // acaba a primeira atualização
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.EventType.NAVIGATION_COUNTER_ALL, navigationModelId, 0L));
                    this.setFirstSync(false);
                }else if((listDownloads.size() % 6) == 0){
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.EventType.NAVIGATION_COUNTER_ALL, navigationModelId, 0L));
                }
            }else {
                // Outside the first sync, each finished feed posts its own news count.
                EventBus.getDefault().post(new MessageEvent(MessageEvent.EventType.NAVIGATION_NEWS, navigationModelId, counter));
            }
        }
    }

    public boolean isDownload(NavigationModel navigationModel){
        return listDownloads.containsKey(navigationModel.getId());
    }

    public boolean isDownload(int navigationModelId){
        return listDownloads.containsKey(navigationModelId);
    }

    public boolean hasDownload(){
        return listDownloads.size() > 0;
    }

    public boolean hasDownloadFavorite(){
        for(NavigationModel model : listDownloads.values()){
            if(model.isFavorite())
                return true;
        }
        return false;
    }

    public void loadCacheDownload(HashMap<String,String> listDownloadPro){
        // A null map is ignored, so the cache field keeps referring to a map.
        if(listDownloadPro != null)
            this.listDownloadPro = listDownloadPro;
    }

    public HashMap<String,String> getCacheDownload(){
        return listDownloadPro;
    }

    public boolean isFirstSync() {
        return isFirstSync;
    }

    public void setFirstSync(boolean isFirstSync) {
        this.isFirstSync = isFirstSync;
    }
}
