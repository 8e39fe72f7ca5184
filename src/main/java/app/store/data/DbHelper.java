package app.store.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The app's local database. Tables are made by their users through ensureTable; rows are read back
 * as maps of column name to value.
 */
public class DbHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "store.db";
    /**
     * A database left by an older version is deleted by reset, not upgraded.
     */
    public static final int DATABASE_VERSION = 2;

    private static DbHelper instance;
    private final Context context;

    private DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    public static synchronized DbHelper getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A new helper is built when the application context differs from the one the current
        // helper holds.
        if (instance == null || instance.context != appContext) {
            instance = new DbHelper(appContext);
        }
        return instance;
    }

    /**
     * Nothing is made here: tables come from ensureTable, and a change of version is handled by
     * shouldReset and reset.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The rows of table that match selection (null for all), most first by orderBy, at most limit
     * of them (-1 for all).
     */
    public List<HashMap<String, String>> getRecords(String table, String selection, String orderBy, int limit) {
        // A null selection leaves the WHERE out. Any other value is put after WHERE as it stands.
        return query(table, selection == null ? "" : "WHERE " + selection, orderBy, limit);
    }

    /**
     * Like getRecords, with a whole WHERE clause. A missing table gives no rows.
     */
    public List<HashMap<String, String>> query(String table, String whereClause, String orderBy, int limit) {
        List<HashMap<String, String>> rows = new ArrayList<>();
        // The table, WHERE clause and order column are joined into the SQL text. Only the limit is
        // bound. SQLite treats a negative limit such as -1 as no limit.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM " + table + " " + whereClause
                + " ORDER BY " + orderBy + " DESC LIMIT ?", new String[]{String.valueOf(limit)})) {
            while (cursor.moveToNext()) {
                HashMap<String, String> row = new HashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Every value is read as a string, whatever its column type.
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                rows.add(row);
            }
        } catch (SQLiteException e) {
            Log.e("DbHelper", "Query on " + table + " failed", e);
        }
        return rows;
    }

    /**
     * Runs createSql and says whether table is there afterwards.
     */
    public static boolean ensureTable(Context context, String table, String createSql) {
        try {
            SQLiteDatabase db = getInstance(context).getWritableDatabase();
            db.execSQL(createSql);
            // True only when sqlite_master lists table after createSql has run. A failure in
            // either step gives false.
            try (Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?",
                    new String[]{table})) {
                return cursor.moveToFirst();
            }
        } catch (SQLiteException e) {
            Log.e("DbHelper", "Table " + table + " not made", e);
            return false;
        }
    }

    /**
     * True when the database on disk was left by an older version of this helper.
     */
    public static boolean shouldReset(Context context) {
        File file = context.getDatabasePath(DATABASE_NAME);
        if (!file.exists()) {
            return false;
        }
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            int version = db.getVersion();
            // Version 0 is a file whose version was never set, and it is not reset. For example,
            // with DATABASE_VERSION 2, a file at 1 gives true, while 0 or 2 gives false.
            return version > 0 && version < DATABASE_VERSION;
        }
    }

    public static synchronized void reset(Context context) {
        // The shared helper is closed and dropped before the file goes, so the next getInstance
        // opens a new database.
        if (instance != null) {
            instance.close();
            instance = null;
        }
        context.deleteDatabase(DATABASE_NAME);
    }
}
