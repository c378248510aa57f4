/*
 * Stores and reads rows of the Dashboard table through a singleton on top of GenericDAO. Writes go
 * one of two ways: model2db turns a DashboardModel into ContentValues, while parseBindInsert binds
 * the same fields to the positional SQL_INSERT statement for batch inserts. db2model maps a cursor
 * row back to a model. selectAllbyNavigation picks a query from the navigation's type and passes
 * rows through the private filter for the chosen DashboardFilter. The other methods count, delete
 * or bulk-update rows using WHERE clauses built from int arguments, and the DAO is obtained
 * through getInstance, which also opens it.
 */
package app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import api.controller.DownloadController;
import api.dao.GenericDAO;
import api.model.GenericModel;
import api.utils.FunctionsUtils;

import app.model.DashboardModel;
import app.model.NavigationModel;
import app.model.NavigationType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DashboardDAO extends GenericDAO {

    /**
     * Shared instance, created and opened lazily by getInstance.
     */
    public static DashboardDAO instance;
    /**
     * Row cap for the LAST and INBOX listings; the per-channel listings use a fixed 800 instead.
     */
    private static int MAX = 200;

    /**
     * Synchronized so that two threads calling at once cannot each build and open a separate DAO;
     * open() runs only on the call that creates the instance.
     */
    public static synchronized DashboardDAO getInstance(Context context) {
        if (instance == null) {
            instance = new DashboardDAO(context);
            instance.open();
        }
        return instance;
    }

    private DashboardDAO(Context context) {
        super(context, "Dashboard");
    }

    /**
     * Builds the column values used for ContentValues-based writes. Booleans are stored as 1 or 0
     * and dates go through getDateValue, matching what db2model reads back.
     */
    @Override
    protected ContentValues model2db(GenericModel item) {
        DashboardModel dashboard = (DashboardModel) item;
        ContentValues values = new ContentValues();
        values.put("idNavigation", super.getIntValue(dashboard.getIdNavigation()));
        values.put("statusPlay", super.getIntValue(dashboard.getStatusPlay()));
        values.put("title", super.getStringValue(dashboard.getTitle()));
        values.put("url", super.getStringValue(dashboard.getUrl()));
        values.put("image", super.getStringValue(dashboard.getImage()));

        values.put("dateUpdate", super.getDateValue(dashboard.getDateUpdate()));
        values.put("mediaStream", super.getStringValue(dashboard.getMediaStream()));
        values.put("mediaLocal", super.getStringValue(dashboard.getMediaLocal()));
        values.put("mediaSize", super.getIntValue(dashboard.getMediaSize()));
        values.put("code", super.getIntValue(dashboard.getCode()));

        values.put("mediaDuration", super.getStringValue(dashboard.getMediaDuration()));
        values.put("content", super.getStringValue(dashboard.getContent()));
        values.put("downloadActive", super.getIntValue(dashboard.getDownloadActive()));
        values.put("position", super.getIntValue(dashboard.getPosition()));
        values.put("datePlay", super.getDateValue(dashboard.getDatePlay()));
        values.put("tags", super.getStringValue(dashboard.getTags()));
        // Stored as 1 or 0 here; db2model turns any value above zero back into true.
        values.put("completed", super.getIntValue(dashboard.isCompleted() ? 1 : 0));
        values.put("checked", super.getIntValue(dashboard.isChecked() ? 1 : 0));
        values.put("favorite", super.getIntValue(dashboard.isFavorite() ? 1 : 0));

        return values;
    }

    /**
     * Nineteen positional placeholders; parseBindInsert must bind values in exactly this column
     * order, so adding or moving a column means changing both places together.
     */
    final String SQL_INSERT = "insert into Dashboard (" +
            "title, url, image, mediaStream, mediaLocal, mediaDuration, content, tags, datePlay, statusPlay, dateUpdate, mediaSize, code, downloadActive, position, completed, checked, favorite,idNavigation" +
            ") values (" +
            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?" +
            ");";

    /**
     * Binds one model to the compiled insert. The order is SQL_INSERT's column list, not
     * model2db's: for example datePlay is parameter 9 and idNavigation is the last, parameter 19.
     */
    @Override
    protected SQLiteStatement parseBindInsert(SQLiteStatement stmt, GenericModel item) {
        DashboardModel dashboard = (DashboardModel) item;
        // SQLite bind indexes start at 1, and i is advanced after each bind.
        int i = 1;
        stmt.bindString(i++, super.getStringValue(dashboard.getTitle()));
        stmt.bindString(i++, super.getStringValue(dashboard.getUrl()));
        stmt.bindString(i++, super.getStringValue(dashboard.getImage()));

        stmt.bindString(i++, super.getStringValue(dashboard.getMediaStream()));
        stmt.bindString(i++, super.getStringValue(dashboard.getMediaLocal()));
        stmt.bindString(i++, super.getStringValue(dashboard.getMediaDuration()));
        stmt.bindString(i++, super.getStringValue(dashboard.getContent()));
        stmt.bindString(i++, super.getStringValue(dashboard.getTags()));

        stmt.bindLong(i++, super.getDateValue(dashboard.getDatePlay()));
        stmt.bindLong(i++, super.getIntValue(dashboard.getStatusPlay()));

        stmt.bindLong(i++, super.getDateValue(dashboard.getDateUpdate()));
        stmt.bindLong(i++, super.getIntValue(dashboard.getMediaSize()));

        stmt.bindLong(i++, super.getIntValue(dashboard.getCode()));
        stmt.bindLong(i++, super.getIntValue(dashboard.getDownloadActive()));
        stmt.bindLong(i++, super.getIntValue(dashboard.getPosition()));

        stmt.bindLong(i++, super.getIntValue(dashboard.isCompleted() ? 1 : 0));
        stmt.bindLong(i++, super.getIntValue(dashboard.isChecked() ? 1 : 0));
        stmt.bindLong(i++, super.getIntValue(dashboard.isFavorite() ? 1 : 0));

        // idNavigation is bound last because it is the last column in SQL_INSERT.
        stmt.bindLong(i++, super.getIntValue(dashboard.getIdNavigation()));
        return stmt;
    }

    /**
     * Runs SQL_INSERT once per model through GenericDAO, with parseBindInsert filling in each row.
     */
    public void insertBatchInBind(List<GenericModel> items) {
        super.insertBatchInBind(SQL_INSERT, items);
    }

    /**
     * Maps the current cursor row to a model by column name, so the order of columns in the query
     * does not matter.
     */
    @Override
    protected DashboardModel db2model(Cursor cursor) {
        DashboardModel model = new DashboardModel();
        model.setId(super.getIntColumn("id", cursor));
        model.setIdNavigation(super.getIntColumn("idNavigation", cursor));
        model.setStatusPlay(super.getIntColumn("statusPlay", cursor));
        model.setCode(super.getIntColumn("code", cursor));

        model.setTitle(super.getStringColumn("title", cursor));
        model.setUrl(super.getStringColumn("url", cursor));
        model.setContent(super.getStringColumn("content", cursor));
        model.setImage(super.getStringColumn("image", cursor));

        model.setDateUpdate(super.getDateColumn("dateUpdate", cursor));
        model.setMediaStream(super.getStringColumn("mediaStream", cursor));
        model.setMediaLocal(super.getStringColumn("mediaLocal", cursor));
        model.setMediaSize(super.getIntColumn("mediaSize", cursor));
        model.setMediaDuration(super.getStringColumn("mediaDuration", cursor));

        // Flags were written as 1 or 0, so any positive value reads back as true.
        model.setCompleted(super.getIntColumn("completed", cursor) > 0);
        model.setChecked(super.getIntColumn("checked", cursor) > 0);
        model.setFavorite(super.getIntColumn("favorite", cursor) > 0);

        model.setDownloadActive(super.getIntColumn("downloadActive", cursor));
        model.setPosition(super.getIntColumn("position", cursor));
        model.setTags(super.getStringColumn("tags", cursor));
        model.setDatePlay(super.getDateColumn("datePlay", cursor));

        // Drop the local media path when the file no longer exists on disk
        if (model.getMediaLocal() != null && !model.getMediaLocal().isEmpty() && !new File(model.getMediaLocal()).exists()) {
            model.setMediaLocal(null);
        }

        return model;
    }

    /**
     * Rows whose url matches the YouTube host through a like match, ordered on dateUpdate.
     */
    public ArrayList<GenericModel> selectAllbyVideo() {
        ArrayList<GenericModel> arrayList = new ArrayList<>();
        arrayList.addAll(selectAllByColumnValueLikeOrderBy("url", "www.youtube.com", "dateUpdate", false));
        return arrayList;
    }


    /**
     * Selects which rows filter() keeps; null is also accepted and keeps every row.
     */
    public enum DashboardFilter {
        PODCAST, NEWS, VIDEOS, DOWNLOAD, ARCHIVED, UNARCHIVED, TIMELINE, ALL
    }

    /**
     * Chooses the source query from the navigation's NavigationType, then keeps only the rows that
     * pass filter() for the given filter. The dashboard argument is not read here. The result can
     * come from this table or, for DOWNLOADS, from DownloadController's list.
     */
    public ArrayList<GenericModel> selectAllbyNavigation(NavigationModel navigation, Context context, DashboardModel dashboard, DashboardFilter filter) {
        ArrayList<GenericModel> arrayList = new ArrayList<>();

        switch (NavigationType.getType(navigation.getCode())) {
            case HISTORY:
                // Rows never played have datePlay 0 and are left out; clearHistory resets datePlay
                // to 0, which empties this list.
                for (GenericModel item : selectAll("datePlay > 0 order by datePlay desc")) {
                    DashboardModel dashboardModel = (DashboardModel) item;
                    if (filter(filter, dashboardModel)) {
                        arrayList.add(item);
                    }
                }
                break;
            case DOWNLOADS:
                // Comes from the download controller's in-memory list rather than from this table,
                // and the filter is not applied.
                arrayList.addAll(DownloadController.getInstance().getList());
                break;

            case COMPLETED:
                // selectAllMediaLocal already drops rows without local media; no filter is applied
                // here.
                for (GenericModel item : selectAllMediaLocal()) {
                    arrayList.add(item);
                }
                break;

            case LAST:
                // Takes up to MAX rows and then skips completed ones, so the list can hold fewer
                // than MAX even when more uncompleted rows exist.
                for (GenericModel item : selectAllOrderByWithLimit("dateUpdate", false, MAX)) {
                    DashboardModel dashboardModel = (DashboardModel) item;
                    if (filter(filter, dashboardModel)) {
                        if (!dashboardModel.isCompleted()) {
                            arrayList.add(item);
                        }
                    }
                }
                break;

            case FAVORITES:
                // Matches idNavigation against the ids of the navigation entries that
                // NavigationDAO reports as favourites.
                arrayList.addAll(selectAllByColumnValueOrderBy("idNavigation", NavigationDAO.getInstance(context).selectAllFavorite(), "dateUpdate", false));
                break;

            case INBOX:
                // The code variable is assigned but never read in the TIMELINE or default
                // branches.
                int code = NavigationType.GROUP_NEWS.code;
                // A null filter takes the default branch, where filter() lets every row through.
                switch (filter == null ? DashboardFilter.ALL : filter) {
                    // TIMELINE hides checked rows, while the default branch below hides completed
                    // rows instead.
                    case TIMELINE:
                        code = NavigationType.GROUP_NEWS.code;
                        for (GenericModel item : selectAllOrderByWithLimit("dateUpdate", false, MAX)) {
                            DashboardModel dashboardModel = (DashboardModel) item;
                            if (filter(filter, dashboardModel)) {
                                if (!dashboardModel.isChecked()) {
                                    arrayList.add(item);
                                }
                            }
                        }
                        break;
                    default:
                        // Used for ALL, NEWS, DOWNLOAD, ARCHIVED and UNARCHIVED. It applies the
                        // filter to up to MAX recent rows and drops completed ones.
                        for (GenericModel item : selectAllOrderByWithLimit("dateUpdate", false, MAX)) {
                            DashboardModel dashboardModel = (DashboardModel) item;
                            if (filter(filter, dashboardModel)) {
                                if (!dashboardModel.isCompleted()) {
                                    arrayList.add(item);
                                }
                            }
                        }
                        break;
                    // These cases are listed after default but are still matched directly, since a
                    // Java switch picks its case by label, not by position.
                    case VIDEOS:
                    case PODCAST:
                        code = filter == DashboardFilter.VIDEOS ? NavigationType.GROUP_YOUTUBE.code : NavigationType.GROUP_PODCAST.code;
                        // Queries unchecked rows of the YouTube or podcast group code, capped at
                        // MAX. filter() then also checks the stream type: for VIDEOS the
                        // mediaStream must be a YouTube link.
                        for (GenericModel item : selectAllByColumnValueOrderBy("checked", 0, "code", code, "dateUpdate", false, MAX)) {
                            DashboardModel dash = (DashboardModel) item;
                            if (filter(filter, dash)) {
                                if (!dash.isChecked()) {
                                    arrayList.add(item);
                                }
                            }
                        }
                }
                break;
            case INBOX_YOUTUBE:
                // Two separate queries appended one after the other, so the list is ordered within
                // each code but not across both.
                arrayList.addAll(selectAllByColumnValueOrderBy("code", NavigationType.GROUP_YOUTUBE.code, "dateUpdate", false));
                arrayList.addAll(selectAllByColumnValueOrderBy("code", NavigationType.INBOX_YOUTUBE.code, "dateUpdate", false));
                break;

            case INBOX_RADIO:
                arrayList.addAll(selectAllByColumnValueOrderBy("code", NavigationType.GROUP_RADIO.code, "dateUpdate", false));
                arrayList.addAll(selectAllByColumnValueOrderBy("code", NavigationType.INBOX_RADIO.code, "dateUpdate", false));
                break;

            case GROUP_PODCAST:
            case GROUP_NEWS:
            case GROUP_YOUTUBE:
                // A sub-heading lists rows by its own code; otherwise rows are listed by this
                // navigation's id, up to 800.
                if (navigation.isSubHead()) {
                    int idCode = navigation.getCode();
                    ArrayList<GenericModel> list = selectAllByColumnValueOrderBy("code", idCode, "dateUpdate", false);
                    for (GenericModel item : list) {
                        DashboardModel dashboardModel = (DashboardModel) item;
                        // Unlike the other cases, a null filter here yields an empty list, because
                        // the null check stops filter() from being reached.
                        if (filter != null && filter(filter, dashboardModel)) {
                            arrayList.add(item);
                        }
                    }
                } else {
                    ArrayList<GenericModel> list = selectAllByColumnValueOrderBy("idNavigation", navigation.getId(), "dateUpdate", false, 800);
                    for (GenericModel item : list) {
                        DashboardModel dashboardModel = (DashboardModel) item;
                        if (filter != null && filter(filter, dashboardModel)) {
                            arrayList.add(item);
                        }
                    }
                }
                break;

            default:
                // Any other navigation type lists its own rows without filtering.
                ArrayList<GenericModel> list = selectAllByColumnValueOrderBy("idNavigation", navigation.getId(), "dateUpdate", false, 800);
                for (GenericModel item : list) {
                    arrayList.add(item);
                }

                break;
        }

        return arrayList;
    }

    /**
     * Decides whether one row is kept for a DashboardFilter. A null filter keeps everything.
     * TIMELINE and NEWS always keep the row, and ALL keeps any non-null row. The other values test
     * one property: for example ARCHIVED keeps checked rows and UNARCHIVED keeps the rest.
     */
    private boolean filter(DashboardFilter filter, DashboardModel dashboard) {

        if (filter == null) return true;

        switch (filter) {
            case ALL:
                if (dashboard != null) {
                    return true;
                } else {
                    return false;
                }

            case TIMELINE:
                return true; // sempre
            case NEWS:
                return true; // sempre
            case VIDEOS:
                // VIDEOS and PODCAST both look at mediaStream, through FunctionsUtils.isYoutube
                // and FunctionsUtils.isMedia respectively.
                if (FunctionsUtils.isYoutube(dashboard.getMediaStream())) {
                    return true;
                } else {
                    return false;
                }
            case PODCAST:
                if (FunctionsUtils.isMedia(dashboard.getMediaStream())) {
                    return true;
                } else {
                    return false;
                }
            case ARCHIVED:
                if (dashboard.isChecked()) {
                    return true;
                } else {
                    return false;
                }
            case UNARCHIVED:
                if (dashboard.isChecked()) {
                    return false;
                } else {
                    return true;
                }

            // Relies on the model's isMediaLocal; db2model has already cleared mediaLocal when the
            // file is missing.
            case DOWNLOAD:
                if (dashboard.isMediaLocal()) {
                    return true;
                } else {
                    return false;
                }
        }
        // Reached only if a filter value matches none of the cases above.
        return false;
    }

    /**
     * Counts every row of one channel, whether checked or not.
     */
    public int selectCount(int idNavigation) {
        String where = "idNavigation = " + idNavigation;
        return super.selectCount(where);
    }

    public int selectCountByCode(int code) {
        String where = "code = " + code;
        return super.selectCount(where);
    }

    /**
     * Counts unchecked rows outside the YouTube and radio groups.
     */
    public int selectNewsAll() {
        String where = "checked = 0 and code != " + NavigationType.GROUP_YOUTUBE.code + " and code != " + NavigationType.GROUP_RADIO.code;
        return super.selectCount(where);
    }

    /**
     * Same code exclusion as selectNewsAll, but checked rows are counted too.
     */
    public int selectCountPodcasts() {
        String where = "code != " + NavigationType.GROUP_YOUTUBE.code + " and code != " + NavigationType.GROUP_RADIO.code;
        return super.selectCount(where);
    }


    /**
     * Counts unchecked rows for one channel, for example idNavigation 5 gives the clause "checked
     * = 0 and idNavigation = 5".
     */
    public int selectNews(int idNavigation) {
        String sql = "checked = 0 and idNavigation = " + idNavigation;
        return super.selectCount(sql);
    }

    public int selectNewsByCode(int code) {
        String sql = "checked = 0 and code = " + code;
        return super.selectCount(sql);
    }

    /**
     * Rows with downloadActive set to 1.
     */
    public ArrayList<GenericModel> selectAllActiveDownloaded() {
        return selectAllByColumnValueOrderBy("downloadActive", 1, "dateUpdate", false);
    }

    /**
     * Narrows rows with a like match on "/" in mediaLocal, then keeps only those whose model
     * reports local media. Because db2model nulls paths to missing files, rows whose files were
     * deleted drop out here.
     */
    public ArrayList<GenericModel> selectAllMediaLocal() {
        ArrayList<GenericModel> arrayList = new ArrayList<>();
        ArrayList<GenericModel> searchList = selectAllByColumnValueLikeOrderBy("mediaLocal", "/", "dateUpdate", false);
        for (GenericModel item : searchList) {
            DashboardModel dashboard = (DashboardModel) item;
            if (dashboard.isMediaLocal()) {
                arrayList.add(dashboard);
            }
        }
        return arrayList;
    }

    /**
     * Removes all rows of one channel.
     */
    public void deleteByChannel(int idNavigation) {
        String where = "idNavigation = " + idNavigation;
        delete(where);
    }

    public void deleteByCode(int code) {
        String where = "code = " + code;
        delete(where);
    }

    /**
     * Sets statusPlay on every row of the channel, to CURRENT_00 when pause is true and to
     * CURRENT_100 otherwise.
     */
    public void markAllNew(int idNavigation, boolean pause) {
        ContentValues values = new ContentValues();
        values.put("statusPlay", (pause ? DashboardModel.StatusPosition.CURRENT_00 : DashboardModel.StatusPosition.CURRENT_100).getCode());
        String where = "idNavigation = " + idNavigation;
        super.update(values, where);
    }

    public void markCheck(int idNavigation, boolean check) {
        ContentValues values = new ContentValues();
        values.put("checked", check ? 1 : 0);
        String where = "idNavigation = " + idNavigation;
        super.update(values, where);
    }

    /**
     * Sets the checked flag on all rows.
     */
    public void markAllCheck(boolean check) {
        ContentValues values = new ContentValues();
        values.put("checked", check ? 1 : 0);
        // Matches every row whose idNavigation is zero or greater.
        String where = "idNavigation > -1";
        super.update(values, where);
    }

    public List<GenericModel> selectAllbyTitle(String title) {
        return selectAllByColumnValueLike("title", title, "dateUpdate", true);
    }

    /**
     * Zeroing datePlay removes the rows from the HISTORY listing, which only shows rows with
     * datePlay above 0.
     */
    public void clearHistory() {
        ContentValues values = new ContentValues();
        values.put("datePlay", 0);
        String where = "datePlay > 0";
        super.update(values, where);
    }

    /**
     * Moves rows of the given code to the DEFAULT code instead of deleting them.
     */
    public void cleanByCode(int code) {
        ContentValues values = new ContentValues();
        values.put("code", NavigationType.DEFAULT.code);
        String where = "code = " + code;
        super.update(values, where);
    }

    /**
     * Up to max rows of the channel, with desc set to true on dateUpdate.
     */
    public ArrayList<GenericModel> selectLast(int idNavigation,int max) {

        String where = "idNavigation";
        String value = idNavigation+"";
        String orderBy = "dateUpdate";
        boolean desc = true;

        return selectAllByColumnValueWithLimit(where, value, orderBy, desc, max);
    }

    /**
     * Same query as the overload, limited to 1 row; it returns the first result, or null when the
     * channel has no rows.
     */
    public DashboardModel selectLast(int idNavigation) {
        String where = "idNavigation";
        String[] value = new String[]{"" + idNavigation};
        String orderBy = "dateUpdate";
        boolean desc = true;

        ArrayList<GenericModel> items = selectAllByColumnValueWithLimit(where, value[0], orderBy, desc, 1);
        // The loop body returns on the first element, so at most one item is read.
        for (GenericModel item : items) {
            return (DashboardModel) item;
        }
        return null;
    }
}
