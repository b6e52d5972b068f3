package com.torbeto.mobile.ezuc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The queue of changes still to be sent to the server. A mark is a type and the key (id or jid)
 * it applies to. Types: 0 bulletin read, 1 personal record read, 2 voicemail read, 3 chat read,
 * 4 bulletin mark, 5 bulletin unmark, 6 delete chat by room, 7 delete chat by user, 8 delete chat
 * event, 9 chat played, 10 delete personal record, 11 delete voicemail, 12 sync chat room info,
 * 13 fax read, 14 fax delete. A mark stays queued until the server's reply removes it.
 */
public class UCDBRemoteMark {
    static final String TABLE = "remote_mark";
    public static final int SYNC_CHAT_ROOM = 12;

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (mark_type INTEGER, mark_key TEXT, PRIMARY KEY (mark_type, mark_key))");
    }

    private static SQLiteDatabase db(Context ctx) {
        return UCDBHelper.getInstance(ctx).getWritableDatabase();
    }

    public static void addRemoteMark(Context ctx, int type, long key) {
        addRemoteMark(ctx, type, String.valueOf(key));
    }

    public static void addRemoteMark(Context ctx, int type, String key) {
        ContentValues cv = new ContentValues();
        cv.put("mark_type", type);
        cv.put("mark_key", key);
        db(ctx).insertWithOnConflict(TABLE, null, cv, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /** Queues a refresh of the room's info from the server. */
    public static void addSyncChatRoomRemoteMark(Context ctx, String roomJid) {
        addRemoteMark(ctx, SYNC_CHAT_ROOM, roomJid);
    }

    public static void deleteRemoteMark(Context ctx, int type, long key) {
        deleteRemoteMark(ctx, type, String.valueOf(key));
    }

    public static void deleteRemoteMark(Context ctx, int type, String key) {
        db(ctx).delete(TABLE, "mark_type=? AND mark_key=?", new String[]{String.valueOf(type), key});
    }

    /** The keys queued with the given type. */
    public static List<String> getRemoteMarks(Context ctx, int type) {
        List<String> list = new ArrayList<>();
        try (Cursor c = db(ctx).rawQuery("SELECT mark_key FROM " + TABLE + " WHERE mark_type=?", new String[]{String.valueOf(type)})) {
            while (c.moveToNext()) {
                list.add(c.getString(0));
            }
        }
        return list;
    }
}
