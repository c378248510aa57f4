/*
 * Keeps one shared, process-wide list of dashboard items for the selected navigation entry and
 * tracks which item the player has selected. initList resets the lists and keeps or restores the
 * selection. loadList, reloadList and search rebuild listDashboardModel and its id index from
 * DashboardDAO, then re-sync the selection and post UPDATE_PLAYER on the bus. createAdapter binds
 * an adapter to that list, and getBackOrNext walks it to move the selection. initList must run
 * first, because getLastPlay and updateDashboardModelSelected use the context stored there.
 */
package app.view;

import android.content.Context;
import android.util.Log;

import api.messages.MessageEvent;
import api.model.GenericModel;
import api.utils.FunctionsUtils;

import app.adapter.DashboardDownloadAdapterRecycler;
import app.adapter.DashboardInboxAdapterRecycler;
import app.adapter.GenericModelBaseAdapterRecycler;
import app.dao.DashboardDAO;
import app.dao.NavigationDAO;
import app.dao.PropertiesDAO;
import app.model.DashboardModel;
import app.model.NavigationModel;
import app.model.NavigationType;
import app.model.PropertiesModel;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Controller da lista dos Dashboard ou seja itens em forma de menu.
 */
public class DashboardController {
    private static DashboardController instance;
    private NavigationModel navigationModelSelected;
    private DashboardModel dashboardModelSelected;
    private GenericModelBaseAdapterRecycler adapter;
    /**
     * Display order of the current items; the adapters get this same list object.
     */
    private List<DashboardModel> listDashboardModel = new LinkedList<>();
    /**
     * Same items as listDashboardModel, keyed by id, so the selection can be swapped for the
     * freshly loaded copy.
     */
    private HashMap<Integer, DashboardModel> hashListDashboardModel = new LinkedHashMap<>();
    /**
     * Expand state per id. A missing key means "never set", which isExpandUnknown tells apart from
     * false.
     */
    private HashMap<Integer, Boolean> hashListExpand = new LinkedHashMap<>();
    private Context context;
    private boolean isMediaLocal;
    private boolean isGrid;
    /**
     * -1 until setCurrentDownloaded is called.
     */
    private int currentDownloaded = -1;
    /**
     * When non-null, non-local list loads search by title instead of by navigation.
     */
    private String search;
    private DashboardDAO.DashboardFilter dashboardFilter = DashboardDAO.DashboardFilter.TIMELINE;

    private DashboardController() {
    }

    public List<DashboardModel> getList() {
        return listDashboardModel;
    }

    public static DashboardController getInstance() {
        if (instance == null) {
            instance = new DashboardController();
        }
        return instance;
    }


    /**
     * Ids that were never set read as collapsed.
     */
    public boolean isExpand(int id) {
        Boolean val = hashListExpand.get(id);

        if (val == null) {
            return false;
        }

        return val;
    }


    public boolean isExpandUnknown(int id) {
        Boolean val = hashListExpand.get(id);

        if (val == null) {
            return true;
        }
        return false;
    }


    public void clearExpand() {
        hashListExpand.clear();
    }

    /**
     * Toggles the flag; an id never set becomes true, so the first tap expands it.
     */
    public void changeExpand(int id) {
        Boolean val = hashListExpand.get(id);

        if (val == null) {
            hashListExpand.put(id, true);

        } else if (val == false) {
            hashListExpand.put(id, true);

        } else {
            hashListExpand.put(id, false);

        }
    }


    public void setFilter(DashboardDAO.DashboardFilter dashboardFilter) {
        this.dashboardFilter = dashboardFilter;
    }


    /**
     * Keeps the existing selection across navigation changes and only falls back to the last
     * played item when nothing is selected yet.
     */
    public void initList(Context context, int navigationModelId) {
        this.context = context;
        this.navigationModelSelected = NavigationDAO.getInstance(context).select(navigationModelId);
        this.dashboardModelSelected = dashboardModelSelected == null ? getLastPlay() : dashboardModelSelected;
        listDashboardModel.clear();
        hashListDashboardModel.clear();
    }

    /**
     * Goes from the stored last-play property to its integer id to the DAO row. Any missing step
     * returns null.
     */
    public DashboardModel getLastPlay() {

        PropertiesModel propertiesModel = PropertiesDAO.getInstance(context).selectLastPlay();
        if (propertiesModel == null) {
            return null;
        }

        Integer id = propertiesModel.getInteger();
        if (id == null) {
            return null;
        }

        DashboardModel dashboardModel = (DashboardModel) DashboardDAO.getInstance(context).select(id);

        if (dashboardModel == null) {
            return null;
        }

        return dashboardModel;
    }


    public void loadList(Context context, int navigationModelSelectedId, boolean isMedialocal) {
        this.updateListDashboard(navigationModelSelectedId, null, context, isMedialocal);
        this.updateDashboardModelSelected();

    }

    /**
     * Needs an earlier initList or loadList, because it reads navigationModelSelected.getId() and
     * reuses the last local-media flag.
     */
    public void reloadList(Context context) {
        this.updateListDashboard(navigationModelSelected.getId(), null, context, this.isMediaLocal);
        this.updateDashboardModelSelected();
    }

    /**
     * With no selection but a stored last play, the first loaded item becomes selected. An
     * existing selection is then replaced by the same-id object from the new list, which carries
     * the subtitle and short title set during the load. The bus event follows so the player
     * redraws.
     */
    private void updateDashboardModelSelected() {
        if (dashboardModelSelected == null &&
                getLastPlay() != null &&
                listDashboardModel.size() > 0) {

            this.dashboardModelSelected = listDashboardModel.get(0);
        }

        if (this.dashboardModelSelected != null &&
                this.hashListDashboardModel.containsKey(this.dashboardModelSelected.getId())
                ) {
            this.dashboardModelSelected = this.hashListDashboardModel.get(this.dashboardModelSelected.getId());
        }

        FunctionsUtils.notifyBus(MessageEvent.EventType.UPDATE_PLAYER);
    }

    /**
     * Rebuilds both collections from scratch. With a search text and non-local mode, the title
     * query runs and navigationModelSelected is left as it is. Otherwise the navigation row is
     * reloaded and the DAO gets the current selection and filter.
     */
    private void updateListDashboard(int navigationModelId, String search, Context context, boolean isMedialocal) {
        this.isMediaLocal = isMedialocal;
        this.listDashboardModel.clear();
        this.hashListDashboardModel.clear();
        List<GenericModel> list;
        if (this.search != null && isMedialocal == false) {
            list = DashboardDAO.getInstance(context).selectAllbyTitle(this.search);
        } else {
            this.navigationModelSelected = NavigationDAO.getInstance(context).select(navigationModelId);
            list = DashboardDAO.getInstance(context).selectAllbyNavigation(this.navigationModelSelected, context, this.dashboardModelSelected, this.dashboardFilter);
        }


        String subtitle;
        String title;
        DashboardModel dashboardModel;
        NavigationModel navigationModel;
        for (GenericModel model : list) {
            dashboardModel = (DashboardModel) model;
            int idNavigation = dashboardModel.getIdNavigation();
            // A generic "Podcast" subtitle is replaced by the item's own navigation title when
            // that row exists.
            subtitle = NavigationController.getNavigationModelTitle(idNavigation);
            if (subtitle.equals("Podcast")) {
                navigationModel = NavigationDAO.getInstance(context).select(idNavigation);
                subtitle = navigationModel == null ? subtitle : navigationModel.getTitle();
            }

            // The subtitle is quoted into a case-insensitive regex, so it is stripped as plain
            // text. For example, "Show: Ep 1" with subtitle "Show" becomes "Ep 1" after the ":"
            // swap and the trim.
            title = dashboardModel.getTitle()
                    .replaceAll("(?i)" + Pattern.quote(subtitle), "")
                    .replace("///", "-")
                    .replace("#", "")
                    .replace(":", " -")
                    .replace("MRG", "");
            // The subtitle stays unquoted here; only titleShort has the subtitle and symbols
            // stripped.
            dashboardModel.setSubtitle(subtitle);
            dashboardModel.setTitleShort(title.trim());

            // In local mode only items stored on the device are kept; the rest are dropped from
            // both collections.
            if (isMedialocal) {
                if (dashboardModel.isMediaLocal()) {
                    this.listDashboardModel.add(dashboardModel);
                    this.hashListDashboardModel.put(dashboardModel.getId(), dashboardModel);
                }
            } else {
                this.listDashboardModel.add(dashboardModel);
                this.hashListDashboardModel.put(dashboardModel.getId(), dashboardModel);
            }

        }


    }


    public NavigationModel getNavigationModelSelected() {
        return navigationModelSelected;
    }

    public DashboardModel getDashboardModelSelected() {
        return dashboardModelSelected;
    }

    public GenericModelBaseAdapterRecycler getAdapter() {
        return adapter;
    }

    /**
     * The download adapter is chosen when the selected navigation id belongs to the download
     * group; isDownloadGroup later reads this choice from the adapter's class. Requires
     * navigationModelSelected to be set.
     */
    public GenericModelBaseAdapterRecycler createAdapter(Context context) {

        if (NavigationType.isGroupDownload(navigationModelSelected.getId())) {
            this.adapter = new DashboardDownloadAdapterRecycler(context, this.listDashboardModel, this.navigationModelSelected);
        } else
            this.adapter = new DashboardInboxAdapterRecycler(context, this.listDashboardModel, this.navigationModelSelected);

        return adapter;
    }


    /**
     * With no selection, getId() throws, the catch prints it, and the still-null selection is
     * returned.
     */
    public DashboardModel getLoadNext() {
        try {
            dashboardModelSelected = getBackOrNext(false, dashboardModelSelected.getId());
            return dashboardModelSelected;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return dashboardModelSelected;


    }

    public DashboardModel getLoadBack() {
        try {
            dashboardModelSelected = getBackOrNext(true, dashboardModelSelected.getId());
            return dashboardModelSelected;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return dashboardModelSelected;


    }

    /**
     * Linear scan for idDashboard, then one step back or forward. An id that is missing, or a step
     * past either end, returns the first item: with 3 items, next from index 2 gives position 3,
     * out of range, so index 0 comes back. An empty list makes get(0) throw, and the current
     * selection is returned instead.
     */
    public DashboardModel getBackOrNext(boolean back, int idDashboard) {

        try {
            Log.d(">>> getBackOrNext: " + this, "");

            int position = 0;
            DashboardModel dashboardModel;
            for (int i = 0; i < listDashboardModel.size(); i++) {

                dashboardModel = listDashboardModel.get(i);

                if (dashboardModel.getId() == idDashboard) {

                    Log.d(">>> Now: " + i, dashboardModel.getTitle());

                    position = back ? i - 1 : i + 1;

                    if (position >= 0 && position < listDashboardModel.size()) {
                        Log.d(">>> BackOrNext: " + position, listDashboardModel.get(position).getTitle());
                        return listDashboardModel.get(position);
                    }
                }
            }

            return listDashboardModel.get(0);
        } catch (Exception ex) {
            ex.printStackTrace();
            return dashboardModelSelected;
        }


    }

    /**
     * Logs every title and marks the selected one with its neighbours; needs a non-null selection.
     */
    public void printList() {
        for (int i = 0; i < listDashboardModel.size(); i++) {

            DashboardModel dashboardModel = listDashboardModel.get(i);

            if (dashboardModel.getId() == dashboardModelSelected.getId()) {

                int position = i - 1;

                if (position >= 0 && position < listDashboardModel.size()) {
                    Log.d(">>> Back: " + position, listDashboardModel.get(position).getTitle());
                }

                Log.d(">>> " + i, dashboardModel.getTitle() + " <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<< ");

                position = i + 1;

                if (position >= 0 && position < listDashboardModel.size()) {
                    Log.d(">>> Next: " + position, listDashboardModel.get(position).getTitle());
                }

            } else {
                Log.d(">>> " + i, dashboardModel.getTitle());
            }

        }
    }


    /**
     * Uses the loaded list first. Otherwise it reads the row from the DAO and sets the subtitle
     * straight from its navigation title, without the "Podcast" rule or the short title, and does
     * not add it to the index.
     */
    public DashboardModel getDashboardModel(int dashboardModelId) {

        DashboardModel dashboardModel = hashListDashboardModel.get(dashboardModelId);
        if (dashboardModel == null) {
            dashboardModel = (DashboardModel) DashboardDAO.getInstance(context).select(dashboardModelId);
            dashboardModel.setSubtitle(NavigationDAO.getInstance(context).select(dashboardModel.getIdNavigation()).getTitle());


        }

        return dashboardModel;
    }

    public String getTitle() {
        // With no navigation selected, a fixed fallback title is shown.
        return this.navigationModelSelected != null ? this.navigationModelSelected.getTitle() : "Podstore";
    }


    public void setDashboardModelSelected(int dashboardModelId) {
        this.dashboardModelSelected = getDashboardModel(dashboardModelId);
    }

    public boolean hasDashboardSelected() {
        return this.dashboardModelSelected != null;
    }

    /**
     * Only clears the text; the list keeps its search results until the next load.
     */
    public void clearSearch() {
        this.search = null;
    }

    /**
     * Forces non-local mode so the title query runs, and uses navigation id 0 when none is
     * selected.
     */
    public void search(String search) {
        this.search = search;
        this.updateListDashboard(this.navigationModelSelected == null ? 0 : this.navigationModelSelected.getId(), this.search, this.context, false);
        this.updateDashboardModelSelected();
    }

    public void setGrid(boolean grid) {
        this.isGrid = grid;
    }

    public boolean isGrid() {
        return isGrid;
    }

    public int getCount() {
        return this.listDashboardModel.size();
    }

    /**
     * Counts items whose checked flag is false, over an array copy of the list.
     */
    public int getCountNews() {
        DashboardModel[] dashboardModels = this.listDashboardModel.toArray(new DashboardModel[0]);
        int counter = 0;
        for (DashboardModel dashboardModel : dashboardModels) {
            if (dashboardModel.isChecked() == false) {
                counter++;
            }
        }

        return counter;
    }

    public boolean isDownloadGroup() {
        return this.adapter instanceof DashboardDownloadAdapterRecycler;
    }

    public void setCurrentDownloaded(int currentDownloaded) {
        this.currentDownloaded = currentDownloaded;
    }

    public int getCurrentDownloaded() {
        return currentDownloaded;
    }

    public int size() {
        return this.listDashboardModel.size();
    }


    /**
     * Returns an empty string, not null, when nothing is selected.
     */
    public String getDashboardModelSelectedTitle() {
        return this.dashboardModelSelected == null ? "" : this.dashboardModelSelected.getTitle();
    }

    public DashboardModel getDashboardModelNext(int id) {
        return getBackOrNext(false, id);
    }

    public DashboardModel getDashboardModelBack(int id) {
        return getBackOrNext(true, id);
    }

    /**
     * Sets the flag directly instead of toggling, and overwrites any earlier value.
     */
    public void changeExpand(int idx, boolean isExpand) {
        hashListExpand.put(idx, isExpand);
    }
}
