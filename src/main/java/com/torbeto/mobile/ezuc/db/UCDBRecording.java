package com.torbeto.mobile.ezuc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONObject;

/** The PBX call recordings of the user's calls, each kept as the server's JSON by contactLogId. */
public class UCDBRecording {
    static final String TABLE = "recording";

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (contact_log_id INTEGER PRIMARY KEY, start_time INTEGER, json TEXT)");
    }

    /** Stores the record, replacing an earlier copy of the same contactLogId. */
    public static void addRecording(Context ctx, JSONObject json) {
        ContentValues cv = new ContentValues();
        cv.put("contact_log_id", json.optLong("contactLogId"));
        cv.put("start_time", json.optLong("startTime"));
        cv.put("json", json.toString());
        UCDBHelper.getInstance(ctx).getWritableDatabase().insertWithOnConflict(TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
