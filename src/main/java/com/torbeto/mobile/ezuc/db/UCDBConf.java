/*
 * Caches conference rooms as whole JSON objects in one table, copying room_id, chat_room_id and
 * the static flag into columns only so rows can be found and filtered. saveConfRoom writes a row
 * and query reads rows back by parsing data. A field is therefore changed by loading a room,
 * changing it and saving it again, as updateConfRoomLockState does.
 */
package com.torbeto.mobile.ezuc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.torbeto.ezuc.bean.web.LiteConferenceRoom;
import com.torbeto.ezuc.bean.web.LiteConferenceRoomType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Meet-me conference rooms, kept as the server sends them (column data). is_static is 1 for the
 * company's static rooms, 0 for dynamic rooms found on request.
 */
public class UCDBConf {
    private static final String TABLE = "conf_room";
    private static final Gson GSON = new Gson();

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (room_id INTEGER PRIMARY KEY, chat_room_id TEXT, is_static INTEGER, data TEXT)");
    }

    public static void saveConfRoom(Context ctx, LiteConferenceRoom room) {
        ContentValues values = new ContentValues();
        values.put("room_id", room.getRoomId());
        values.put("chat_room_id", room.getChatRoomId());
        // Any type other than STATIC is stored as 0.
        values.put("is_static", room.getType() == LiteConferenceRoomType.STATIC ? 1 : 0);
        values.put("data", GSON.toJson(room));
        // CONFLICT_REPLACE overwrites any row with the same room_id, so saving again updates a
        // room.
        UCDBContact.db(ctx).insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Replaces the stored static rooms with the given ones. */
    public static void replaceStaticConfRooms(Context ctx, List<LiteConferenceRoom> rooms) {
        SQLiteDatabase db = UCDBContact.db(ctx);
        // Deleting and reinserting inside one transaction means the static rooms are never seen
        // half replaced, and a failure keeps the old ones. Dynamic rows stay, unless one shares a
        // room_id with an incoming room and is replaced by it.
        db.beginTransaction();
        try {
            db.delete(TABLE, "is_static=1", null);
            for (LiteConferenceRoom room : rooms) {
                saveConfRoom(ctx, room);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static LiteConferenceRoom getConfRoomByChatRoomId(Context ctx, String chatRoomId) {
        List<LiteConferenceRoom> list = query(ctx, "chat_room_id=?", new String[]{chatRoomId});
        // If several rows share the chat room id, the first one returned is used.
        return list.isEmpty() ? null : list.get(0);
    }

    public static List<LiteConferenceRoom> getStaticConfRooms(Context ctx) {
        return query(ctx, "is_static=1", null);
    }

    /** Every room keyed by its chat room jid. */
    public static Map<String, LiteConferenceRoom> getAllConfRoomMapByJidSet(Context ctx) {
        Map<String, LiteConferenceRoom> map = new HashMap<>();
        for (LiteConferenceRoom room : query(ctx, null, null)) {
            // A later room with the same chat room id overwrites an earlier one in the map.
            map.put(room.getChatRoomId(), room);
        }
        return map;
    }

    public static void updateConfRoomLockState(Context ctx, long roomId, boolean locked) {
        List<LiteConferenceRoom> list = query(ctx, "room_id=?", new String[]{String.valueOf(roomId)});
        // An unknown room id changes nothing.
        if (!list.isEmpty()) {
            LiteConferenceRoom room = list.get(0);
            room.setLocked(locked);
            saveConfRoom(ctx, room);
        }
    }

    private static List<LiteConferenceRoom> query(Context ctx, String where, String[] args) {
        List<LiteConferenceRoom> list = new ArrayList<>();
        // A null where reads every row.
        try (Cursor c = UCDBContact.db(ctx).query(TABLE, new String[]{"data"}, where, args, null, null, null)) {
            while (c.moveToNext()) {
                list.add(GSON.fromJson(c.getString(0), LiteConferenceRoom.class));
            }
        }
        return list;
    }
}
