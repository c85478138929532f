/*
 * Opens the approval database through SQLiteOpenHelper and wraps raw query, insert, update and
 * delete calls around one writable handle. Callers must call open before any other method, because
 * mDatabase is null until then, and call close when finished; KscicCashCardAct follows that open,
 * insertQuery, close order.
 */
package co.briberix.pockets.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBManager extends SQLiteOpenHelper {
    private SQLiteDatabase mDatabase;

    public DBManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet.
        db.execSQL(DBInfo.APPROVAL_LIST_CREAD_TABLE); //Create all tables
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // All saved rows are lost on any version increase.
        db.execSQL("DROP TABLE IF EXISTS "+DBInfo.APPROVAL_LIST_TABLE); //Delete the old if exist
        onCreate(db);
    }

    public void open() throws SQLException {
        mDatabase = getWritableDatabase();
    }

    public void close() {
        mDatabase.close();
    }

    public int getCount(String query) {
        Cursor cursor = mDatabase.rawQuery(query, null);
        // The count comes from getCount, which does not depend on the moveToFirst result; an empty
        // result gives 0.
        cursor.moveToFirst();
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public void insertQuery(String table, ContentValues dataSet) {
        mDatabase.insert(table, null, dataSet);
    }

    /**
     * The caller owns the returned Cursor and must close it.
     */
    public Cursor selectQuery(String query){
        return mDatabase.rawQuery(query, null);
    }

    /**
     * whereClause is used as written, with no bound arguments; null deletes every row, and false
     * means no row matched.
     */
    public boolean deleteQuery(String table, String whereClause){
        return (mDatabase.delete(table, whereClause,null) > 0); // Delete if at least 1 row affected
    }

    public boolean updateColumn(String table, ContentValues dataSet, String whereClause){
        return (mDatabase.update(table, dataSet, whereClause, null) > 0); // Update if at least 1 row affected
    }
}
