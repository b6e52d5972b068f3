package com.torbeto.mobile.ezuc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.mobile.ezuc.bean.ChatRoomInfo;
import com.torbeto.mobile.ezuc.util.JidUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Chat rooms and their members. A one-to-one room's id is the peer's jid, so a jid with messages
 * but no stored row still stands for a room of the type its jid tells.
 */
public class UCDBChatRoom {
    static final String TABLE = "chat_room";
    static final String MEMBER_TABLE = "chat_room_member";

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (chat_room_id TEXT PRIMARY KEY, type INTEGER, name TEXT,"
                + " on_top INTEGER DEFAULT 0, member_timestamp INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE " + MEMBER_TABLE + " (chat_room_id TEXT, jid TEXT, PRIMARY KEY (chat_room_id, jid))");
    }

    private static SQLiteDatabase db(Context ctx) {
        return UCDBHelper.getInstance(ctx).getWritableDatabase();
    }

    /** The ChatRoomInfo type a room id stands for. */
    public static int getChatRoomType(String jid) {
        if (JidUtil.isChatJid(jid)) {
            return 1;
        }
        else if (JidUtil.isConfJid(jid)) {
            return 2;
        }
        else if (JidUtil.isLocationJid(jid)) {
            return 4;
        }
        else if (JidUtil.isMyContactJid(jid)) {
            return 5;
        }
        else if (JidUtil.isMobileContactJid(jid)) {
            return 6;
        }
        else if (jid.endsWith("@apiuser")) {
            return 7;
        }
        else if (jid.contains("@") && !jid.contains("_@@_")) {
            return 0;
        }
        return 3;
    }

    private static ChatRoomInfo toChatRoom(Cursor c) {
        ChatRoomInfo info = new ChatRoomInfo();
        info.setChatRoomId(c.getString(0));
        info.setType(c.getInt(1));
        info.setName(c.getString(2));
        info.setOnTop(c.getInt(3) != 0);
        return info;
    }

    /** Stores a room unless its id is stored already. */
    public static void addChatRoom(Context ctx, ChatRoomInfo info) {
        ContentValues cv = new ContentValues();
        cv.put("chat_room_id", info.getChatRoomId());
        cv.put("type", info.getType());
        cv.put("name", info.getName());
        cv.put("on_top", info.isOnTop());
        db(ctx).insertWithOnConflict(TABLE, null, cv, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /** Stores the room, adding it when it is new; its name is replaced only when info has one. */
    public static void saveChatRoom(Context ctx, ChatRoomInfo info) {
        addChatRoom(ctx, info);
        if (info.getName() != null) {
            ContentValues cv = new ContentValues();
            cv.put("name", info.getName());
            db(ctx).update(TABLE, cv, "chat_room_id=?", new String[]{info.getChatRoomId()});
        }
    }

    public static void replaceChatRoomMembers(Context ctx, String roomId, List<String> jids) {
        SQLiteDatabase db = db(ctx);
        db.beginTransaction();
        try {
            db.delete(MEMBER_TABLE, "chat_room_id=?", new String[]{roomId});
            for (String jid : jids) {
                addChatRoomMember(ctx, roomId, jid);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static void addChatRoomMember(Context ctx, String roomId, String jid) {
        ContentValues cv = new ContentValues();
        cv.put("chat_room_id", roomId);
        cv.put("jid", jid);
        db(ctx).insertWithOnConflict(MEMBER_TABLE, null, cv, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public static ChatRoomInfo getChatRoom(Context ctx, String roomId) {
        try (Cursor c = db(ctx).rawQuery("SELECT chat_room_id, type, name, on_top FROM " + TABLE + " WHERE chat_room_id=?",
                new String[]{roomId})) {
            return c.moveToFirst() ? toChatRoom(c) : null;
        }
    }

    /** The rooms of the given ids: the stored ones, and one made from the id for each other. */
    public static List<ChatRoomInfo> getChatRoomsByContactJids(Context ctx, Set<String> jids) {
        List<ChatRoomInfo> list = new ArrayList<>();
        Set<String> missing = new HashSet<>(jids);
        try (Cursor c = db(ctx).rawQuery("SELECT chat_room_id, type, name, on_top FROM " + TABLE, null)) {
            while (c.moveToNext()) {
                if (missing.remove(c.getString(0))) {
                    list.add(toChatRoom(c));
                }
            }
        }
        for (String jid : missing) {
            ChatRoomInfo info = new ChatRoomInfo();
            info.setChatRoomId(jid);
            info.setType(getChatRoomType(jid));
            list.add(info);
        }
        return list;
    }

    /** Deletes the room and its members. */
    public static void deleteChatRoom(Context ctx, String roomId) {
        SQLiteDatabase db = db(ctx);
        db.delete(MEMBER_TABLE, "chat_room_id=?", new String[]{roomId});
        db.delete(TABLE, "chat_room_id=?", new String[]{roomId});
    }

    public static List<String> findChatRoomParticipants(Context ctx, String roomId) {
        List<String> list = new ArrayList<>();
        try (Cursor c = db(ctx).rawQuery("SELECT jid FROM " + MEMBER_TABLE + " WHERE chat_room_id=?", new String[]{roomId})) {
            while (c.moveToNext()) {
                list.add(c.getString(0));
            }
        }
        return list;
    }

    /** Room id to its member jids, for the rooms of roomIds that have members. */
    public static Map<String, List<String>> findChatRoomParticipants(Context ctx, Set<String> roomIds) {
        Map<String, List<String>> map = new HashMap<>();
        try (Cursor c = db(ctx).rawQuery("SELECT chat_room_id, jid FROM " + MEMBER_TABLE, null)) {
            while (c.moveToNext()) {
                String roomId = c.getString(0);
                if (roomIds.contains(roomId)) {
                    List<String> list = map.get(roomId);
                    if (list == null) {
                        list = new ArrayList<>();
                        map.put(roomId, list);
                    }
                    list.add(c.getString(1));
                }
            }
        }
        return map;
    }

    /**
     * The room's members that are known employees, leaving out plain phone numbers. Their jids
     * and employee ids are added to jids and empIds in the same order.
     */
    public static List<LiteContact> findChatRoomParticipantsWithoutNumber(Context ctx, String roomId, List<String> jids, List<Long> empIds) {
        List<LiteContact> list = new ArrayList<>();
        Set<String> members = new HashSet<>();
        for (String jid : findChatRoomParticipants(ctx, roomId)) {
            if (JidUtil.isEmployeeJid(jid)) {
                members.add(jid);
            }
        }
        Map<String, LiteContact> contacts = UCDBContact.findAllRelatedContactsByJids(ctx, members);
        for (String jid : members) {
            LiteContact contact = contacts.get(jid);
            if (contact != null) {
                list.add(contact);
                jids.add(jid);
                empIds.add(contact.getId());
            }
        }
        return list;
    }

    /** The ids of the rooms with a phone address book contact that are stored or hold messages. */
    public static List<String> findPhoneAddressBookChatRoomJids(Context ctx) {
        List<String> list = new ArrayList<>();
        try (Cursor c = db(ctx).rawQuery("SELECT chat_room_id FROM " + TABLE + " WHERE type=6 UNION SELECT chat_room_jid FROM "
                + UCDBMessage.TABLE + " WHERE chat_room_jid LIKE '%@mobilecontact'", null)) {
            while (c.moveToNext()) {
                list.add(c.getString(0));
            }
        }
        return list;
    }

    /** A group chat room whose members are exactly jids, or null. */
    public static String findThreeWayCallingChatRoom(Context ctx, Set<String> jids) {
        Map<String, Set<String>> rooms = new HashMap<>();
        try (Cursor c = db(ctx).rawQuery("SELECT chat_room_id, jid FROM " + MEMBER_TABLE + " WHERE chat_room_id LIKE '%@chatroom'", null)) {
            while (c.moveToNext()) {
                Set<String> members = rooms.get(c.getString(0));
                if (members == null) {
                    members = new HashSet<>();
                    rooms.put(c.getString(0), members);
                }
                members.add(c.getString(1));
            }
        }
        for (Map.Entry<String, Set<String>> room : rooms.entrySet()) {
            if (room.getValue().equals(jids)) {
                return room.getKey();
            }
        }
        return null;
    }

    /** The ids of the rooms that have at least one member. */
    public static Set<String> hasParticipantChatRoomIds(Context ctx) {
        Set<String> set = new HashSet<>();
        try (Cursor c = db(ctx).rawQuery("SELECT DISTINCT chat_room_id FROM " + MEMBER_TABLE, null)) {
            while (c.moveToNext()) {
                set.add(c.getString(0));
            }
        }
        return set;
    }

    /** When the room's member profiles were last fetched, 0 if never. */
    public static long getMemberTimestamp(Context ctx, String roomId) {
        try (Cursor c = db(ctx).rawQuery("SELECT member_timestamp FROM " + TABLE + " WHERE chat_room_id=?", new String[]{roomId})) {
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }

    public static void setMemberTimestamp(Context ctx, String roomId, long timestamp) {
        ContentValues cv = new ContentValues();
        cv.put("member_timestamp", timestamp);
        if (db(ctx).update(TABLE, cv, "chat_room_id=?", new String[]{roomId}) == 0) {
            cv.put("chat_room_id", roomId);
            cv.put("type", getChatRoomType(roomId));
            db(ctx).insert(TABLE, null, cv);
        }
    }

    // For the history screens

    /** Pins the room to the top of the conversation list or unpins it, storing a room not stored yet. */
    public static void setOnTop(Context ctx, String roomId, boolean onTop) {
        ContentValues cv = new ContentValues();
        cv.put("on_top", onTop);
        if (db(ctx).update(TABLE, cv, "chat_room_id=?", new String[]{roomId}) == 0) {
            cv.put("chat_room_id", roomId);
            cv.put("type", getChatRoomType(roomId));
            db(ctx).insert(TABLE, null, cv);
        }
    }
}
