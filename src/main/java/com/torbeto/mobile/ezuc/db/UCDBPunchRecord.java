/*
 * Stores punch records in one SQLite table, each row holding the record's id, its punch time and
 * the whole record as Gson JSON. id and punch_time are copied out only to find and sort rows;
 * reading rebuilds each object from the json column. Every method uses UCDBHelper's shared
 * writable database.
 */
package com.torbeto.mobile.ezuc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.torbeto.mobile.ezuc.bean.PunchRecord;

import java.util.ArrayList;
import java.util.List;

/** Clock-in and clock-out records, each kept as its JSON beside its id and time. */
public class UCDBPunchRecord {
    static final String TABLE = "punch_record";

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, punch_time INTEGER, json TEXT)");
    }

    private static SQLiteDatabase db(Context ctx) {
        return UCDBHelper.getInstance(ctx).getWritableDatabase();
    }

    public static PunchRecord fetchOne(Context ctx, long id) {
        try (Cursor c = db(ctx).rawQuery("SELECT json FROM " + TABLE + " WHERE id=?", new String[]{String.valueOf(id)})) {
            // No row with that id gives null.
            return c.moveToFirst() ? new Gson().fromJson(c.getString(0), PunchRecord.class) : null;
        }
    }

    /** Every stored record, newest first. */
    public static List<PunchRecord> fetchAll(Context ctx) {
        List<PunchRecord> list = new ArrayList<>();
        Gson gson = new Gson();
        // Records with the same punch time fall back to id, larger first: ids 5 and 7 at one time
        // come out as 7, then 5.
        try (Cursor c = db(ctx).rawQuery("SELECT json FROM " + TABLE + " ORDER BY punch_time DESC, id DESC", null)) {
            while (c.moveToNext()) {
                list.add(gson.fromJson(c.getString(0), PunchRecord.class));
            }
        }
        return list;
    }

    public static void addPunchRecord(Context ctx, PunchRecord record) {
        ContentValues cv = new ContentValues();
        cv.put("id", record.getId());
        cv.put("punch_time", record.getPunchTime());
        cv.put("json", new Gson().toJson(record));
        // A record whose id is already stored is not written, because insert reports the
        // primary-key conflict by returning -1 instead of replacing the row.
        db(ctx).insert(TABLE, null, cv);
    }

    public static void deletePunchRecord(Context ctx, long id) {
        db(ctx).delete(TABLE, "id=?", new String[]{String.valueOf(id)});
    }
}
