// Stand-in for the game engine's local storage: a key/value table in an SQLite database.
package org.cocos2dx.lib;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Cocos2dxLocalStorage {
    private static Context context;
    private static SQLiteDatabase db;
    private static String table;

    /**
     * Real Cocos2d-x has no such setter; its init takes the context from
     * Cocos2dxActivity.getContext().
     */
    public static synchronized void setContext(Context c) {
        context = c;
    }

    // Keeps an open database of the same file; table is the engine's own constant.
    public static synchronized boolean init(String dbName, String tableName) {
        if (context == null) {
            return false;
        }
        String path = context.getDatabasePath(dbName).getPath();
        if (db == null || !db.isOpen() || !db.getPath().equals(path)) {
            if (db != null) {
                db.close();
            }
            db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
        }
        table = tableName;
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + "(key TEXT PRIMARY KEY, value TEXT)");
        return db.isOpen();
    }

    public static synchronized String getItem(String key) {
        if (db == null) {
            return null;
        }
        try (Cursor cursor = db.rawQuery("SELECT value FROM " + table + " WHERE key=?", new String[]{key})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public static synchronized void setItem(String key, String value) {
        if (db != null) {
            db.execSQL("INSERT OR REPLACE INTO " + table + "(key,value) VALUES(?,?)", new Object[]{key, value});
        }
    }
}
