/*
 * Keeps one SQLite table, cache, keyed by url, holding a response text and a saved integer for
 * each url. Any version change drops and rebuilds the table, so cached rows are never carried
 * across versions. resetSQLCache empties the table but keeps it. The shared instance exists only
 * after instanciateDefaultInstace runs; until then getDefaultInstace returns null.
 */
package com.lorranix.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQL cache of server answers. A new app version resets it, and so does a new schema.
 */
public class DBhelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "sacache.db";
    private static final int DB_VERSION = 1;
    private static DBhelper defaultInstance;

    public DBhelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static void instanciateDefaultInstace(Context context) {
        if (defaultInstance == null) {
            // Built on the application context, so the long-lived static instance never holds the
            // calling screen.
            defaultInstance = new DBhelper(context.getApplicationContext());
        }
    }

    public static DBhelper getDefaultInstace() {
        return defaultInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE cache (url TEXT PRIMARY KEY, response TEXT, saved INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Rows are discarded, not migrated; onCreate then recreates the empty table.
        db.execSQL("DROP TABLE IF EXISTS cache");
        onCreate(db);
    }

    public void resetSQLCache() {
        // A null where clause deletes every row.
        getWritableDatabase().delete("cache", null, null);
    }
}
