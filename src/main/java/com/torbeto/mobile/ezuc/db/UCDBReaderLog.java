/*
 * Keeps read receipts in a table keyed by the server's receipt id and indexed by packet id, which
 * is what the list query filters on. values builds the columns shared by insert and update.
 * isLogExist lets a caller choose between addReaderLog and updateReaderLog for a receipt. Every
 * method uses UCDBHelper's shared writable database.
 */
package com.torbeto.mobile.ezuc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torbeto.mobile.ezuc.bean.MsgReaderTime;

import java.util.ArrayList;
import java.util.List;

/** Read receipts of messages: who read which message (by packet id) and when. */
public class UCDBReaderLog {
    static final String TABLE = "reader_log";

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, packet_id TEXT, chat_event_id INTEGER,"
                + " reader_emp_id INTEGER, reader_time INTEGER)");
        db.execSQL("CREATE INDEX reader_log_packet ON " + TABLE + " (packet_id)");
    }

    private static SQLiteDatabase db(Context ctx) {
        return UCDBHelper.getInstance(ctx).getWritableDatabase();
    }

    /**
     * Leaves out id, so an update keeps the row's key and only an insert sets it.
     */
    private static ContentValues values(MsgReaderTime reader) {
        ContentValues cv = new ContentValues();
        cv.put("packet_id", reader.getPacketId());
        cv.put("chat_event_id", reader.getChatEventId());
        cv.put("reader_emp_id", reader.getReaderEmpId());
        cv.put("reader_time", reader.getReaderTimestamp());
        return cv;
    }

    /** True when the receipt with the server's id is stored. */
    public static boolean isLogExist(Context ctx, long id) {
        try (Cursor c = db(ctx).rawQuery("SELECT 1 FROM " + TABLE + " WHERE id=?", new String[]{String.valueOf(id)})) {
            // True when a row comes back; the primary key allows at most one.
            return c.moveToFirst();
        }
    }

    /** Stores the receipt under its server id and returns that row id. */
    public static long addReaderLog(Context ctx, MsgReaderTime reader) {
        ContentValues cv = values(reader);
        cv.put("id", reader.getId());
        // Returns -1 instead of a row id when the insert fails, as it does for an id already
        // stored.
        return db(ctx).insert(TABLE, null, cv);
    }

    public static void updateReaderLog(Context ctx, MsgReaderTime reader) {
        // Changes nothing when no row has the receipt's id.
        db(ctx).update(TABLE, values(reader), "id=?", new String[]{String.valueOf(reader.getId())});
    }

    /** The receipts of a message, by read time: oldest first when ascending, else newest first. */
    public static List<MsgReaderTime> getMsgReaderTimeList(Context ctx, String packetId, boolean ascending) {
        List<MsgReaderTime> list = new ArrayList<>();
        try (Cursor c = db(ctx).rawQuery("SELECT id, packet_id, chat_event_id, reader_emp_id, reader_time FROM " + TABLE
                + " WHERE packet_id=? ORDER BY reader_time " + (ascending ? "ASC" : "DESC"), new String[]{packetId})) {
            while (c.moveToNext()) {
                MsgReaderTime reader = new MsgReaderTime();
                reader.setId(c.getLong(0));
                reader.setPacketId(c.getString(1));
                reader.setChatEventId(c.getLong(2));
                reader.setReaderEmpId(c.getLong(3));
                reader.setReaderTimestamp(c.getLong(4));
                list.add(reader);
            }
        }
        return list;
    }
}
