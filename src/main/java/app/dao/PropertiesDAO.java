/*
 * Stores named settings as name/value string rows in the Properties table through GenericDAO, with
 * one shared instance opened by getInstance. Most getters go through search, which returns the row
 * for a name or, on the first read, inserts that name with a default value and reads the row back.
 * The search helpers differ only in the default they supply, such as true, false or 0. Later reads
 * return whatever value is stored, so a default applies only until a row exists for that name.
 */
package app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import api.dao.GenericDAO;
import api.model.GenericModel;

import app.model.PropertiesModel;

public class PropertiesDAO extends GenericDAO {

    public static PropertiesDAO instance;

    /**
     * Synchronized so that concurrent first calls create and open only one instance.
     */
    public static synchronized PropertiesDAO getInstance(Context context) {
        if (instance == null) {
            instance = new PropertiesDAO(context);
            instance.open();
        }
        return instance;
    }

    private PropertiesDAO(Context context) {
        super(context, "Properties");
    }

    /**
     * Only name and value are written; the id is read back through db2model.
     */
    @Override
    protected ContentValues model2db(GenericModel generic) {

        PropertiesModel properties = (PropertiesModel) generic;

        ContentValues contentValues = new ContentValues();

        contentValues.put("name", super.getStringValue(properties.getName()));
        contentValues.put("value", super.getStringValue(properties.getValue()));

        return contentValues;
    }

    @Override
    protected SQLiteStatement parseBindInsert(SQLiteStatement statement, GenericModel generic) {
        return null;
    }

    @Override
    protected PropertiesModel db2model(Cursor cursor) {
        PropertiesModel properties = new PropertiesModel();

        properties.setId(super.getIntColumn("id", cursor));
        properties.setName(super.getStringColumn("name", cursor));
        properties.setValue(super.getStringColumn("value", cursor));

        return properties;
    }

    public PropertiesModel selectActive() {
        // Unlike the getters built on search, this one does not create a row when no name matches.
        return (PropertiesModel) select("name", "\"active\"");
    }

    public PropertiesModel selectActiveInbox() {
        return search("name", "\"activeInbox3\"");
    }

    private PropertiesModel searchFalse(String name) {
        return search(name, "false");
    }

    private PropertiesModel searchTrue(String name) {
        return search(name, "true");
    }

    private PropertiesModel searchMsg(String name) {
        return search(name, "");
    }

    private PropertiesModel searchInt(String name) {
        return search(name, "0");
    }

    /**
     * Used where the default is none of the fixed helper values; defaults are passed as strings,
     * for example "30" for timeJump.
     */
    private PropertiesModel searchDefault(String name, String value) {
        return search(name, value);
    }

    /**
     * Get-or-create: if no row has this name, a row is inserted with the given default and then
     * read back so the caller gets the stored id. The check and the insert are not atomic, so only
     * the synchronized callers are protected from inserting twice.
     */
    private PropertiesModel search(String name, String value) {

        PropertiesModel propertiesModel = (PropertiesModel) super.selectByColumnValue("name", name);
        if (propertiesModel == null) {
            propertiesModel = new PropertiesModel();
            propertiesModel.setProperty(name, value);
            super.insert(propertiesModel);
            return (PropertiesModel) super.selectByColumnValue("name", name);
        }

        return propertiesModel;

    }

    public PropertiesModel selectLastPlay() {
        return searchMsg("lastPlay");
    }

    public PropertiesModel selectFolderImage() {
        return searchMsg("folderImage");
    }

    public PropertiesModel selectFolderPodcasts() {
        return searchMsg("folderPodcasts");
    }

    public PropertiesModel selectFavoriteDownloads() {
        return searchMsg("favoriteDownloads");
    }

    /*
        Preferences
     */

    public PropertiesModel selectWifiDownloads() {
        // Download over wifi, wifi-only playback and update on start read as true until a
        // different value is stored.
        return searchTrue("downloadWifi");
    }

    public PropertiesModel selectPlayOnlyWifi() {
        return searchTrue("playOnlyWifi");
    }

    public PropertiesModel selectStartUpdateFeed() {
        return searchTrue("startUpdateFeed");
    }

    public PropertiesModel selectContinueType() {
        return searchDefault("continueType", "-1");
    }

    public PropertiesModel selectSizeRadio() {
        return searchDefault("sizeRadio", "25");
    }

    /*
        End Preferences
     */

    public PropertiesModel selectOldVersion() {
        return searchMsg("version");
    }

    public PropertiesModel selectTimeJump() {
        return searchDefault("timeJump", "30");
    }

    /**
     * Synchronized on the singleton, so two threads reading memoryPlaylist for the first time
     * cannot both insert it.
     */
    public synchronized PropertiesModel selectMemoryPlaylist() {
        return searchFalse("memoryPlaylist");
    }

    public synchronized PropertiesModel selectMemoryPlayer() {
        return searchFalse("memoryPlayer");
    }

    public PropertiesModel selectLastAds() {
        return searchDefault("lastAds", "0");
    }

    /**
     * Premium reads as false until a different value is stored.
     */
    public PropertiesModel selectPremium() {
        return searchFalse("isPremium");
    }

    public PropertiesModel selectCountryCode() {
        return searchDefault("countryCode", "N/D");
    }

    public PropertiesModel selectCountryName() {
        return searchDefault("countryName", "N/D");
    }
}
