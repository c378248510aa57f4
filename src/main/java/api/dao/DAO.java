/*
 * Generic SQLite access for a single table named at construction, using the database helper.
 * open() must run before any query because it is the only place the database is assigned, and
 * close() drops the helper so a later open() builds a new one. Filters are SQL fragments placed
 * into the statement text; only one select overload binds arguments. Most selects are capped at
 * MAX_LIMIT rows. Each returned Cursor belongs to the caller to close. The update overloads turn
 * any exception into false.
 */
package api.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import api.database.Database;

import java.util.Collection;

public class DAO {

    /**
     * Table targeted by every statement in this class.
     */
    private final String nomeTabela;
    protected SQLiteDatabase database;
    private Context context;
    /**
     * Passed to SQLite as the LIMIT clause text.
     */
    private final String MAX_LIMIT = "800";
    private Database dbHelper;

    public DAO(Context context, String nomeTabela){
        this.context = context;
        this.nomeTabela = nomeTabela;
    }

    /**
     * Calling this again while open reuses the existing helper and connection.
     */
    public DAO open(){
        if(dbHelper == null){
            dbHelper = new Database(context);
            database = dbHelper.getWritableDatabase();
        }
        return this;
    }

    public void close(){
        dbHelper.close();
        dbHelper = null;
    }

    public boolean delete(long id){
        // Returns true when at least one row with that id was removed.
        return database.delete(nomeTabela, "id=" + id, null) > 0;
    }

    public boolean delete(){
        // A null where clause deletes every row; this returns false if the table was already
        // empty.
        return database.delete(nomeTabela, null, null) > 0;
    }

    public Cursor selectByCursor(long id){
        Cursor cursor = null;
        // On an empty result moveToFirst returns false and the cursor has no current row, so
        // callers should check getCount or the move result.
        if((cursor = database.query(nomeTabela,null, "id="+id
                ,null,null,null,null,MAX_LIMIT)) != null )
            cursor.moveToFirst();
        return cursor;
    }

    public Cursor selectByCursor(String valueOne, String valueTwo){
        Cursor cursor = null;
        // Builds "valueOne=valueTwo" verbatim, so text values must arrive already quoted, for
        // example ("name", "'ana'").
        if((cursor = database.query(nomeTabela,null, valueOne+"="+valueTwo
                ,null,null,null,null,MAX_LIMIT)) != null )
            cursor.moveToFirst();
        return cursor;
    }

    public int selectCount(String where){
        String sql = "SELECT COUNT(*) FROM "+nomeTabela+" where "+where;
        SQLiteStatement statement = database.compileStatement(sql);
        // The long count is narrowed to int.
        return Long.valueOf(statement.simpleQueryForLong()).intValue();
    }

    public int selectCount(){
        String sql = "SELECT COUNT(*) FROM "+nomeTabela;
        SQLiteStatement statement = database.compileStatement(sql);
        return Long.valueOf(statement.simpleQueryForLong()).intValue();
    }

    /**
     * Returns 1 whether rows were removed, none matched or the statement failed; errors are only
     * printed.
     */
    public long delete(String where){

        try {
            String sql = "DELETE FROM "+nomeTabela+" where "+where;
            SQLiteStatement statement = database.compileStatement(sql);
            statement.execute();

            Log.d("SQL_LITE","deleted ");
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return 1;
    }

    public Cursor selectByCursorWhere(String where){

        return database.query(nomeTabela, null, where,
                null, null, null, null, MAX_LIMIT);

    }

    public Cursor selectByCursorWhere(String where, String[] args){

        // Each '?' in where is replaced by the matching args entry, in order.
        return database.query(nomeTabela, null, where,
                args, null, null, null, MAX_LIMIT);

    }

    public Cursor selectByCursorWhere(String where, int max){

        // max becomes the LIMIT text, for example 5 gives "5".
        return database.query(nomeTabela, null, where,
                null, null, null, null, ""+max);

    }

    public Cursor selectByCursorOrderBy(String orderBy, boolean asc){

        // The direction is appended to the column, so ("date", false) orders by "date DESC".
        return database.query(nomeTabela, null, null, null,
                null, null, (asc)? orderBy+" ASC":orderBy+" DESC",MAX_LIMIT);

    }

    public Cursor selectByCursorWhereWithOrderByAsc(String where, String orderBy, boolean asc ){
        Cursor cursor = null;
        if((cursor = database.query(nomeTabela,null, where
                ,null,null,null,
                (asc)? orderBy+" ASC":orderBy+" DESC",MAX_LIMIT)) != null )
            cursor.moveToFirst();
        return cursor;
    }

    public Cursor selectLastOrFirst(String where, String orderBy, boolean asc ){

        Cursor cursor = null;

        if(asc){
            // LIMIT 1 with ascending order yields the row with the smallest orderBy value; the
            // descending branch yields the largest.
            cursor = database.query(nomeTabela, null, where,
                    null, null, null, orderBy+" ASC", "1");
        }else{
            cursor = database.query(nomeTabela, null, where,
                    null, null, null, orderBy+" DESC", "1");
        }

        if(cursor != null)
            cursor.moveToFirst();

        return cursor;

    }

    public Cursor selectAllByCursor(){
        Cursor cursor = null;

        // Unlike the id lookup, this cursor is not moved, so iteration starts before the first
        // row.
        cursor = database.query(nomeTabela, null, null,
                null, null, null, null, MAX_LIMIT);


        return cursor;

    }

    public Cursor selectAllByCursorWithOrderByAsc(boolean asc, String param){
        if(asc)
            return database.query(nomeTabela, null, null,
                null, null, null, param+" ASC", MAX_LIMIT);
        else
            return database.query(nomeTabela, null, null,
                    null, null, null, param+" DESC", MAX_LIMIT);
    }

    public long insert(ContentValues values){
        // Returns the new row id, or -1 when SQLite rejects the row.
        return database.insert(nomeTabela, null, values);
    }


    public void insertBatchContentValues(Collection<ContentValues> contentValuesCollection){

            try {
                // All inserts commit together. If an exception escapes, endTransaction runs
                // without the success mark and every insert is rolled back. A row that insert
                // rejects returns -1 without throwing and is skipped while the rest commit.
                database.beginTransaction();
                for (ContentValues values : contentValuesCollection) {
                    database.insert(nomeTabela, null, values);
                }
                database.setTransactionSuccessful();
            }finally {
                database.endTransaction();
            }


    }

    public boolean update(long id, ContentValues values){
        try {
            // Any exception gives false, the same result as when no row matches the id.
            return database.update(nomeTabela, values, "id=" + id, null) > 0;
        }catch(Exception ex){
            return false;
        }
    }

    public boolean update(String field, String value, ContentValues values){
        try {
            // Same "field=value" concatenation as the two-string select, so text values need their
            // quotes.
            return database.update(nomeTabela, values, field + "=" + value, null) > 0;
        }catch(Exception ex){
            return false;
        }
    }

    public boolean update(ContentValues values, String where){
        try {
            return database.update(nomeTabela, values, where, null) > 0;
        }catch(Exception ex){
            return false;
        }
    }

    public boolean update(ContentValues values){
        try {
            // A null where clause applies the values to every row in the table.
            return database.update(nomeTabela, values, null, null) > 0;
        }catch(Exception ex){
            return false;
        }
    }

}
