/*
 * Creates the app's SQLite file on first open: three tables, then one seeded settings row.
 * SQLiteOpenHelper calls onCreate only when the file does not exist yet, so the schema and the
 * seed row are written once per install.
 */
package api.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite file: episodes (Dashboard), channels (Navigation) and settings (Properties).
 * Dates are stored as milliseconds and booleans as 1/0.
 */
public class Database extends SQLiteOpenHelper {

    private static final String NAME = "podstore.db";
    private static final int VERSION = 1;

    public Database(Context context) {
        // The null cursor factory gives default cursors; SQLiteOpenHelper compares VERSION with
        // the version stored in the file and calls onUpgrade instead of onCreate when it is
        // higher.
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table Dashboard (id integer primary key autoincrement, idNavigation integer,"
                + " statusPlay integer, title text, url text, image text, dateUpdate integer, mediaStream text,"
                + " mediaLocal text, mediaSize integer, code integer, mediaDuration text, content text,"
                + " downloadActive integer, position integer, datePlay integer, tags text, completed integer,"
                + " checked integer, favorite integer)");
        db.execSQL("create table Navigation (id integer primary key autoincrement, title text, url text,"
                + " web text, icon integer, code integer, image text, position integer, countTotal integer,"
                + " dateUpdate integer, subHead integer, favorite integer, type text)");
        // name has no unique constraint, so inserting a name that already exists adds a second row
        // instead of replacing the first.
        db.execSQL("create table Properties (id integer primary key autoincrement, name text, value text)");
        // read, never created, by PropertiesDAO.selectActive: false until the first run stored the feeds
        ContentValues active = new ContentValues();
        active.put("name", "active");
        active.put("value", "false");
        // Inserted inside onCreate, so the row exists before any code can read from the new file.
        db.insert("Properties", null, active);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
