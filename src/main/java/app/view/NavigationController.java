/*
 * Keeps an in-memory list and an id-keyed map of navigation entries read from the navigation
 * table, each carrying counts taken from the dashboard table. initList runs first-start seeding
 * and a one-time migration, each gated by a stored flag, and then always calls reloadList, which
 * rebuilds the list and the map together. The add, remove and favorite methods work on the same
 * static list and map, so they see whatever the last reloadList loaded. updateNavigation and
 * updateNavigationAll refresh counts in place and also set the inbox entry's new count from the
 * all-news total.
 */
package app.view;

import android.content.Context;
import android.util.Log;

import api.model.GenericModel;

import app.adapter.NavigationAdapter;
import app.dao.DashboardDAO;
import app.dao.NavigationDAO;
import app.dao.PropertiesDAO;
import app.model.NavigationModel;
import app.model.NavigationType;
import app.model.PropertiesModel;
import app.resource.ApplicationLoaderFeeds;
import app.resource.ApplicationLoaderFileFeeds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class NavigationController {

    /**
     * Created on the first getInstance call; all state lives in static fields, so the instance
     * itself holds none.
     */
    private static NavigationController instance;

    /**
     * Mirrors listNavigationModel by id; reloadList, addNavigationModel and removeNavigationModel
     * change both together, and any other change must do the same.
     */
    private static HashMap<Integer, NavigationModel> map = new HashMap<>();
    /**
     * The same list object is handed to callers and to the adapter, so reloadList clears and
     * refills it in place rather than replacing it.
     */
    private static LinkedList < NavigationModel > listNavigationModel = new LinkedList<>();

    private NavigationController() {
    }

    public static NavigationController getInstance() {

        if (instance == null) {
            instance = new NavigationController();
        }

        return instance;
    }

    /**
     * Returns the live list, not a copy, so later reloads and removals show through to the caller.
     */
    public static List<NavigationModel> getList() {
        return listNavigationModel;
    }

    public static void initList(Context context) {

        try {
            Log.d("podstore-inbox", "Start init list");

            ApplicationLoaderFeeds applicationLoaderFileFeeds = ApplicationLoaderFileFeeds.getInstance(context);

            // On first start the full file list is inserted and both flags are set, so the
            // migration branch below is skipped on that same run.
            if (!isActiveApp(context)) {
                Log.d("podstore-inbox", "isActiveApp false");

                saveListDefaultNavigationModel(context, applicationLoaderFileFeeds.getListNavigationAll());

                activeApp(context);

                activeAppInbox(context);
            } else {
                Log.d("podstore-inbox", "isActiveApp true");
            }

            Log.d("podstore-inbox", "Start init inbox");
            if (!isActiveAppInbox(context)) {
                Log.d("podstore-inbox", "isActiveAppInbox false");

                List<GenericModel> listUpdate;

                // one-time migration of the stored navigation entries
                List<GenericModel> explodeListDB = NavigationDAO.getInstance(context).selectAll();
                // Entries matched by isRadioYoutubeFavoritePlaylist are deleted together with
                // their dashboard rows by channel id; podcast codes are rewritten to GROUP_PODCAST
                // and saved.
                for (GenericModel genericModel : explodeListDB) {

                    NavigationModel navigationModelDB = (NavigationModel) genericModel;

                    if (NavigationType.isRadioYoutubeFavoritePlaylist(navigationModelDB.getCode())) {

                        Log.d("podstore-inbox", "Delete - " + navigationModelDB);

                        NavigationDAO.getInstance(context).delete(navigationModelDB.getId());

                        DashboardDAO.getInstance(context).deleteByChannel(navigationModelDB.getId());
                    } else if (NavigationType.isPodcast(navigationModelDB.getCode())) {
                        navigationModelDB.setCode(NavigationType.GROUP_PODCAST.code);

                        NavigationDAO.getInstance(context).update(navigationModelDB);
                    }

                }

                // Re-read after the migration so that deleted rows are not matched against the
                // file below.
                List<GenericModel> listNavigation = NavigationDAO.getInstance(context).selectAll();

                HashMap<String, NavigationModel> mapListNavigation = new HashMap<>();

                for(GenericModel genericModel : listNavigation) {
                    NavigationModel navigationModel = (NavigationModel)genericModel;

                    // Titles are trimmed, lowercased and stripped of spaces, so " My Feed " and
                    // "myfeed" share a key; if two stored titles normalize the same, the later one
                    // wins.
                    mapListNavigation.put(navigationModel.getTitle().trim().toLowerCase().replace(" ", ""), navigationModel);
                }

                List<GenericModel> listNavigationAll = applicationLoaderFileFeeds.getListNavigationAll();

                listUpdate = new ArrayList<>();

                for(GenericModel genericModel : listNavigationAll) {
                    NavigationModel navigationModel = (NavigationModel)genericModel;
                    String title = navigationModel.getTitle().trim().toLowerCase().replace(" ", "");

                    // A stored match keeps its id and other fields and only takes the file's url;
                    // file entries with no match are collected and inserted afterwards.
                    if(mapListNavigation.containsKey(title)) {

                        NavigationModel navigationModelDB = mapListNavigation.get(title);

                        Log.d("podstore-inbox", "Database - " + navigationModelDB);
                        Log.d("podstore-inbox", "File     - " + navigationModel);

                        navigationModelDB.setUrl(navigationModel.getUrl());
                        NavigationDAO.getInstance(context).update(navigationModelDB);

                    } else {

                        Log.d("podstore-inbox", "File New - " + navigationModel);
                        listUpdate.add(navigationModel);

                    }
                }

                saveListDefaultNavigationModel(context, listUpdate);

                // Set only after every step above completes, so an exception earlier in this
                // branch leaves the flag false and the migration runs again on the next start.
                activeAppInbox(context);
            } else {

                Log.d("podstore-inbox", "isActiveAppInbox true");

            }
        } catch (Exception e) {

            // Any exception skips the remaining steps, but the list is still reloaded below from
            // whatever the database holds.
            Log.d("podstore-inbox", "Failed login");

            e.printStackTrace();
        }

        reloadList(context);
    }

    /**
     * Rebuilds the cached list from the navigation table, passing the premium property's value to
     * selectAll, then fills in counts and the id map.
     */
    public static void reloadList(Context context) {
        PropertiesModel propertiesModel = PropertiesDAO.getInstance(context).selectPremium();
        List<GenericModel> listNavigation = NavigationDAO.getInstance(context).selectAll(propertiesModel.isValue());

        if (listNavigationModel == null) {
            listNavigationModel = new LinkedList<>();
        }

        listNavigationModel.clear();

        // toArray into a NavigationModel array casts every element; an element of another type
        // would throw ArrayStoreException.
        listNavigationModel.addAll(Arrays.asList(listNavigation.toArray(new NavigationModel[0])));

        // The map is refilled only with entries whose count queries succeed; an entry whose query
        // throws stays in the list but is absent from the map, so lookups by its id return null.
        map.clear();

        for(NavigationModel navigationModel : listNavigationModel) {

            try {

                int newsTotal;
                int countTotal;

                // The inbox group gets both totals from selectNewsAll, playlists are counted by
                // code, and every other entry by its own id.
                if (NavigationType.isGroupInbox(navigationModel.getCode())) {
                    int total = DashboardDAO.getInstance(context).selectNewsAll();
                    navigationModel.setCountTotal(total);
                    navigationModel.setNewsTotal(total);

                } else if (NavigationType.isPlaylist(navigationModel.getCode())) {

                    countTotal = DashboardDAO.getInstance(context).selectCountByCode(navigationModel.getId());
                    newsTotal = DashboardDAO.getInstance(context).selectNewsByCode(navigationModel.getId());

                    navigationModel.setCountTotal(countTotal);
                    navigationModel.setNewsTotal(newsTotal);
                } else {

                    countTotal = DashboardDAO.getInstance(context).selectCount(navigationModel.getId());
                    newsTotal = DashboardDAO.getInstance(context).selectNews(navigationModel.getId());

                    navigationModel.setCountTotal(countTotal);
                    navigationModel.setNewsTotal(newsTotal);
                }
                map.put(navigationModel.getId(), navigationModel);

            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Inserts through the navigation DAO with no per-item catch, so the first failing insert stops
     * the remaining ones, unlike saveListDefaultNavigationModel.
     */
    public static void saveListDefaultDashboardModel(Context context, List<GenericModel> listDefault) {
        for (GenericModel genericModel : listDefault) {
            NavigationDAO.getInstance(context).insert(genericModel);
        }
    }

    /**
     * Returns null for an id that was never loaded, was removed, or whose counts failed during
     * reloadList.
     */
    public static NavigationModel getNavigationModel(int id) {
        return map.get(id);
    }


    /**
     * "Podcast" is returned for any id that is not loaded.
     */
    public static String getNavigationModelTitle(int id) {
        NavigationModel navigationModel = map.get(id);

        if(navigationModel == null) {
            // For example, an id removed by removeNavigationModel yields "Podcast" here rather
            // than null.
            return "Podcast";
        }

        return navigationModel.getTitle();
    }

    /**
     * Each insert has its own try, so one failing item is logged and the rest are still inserted.
     */
    private static void saveListDefaultNavigationModel(Context context, List<GenericModel> addList) {
        for (GenericModel genericModel : addList) {
            try {
                Log.d("Insert", genericModel.toString());
                NavigationDAO.getInstance(context).insert(genericModel);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Writes only when the flag is false, so repeated calls make no further updates.
     */
    private static void activeApp(Context context) {

        PropertiesModel propertiesModel = PropertiesDAO.getInstance(context).selectActive();

        if (!propertiesModel.isValue()) {
            propertiesModel.setValue(Boolean.TRUE.toString());
            PropertiesDAO.getInstance(context).update(propertiesModel);
        }

    }

    private static void activeAppInbox(Context context) {

        PropertiesModel propertiesModel = PropertiesDAO.getInstance(context).selectActiveInbox();

        if (!propertiesModel.isValue()) {
            propertiesModel.setValue(Boolean.TRUE.toString());
            PropertiesDAO.getInstance(context).update(propertiesModel);
        }


        // Marking the inbox active also turns the wifi-downloads property off if it is on.
        PropertiesModel propertiesModelWifi = PropertiesDAO.getInstance(context).selectWifiDownloads();

        if (propertiesModelWifi.isValue()) {
            propertiesModelWifi.setValue(Boolean.FALSE.toString());
            PropertiesDAO.getInstance(context).update(propertiesModelWifi);
        }

    }

    public static boolean isActiveApp(Context context) {
        return PropertiesDAO.getInstance(context).selectActive().isValue();
    }

    public static boolean isActiveAppInbox(Context context) {
        return PropertiesDAO.getInstance(context).selectActiveInbox().isValue();
    }

    /**
     * Looks up by id, so a different object carrying the same id still removes the stored one from
     * both the list and the map.
     */
    public static void removeNavigationModel(NavigationModel removeNavigationModel) {

        NavigationModel navigationModel = map.get(removeNavigationModel.getId());

        if(navigationModel != null) {
            listNavigationModel.remove(navigationModel);
            map.remove(navigationModel.getId());
        }
    }

    public static void removeNavigationModel(int id) {

        NavigationModel navigationModel = map.get(id);

        if(navigationModel != null) {
            listNavigationModel.remove(navigationModel);
            map.remove(navigationModel.getId());
        }
    }

    /**
     * Builds a new list on each call, in the same order as the cached list.
     */
    public static List<NavigationModel> getListAllFavorite() {

        LinkedList<NavigationModel> listFavorite = new LinkedList<>();

        for(NavigationModel navigationModel : listNavigationModel) {
            if(navigationModel.isFavorite()) {
                listFavorite.add(navigationModel);
            }
        }

        return listFavorite;
    }


    /**
     * An id already present is ignored; a new entry is appended to the end of the list.
     */
    public static void addNavigationModel(NavigationModel addNavigationModel) {

        if(!map.containsKey(addNavigationModel.getId())) {
            map.put(addNavigationModel.getId(), addNavigationModel);
            listNavigationModel.add(addNavigationModel);
        }
    }

    /**
     * Keyed by url; when two entries share a url, the later one in the list wins.
     */
    public HashMap < String, NavigationModel > getMapFeed() {
        HashMap <String, NavigationModel> mapKey = new HashMap<>();

        for(NavigationModel navigationModel : listNavigationModel) {
            mapKey.put(navigationModel.getUrl(), navigationModel);
        }

        return mapKey;
    }

    /**
     * Keyed by the exact title, unlike the normalized key that initList uses for matching.
     */
    public HashMap < String, NavigationModel > getMapName() {
        HashMap <String, NavigationModel> mapKey = new HashMap<>();

        for(NavigationModel navigationModel : listNavigationModel) {
            mapKey.put(navigationModel.getTitle(), navigationModel);
        }

        return mapKey;
    }

    /**
     * Returns null when the id is not in the map; otherwise it refreshes that entry's counts and
     * the inbox news count.
     */
    public NavigationModel updateNavigation(Context context, int navigationId) {
        NavigationModel navigationModel = NavigationController.getInstance().getNavigationModel(navigationId);

        if(navigationModel == null)
            return null;

        // A playlist counts its entries by code, as reloadList does.
        boolean playlist = NavigationType.isPlaylist(navigationModel.getCode());
        int newsTotal = playlist ? DashboardDAO.getInstance(context).selectNewsByCode(navigationId) : DashboardDAO.getInstance(context).selectNews(navigationId);
        int countTotal = playlist ? DashboardDAO.getInstance(context).selectCountByCode(navigationId) : DashboardDAO.getInstance(context).selectCount(navigationId);

        navigationModel.setNewsTotal(newsTotal);
        navigationModel.setCountTotal(countTotal);

        int newsTotalAll = DashboardDAO.getInstance(context).selectNewsAll();

        // The inbox entry is looked up by using INBOX.code as a map id.
        NavigationModel navigationInboxModel = NavigationController.getInstance().getNavigationModel(NavigationType.INBOX.code);
        navigationInboxModel.setNewsTotal(newsTotalAll);

        return navigationModel;
    }

    /**
     * Returns true when any entry's news or count total changed; the inbox update at the end does
     * not affect the result. Exceptions are swallowed, and whatever flag value was reached so far
     * is returned.
     */
    public boolean updateNavigationAll(Context context) {

        boolean updateObject = false;

        int newsTotal;
        int countTotal;

        try {

            List<NavigationModel> listNavigation = NavigationController.getInstance().getList();

            for(NavigationModel navigationModel : listNavigation) {

                // A playlist counts its entries by code, as reloadList does.
                boolean playlist = NavigationType.isPlaylist(navigationModel.getCode());
                newsTotal = playlist ? DashboardDAO.getInstance(context).selectNewsByCode(navigationModel.getId()) : DashboardDAO.getInstance(context).selectNews(navigationModel.getId());
                countTotal = playlist ? DashboardDAO.getInstance(context).selectCountByCode(navigationModel.getId()) : DashboardDAO.getInstance(context).selectCount(navigationModel.getId());

                if(navigationModel.getNewsTotal() != newsTotal) {
                    navigationModel.setNewsTotal(newsTotal);
                    updateObject = true;
                }

                if(navigationModel.getCountTotal() != countTotal) {
                    navigationModel.setCountTotal(countTotal);
                    updateObject = true;
                }
            }

            int newsTotalAll = DashboardDAO.getInstance(context).selectNewsAll();

            NavigationModel navigationInboxModel = NavigationController.getInstance().getNavigationModel(NavigationType.INBOX.code);
            navigationInboxModel.setNewsTotal(newsTotalAll);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return updateObject;
    }


    /**
     * The adapter receives the live cached list, so reloadList and the remove methods change what
     * it shows.
     */
    public static NavigationAdapter createAdapter(Context context) {
        return new NavigationAdapter(context, getList());
    }

}
