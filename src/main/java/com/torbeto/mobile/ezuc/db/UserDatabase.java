package com.torbeto.mobile.ezuc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torbeto.mobile.ezuc.util.PreferencesUtil;

/**
 * Settings of the logged-in user, as text by name, so each account on the device keeps its own.
 */
public class UserDatabase {
    private static final String TABLE = "user_setting";
    private static UserDatabase sInstance;
    private final Context mCtx;

    private UserDatabase(Context ctx) {
        mCtx = ctx.getApplicationContext();
    }

    public static synchronized UserDatabase getInstance(Context ctx) {
        if (sInstance == null) {
            sInstance = new UserDatabase(ctx);
        }
        return sInstance;
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (user_id INTEGER, name TEXT, value TEXT, PRIMARY KEY (user_id, name))");
    }

    /** The decoding resolution setting, or defValue when none is stored. */
    public String getVideoDecodingResolution(String defValue) {
        return getString("VIDEO_DECODING_RESOLUTION", defValue);
    }

    public String getString(String name, String defValue) {
        try (Cursor c = UCDBContact.db(mCtx).rawQuery("SELECT value FROM " + TABLE + " WHERE user_id=? AND name=?",
                new String[]{userId(), name})) {
            return c.moveToFirst() ? c.getString(0) : defValue;
        }
    }

    public void putString(String name, String value) {
        ContentValues values = new ContentValues();
        values.put("user_id", userId());
        values.put("name", name);
        values.put("value", value);
        UCDBContact.db(mCtx).insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Removes the settings whose name starts with prefix. */
    public void removeByPrefix(String prefix) {
        UCDBContact.db(mCtx).delete(TABLE, "user_id=? AND substr(name, 1, ?)=?",
                new String[]{userId(), String.valueOf(prefix.length()), prefix});
    }

    private String userId() {
        return String.valueOf(PreferencesUtil.getUserId(mCtx));
    }
}
