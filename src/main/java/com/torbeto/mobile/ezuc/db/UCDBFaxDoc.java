/*
 * Keeps faxes in fax_doc, keyed by id, storing the full JSON text of each fax together with its
 * direction, read flag and creation time copied out so that counting and ordering can run in SQL.
 * Writes take an org.json JSONObject, which values() parses into a FaxDoc through Gson to fill
 * those columns, and reads decode the stored JSON back into a FaxDoc.
 */
package com.torbeto.mobile.ezuc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.torbeto.mobile.ezuc.fax.FaxDoc;

import org.json.JSONObject;

/**
 * The faxes the server lists. Each is kept as the server's JSON, with the columns the queries
 * need beside it.
 */
public class UCDBFaxDoc {
    static final String TABLE = "fax_doc";

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, direction INTEGER, read_flag INTEGER,"
                + " create_time INTEGER, json TEXT)");
    }

    /**
     * Uses the same helper singleton as UCDBContact.db.
     */
    private static SQLiteDatabase db(Context ctx) {
        return UCDBHelper.getInstance(ctx).getWritableDatabase();
    }

    private static ContentValues values(JSONObject json) {
        // The JSON goes through its string form so that Gson can read the columns from it.
        FaxDoc doc = new Gson().fromJson(json.toString(), FaxDoc.class);
        ContentValues cv = new ContentValues();
        cv.put("direction", doc.getDirection());
        // The boolean is stored as 1 or 0, which the unread count compares with 0.
        cv.put("read_flag", doc.isReadFlag());
        cv.put("create_time", doc.getCreateTime());
        cv.put("json", json.toString());
        return cv;
    }

    public static boolean isFaxDocExist(Context ctx, long id) {
        return getFaxDoc(ctx, id) != null;
    }

    public static void addFaxDoc(Context ctx, JSONObject json) {
        ContentValues cv = values(json);
        // optLong gives 0 when the JSON has no id.
        cv.put("id", json.optLong("id"));
        db(ctx).insert(TABLE, null, cv);
    }

    public static void updateFaxDoc(Context ctx, long id, JSONObject json) {
        // The id argument picks the row; the id inside the JSON is not written.
        db(ctx).update(TABLE, values(json), "id=?", new String[]{String.valueOf(id)});
    }

    public static void deleteFaxDoc(Context ctx, long id) {
        db(ctx).delete(TABLE, "id=?", new String[]{String.valueOf(id)});
    }

    private static FaxDoc queryOne(Context ctx, String sql, String... args) {
        try (Cursor c = db(ctx).rawQuery(sql, args)) {
            return c.moveToFirst() ? new Gson().fromJson(c.getString(0), FaxDoc.class) : null;
        }
    }

    public static FaxDoc getFaxDoc(Context ctx, long id) {
        return queryOne(ctx, "SELECT json FROM " + TABLE + " WHERE id=?", String.valueOf(id));
    }

    /** The newest fax, or null. */
    public static FaxDoc getLastFaxDoc(Context ctx) {
        // Newest means largest create_time; when several faxes share it, which one comes back is
        // not specified.
        return queryOne(ctx, "SELECT json FROM " + TABLE + " ORDER BY create_time DESC LIMIT 1");
    }

    /** The number of received faxes not read yet. */
    public static int lastFaxInUnread(Context ctx) {
        // Direction 0 counts as received here.
        try (Cursor c = db(ctx).rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE direction=0 AND read_flag=0", null)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }
}
