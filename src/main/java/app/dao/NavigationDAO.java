/*
 * Reads and writes navigation rows in the Navigation table through the GenericDAO base, and merges
 * them with fixed menu entries held in memory. The constructor fills four ordered maps keyed by
 * NavigationType code. The podcast map holds inbox, history, downloads, completed and a podcast
 * header, and each of the other three maps holds one group header. The list builders put a group's
 * fixed entries ahead of the stored rows whose type column matches that group. select(int)
 * resolves an id against the maps before it reads the table, and getInstance hands out one shared,
 * opened instance.
 */
package app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import api.dao.GenericDAO;
import api.model.GenericModel;

import app.model.NavigationModel;
import app.model.NavigationType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import leus.dev.app.activity.R;

public class NavigationDAO extends GenericDAO {

    /**
     * Shared instance, created and opened on the first getInstance call and reused after that.
     */
    public static NavigationDAO instance;

    /**
     * LinkedHashMap keeps insertion order, so values() lists these entries in the order the
     * constructor puts them, with the podcast header last.
     */
    public LinkedHashMap<Integer, NavigationModel> NAVIGATION_CUSTOM_PODCAST = new LinkedHashMap<>();
    public LinkedHashMap<Integer, NavigationModel> NAVIGATION_CUSTOM_YOUTUBE = new LinkedHashMap<>();
    public LinkedHashMap<Integer, NavigationModel> NAVIGATION_CUSTOM_NEWS = new LinkedHashMap<>();
    public LinkedHashMap<Integer, NavigationModel> NAVIGATION_CUSTOM_RADIO = new LinkedHashMap<>();

    /**
     * Synchronized so that concurrent first calls build and open only one instance; the Context of
     * that first call is the one whose strings fill the fixed entries, and contexts passed later
     * are ignored.
     */
    public static synchronized NavigationDAO getInstance(Context context) {
        if (instance == null) {
            instance = new NavigationDAO(context);
            instance.open();
        }
        return instance;
    }

    private NavigationDAO(Context context) {

        super(context, "Navigation");

        // Labels are resolved once here from string resources, so they keep the language in force
        // when the singleton was first built.
        NAVIGATION_CUSTOM_PODCAST.put(NavigationType.INBOX.code, new NavigationModel(context.getString(R.string.navigation_inbox), R.drawable.ic_mail_white_36dp, false, true, NavigationType.INBOX));
        NAVIGATION_CUSTOM_PODCAST.put(NavigationType.HISTORY.code, new NavigationModel(context.getString(R.string.navigation_channel_history), R.drawable.ic_restore_white_36dp, false, true, NavigationType.HISTORY));
        NAVIGATION_CUSTOM_PODCAST.put(NavigationType.DOWNLOADS.code, new NavigationModel(context.getString(R.string.navigation_download_current), R.drawable.ic_swap_vert_white_36dp, false, true, NavigationType.DOWNLOADS));
        NAVIGATION_CUSTOM_PODCAST.put(NavigationType.COMPLETED.code, new NavigationModel(context.getString(R.string.navigation_download_completed), R.drawable.ic_inbox_white_36dp, false, true, NavigationType.COMPLETED));
        // Group headers use icon 0 and a two-space prefix on the title; the news header below uses
        // fixed English text instead of a resource.
        NAVIGATION_CUSTOM_PODCAST.put(NavigationType.GROUP_PODCAST.code, new NavigationModel("  "+context.getString(R.string.navigation_channel_podcast), 0, true, false, NavigationType.GROUP_PODCAST));
        NAVIGATION_CUSTOM_RADIO.put(NavigationType.GROUP_RADIO.code, new NavigationModel("  "+context.getString(R.string.navigation_channel_radio), 0, true, false, NavigationType.GROUP_RADIO));
        NAVIGATION_CUSTOM_YOUTUBE.put(NavigationType.GROUP_YOUTUBE.code, new NavigationModel("  "+context.getString(R.string.navigation_channel_youtube), 0, true, false, NavigationType.GROUP_YOUTUBE));
        NAVIGATION_CUSTOM_NEWS.put(NavigationType.GROUP_NEWS.code, new NavigationModel("  Feed Channel", 0, true, false, NavigationType.GROUP_NEWS));

    }

    /**
     * Maps each model field to its column through the base-class converters; id is not among the
     * values written, while db2model does read it back.
     */
    @Override
    protected ContentValues model2db(GenericModel generic) {

        NavigationModel navigation = (NavigationModel) generic;

        ContentValues contentValues = new ContentValues();

        contentValues.put("title", super.getStringValue(navigation.getTitle()));
        contentValues.put("url", super.getStringValue(navigation.getUrl()));
        contentValues.put("web", super.getStringValue(navigation.getWeb()));
        contentValues.put("icon", super.getIntValue(navigation.getIcon()));
        contentValues.put("code", super.getIntValue(navigation.getCode()));
        contentValues.put("image", super.getStringValue(navigation.getImage()));
        contentValues.put("position", super.getIntValue(navigation.getPosition()));
        contentValues.put("countTotal", super.getIntValue(navigation.getCountTotal()));
        contentValues.put("dateUpdate", super.getDateValue(navigation.getDateUpdate()));
        contentValues.put("subHead", super.getBooleanValue(navigation.isSubHead()));
        contentValues.put("favorite", super.getBooleanValue(navigation.isFavorite()));
        contentValues.put("type", super.getStringValue(navigation.getType()));

        return contentValues;
    }

    @Override
    protected SQLiteStatement parseBindInsert(SQLiteStatement statement, GenericModel generic) {
        return null;
    }

    @Override
    protected NavigationModel db2model(Cursor cursor) {

        NavigationModel navigation = new NavigationModel();

        navigation.setId(super.getIntColumn("id", cursor));
        navigation.setTitle(super.getStringColumn("title", cursor));
        navigation.setUrl(super.getStringColumn("url", cursor));
        navigation.setWeb(super.getStringColumn("web", cursor));
        navigation.setIcon(super.getIntColumn("icon", cursor));
        navigation.setCode(super.getIntColumn("code", cursor));
        navigation.setImage(super.getStringColumn("image", cursor));
        navigation.setPosition(super.getIntColumn("position", cursor));
        navigation.setCountTotal(super.getIntColumn("countTotal", cursor));
        navigation.setDateUpdate(super.getDateColumn("dateUpdate", cursor));
        navigation.setSubHead(super.getBooleanColumn("subHead", cursor));
        navigation.setFavorite(super.getBooleanColumn("favorite", cursor));
        navigation.setType(super.getStringColumn("type", cursor));

        return navigation;

    }

    /**
     * The no-argument form returns the same list as selectAll(false).
     */
    @Override
    public ArrayList<GenericModel> selectAll() {
        return this.selectAll(false);
    }

    /**
     * Groups come in the order podcast, radio, news, video, and a group's fixed entries are added
     * only when at least one stored row has that type. For example, with two podcast rows and no
     * others, the list is the five fixed podcast entries followed by those two rows. Each type
     * query runs twice, once for the size check and once for the rows.
     */
    public ArrayList<GenericModel> selectAll(boolean navBar) {

        ArrayList<GenericModel> navigationList = new ArrayList<>();

        if (selectAllPodcastByType().size() > 0) {
            navigationList.addAll(NAVIGATION_CUSTOM_PODCAST.values());
            for (GenericModel generic : selectAllPodcastByType()) navigationList.add(generic);
        }

        if (selectAllRadioByType().size() > 0) {
            navigationList.addAll(NAVIGATION_CUSTOM_RADIO.values());
            for (GenericModel generic : selectAllRadioByType()) navigationList.add(generic);
        }

        if (selectAllNewsByType().size() > 0) {
            navigationList.addAll(NAVIGATION_CUSTOM_NEWS.values());
            for (GenericModel generic : selectAllNewsByType()) navigationList.add(generic);
        }

        if (selectAllVideoByType().size() > 0) {
            navigationList.addAll(NAVIGATION_CUSTOM_YOUTUBE.values());
            for (GenericModel generic : selectAllVideoByType()) navigationList.add(generic);
        }

        return navigationList;

    }

    /**
     * Unlike selectAll, this list always holds the five fixed podcast entries, even when no
     * podcast rows are stored.
     */
    public ArrayList<GenericModel> selectAllPodcasts() {

        ArrayList<GenericModel> navigationList = new ArrayList<>();

        navigationList.addAll(NAVIGATION_CUSTOM_PODCAST.values());
        for (GenericModel generic : selectAllPodcastByType()) navigationList.add(generic);

        return navigationList;

    }

    /**
     * Always starts with the news header, even when no news rows exist.
     */
    public ArrayList<GenericModel> selectAllNews() {

        ArrayList<GenericModel> navigationList = new ArrayList<>();

        navigationList.addAll(NAVIGATION_CUSTOM_NEWS.values());
        for (GenericModel generic : selectAllNewsByType()) navigationList.add(generic);

        return navigationList;

    }

    /**
     * Always starts with the YouTube header, then the rows whose type is video.
     */
    public ArrayList<GenericModel> selectAllVideo() {

        ArrayList<GenericModel> navigationList = new ArrayList<>();

        navigationList.addAll(NAVIGATION_CUSTOM_YOUTUBE.values());
        for (GenericModel generic : selectAllVideoByType()) navigationList.add(generic);

        return navigationList;

    }

    /**
     * method to select all navigation items with code
     *
     * @param code = navigation code
     * @return = a list with the stored navigation models having this code
     */

    public ArrayList<GenericModel> selectAll(int code) {
        // The int code is written straight into the where clause and needs no quoting.
        return super.selectAll(" code = " + code);
    }

    /**
     * method to select one navigation items with code
     *
     * @param code = navigation code
     * @return NavigationModel, or null if none is stored
     */

    public NavigationModel selectByCode(int code) {

        ArrayList<GenericModel> genericList = super.selectAll(" code = " + code);

        // When several rows share the code, the first row of the base query's result is returned.
        if (genericList != null && !genericList.isEmpty()) return (NavigationModel) genericList.get(0);
        else return null;

    }

    /**
     * LIKE without wildcards matches the whole value, and SQLite's LIKE ignores ASCII case, so a
     * type of Video also matches.
     */
    public ArrayList<GenericModel> selectAllVideoByType() {
        return super.selectAll(" type like 'video'");
    }

    public ArrayList<GenericModel> selectAllPodcastByType() {
        return super.selectAll(" type like 'podcast'");
    }

    public ArrayList<GenericModel> selectAllNewsByType() {
        return super.selectAll(" type like 'news'");
    }

    public ArrayList<GenericModel> selectAllRadioByType() {
        return super.selectAll(" type like 'radio'");
    }

    /**
     * Built only from stored rows and keyed by row id, so the fixed map entries never appear in
     * it.
     */
    public HashMap<Integer, String> selectAllbyHashMap() {

        HashMap<Integer, String> titles = new HashMap<>();

        for (GenericModel genericModel : super.selectAll()) {
            NavigationModel navigationModel = (NavigationModel) genericModel;
            titles.put(navigationModel.getId(), navigationModel.getTitle());
        }

        return titles;

    }

    /**
     * The id is looked up first as a fixed-entry code in the podcast, YouTube, news and radio
     * maps, and only then as a database row id. A stored row whose id equals one of those codes is
     * therefore hidden.
     */
    public NavigationModel select(int id) {

        NavigationModel navigation = NAVIGATION_CUSTOM_PODCAST.get(id);
        if (navigation == null) {
            navigation = NAVIGATION_CUSTOM_YOUTUBE.get(id);
            if (navigation == null) {
                navigation = NAVIGATION_CUSTOM_NEWS.get(id);
                if (navigation == null) {
                    // Any id that is in none of the four maps falls through to the base select by
                    // row id.
                    navigation = NAVIGATION_CUSTOM_RADIO.containsKey(id) ? NAVIGATION_CUSTOM_RADIO.get(id) : (NavigationModel) super.select(id);
                }
            }
        }

        return navigation;

    }

    public ArrayList<GenericModel> selectAllFavorite() {
        // Returns the rows whose favorite column holds 1.
        return super.selectAllByColumnValue("favorite", 1);
    }

    public NavigationModel selectByUrl(String url) {
        // The base select takes the value as ready SQL text, so the url is escaped and quoted
        // here; with a null url, Java string concatenation puts the text null between the quotes.
        return (NavigationModel) super.select("url", "'"+escape(url)+"'");
    }

    public NavigationModel selectByTitle(String title) {
        return (NavigationModel) super.select("title", "'"+escape(title)+"'");
    }

    // doubles single quotes so the value stays a single SQL string literal
    private static String escape(String value) {
        // For example, it's becomes it''s.
        return value == null ? null : value.replace("'", "''");
    }
}
