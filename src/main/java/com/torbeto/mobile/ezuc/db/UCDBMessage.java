package com.torbeto.mobile.ezuc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torbeto.mobile.ezuc.bean.Message;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The chat messages of every room, with their send status and read, played and recall state.
 * Trunk call records (types 221, 222, 223 and 225 in a "site_@@_number" room) form the
 * external-call history instead of rooms of their own.
 */
public class UCDBMessage {
    static final String TABLE = "message";
    /** Messages whose content is text a search can match; the others hold files or audio. */
    private static final String TEXT_CONTENT = "msg_type NOT IN (1,4,5,6,11)";
    private static final String EXTERNAL_CALL = "msg_type IN (221,222,223,225) AND chat_room_jid LIKE '%!_@@!_%' ESCAPE '!'";
    /** A message that counts as unread for the user, who is the first bind argument. */
    private static final String UNREAD = "is_read=0 AND recalled=0 AND (from_jid IS NULL OR from_jid<>?)";

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, packet_id TEXT,"
                + " chat_event_id INTEGER DEFAULT 0, sync_event_id INTEGER DEFAULT 0, main_type INTEGER,"
                + " chat_room_jid TEXT, from_jid TEXT, to_jid TEXT, msg_type INTEGER, title TEXT, content TEXT,"
                + " lazy_content INTEGER, props TEXT, status TEXT, server_time INTEGER, is_read INTEGER,"
                + " is_played INTEGER, has_me INTEGER, recalled INTEGER DEFAULT 0, reader_count INTEGER,"
                + " reader_list TEXT, mime_type TEXT, file_name TEXT, file_size INTEGER, file_url TEXT,"
                + " file_local_path TEXT, extra_msg_info TEXT)");
        db.execSQL("CREATE INDEX message_packet ON " + TABLE + " (packet_id)");
        db.execSQL("CREATE INDEX message_room ON " + TABLE + " (chat_room_jid, server_time)");
    }

    private static SQLiteDatabase db(Context ctx) {
        return UCDBHelper.getInstance(ctx).getWritableDatabase();
    }

    /** Stores a message and returns its local id. */
    public static long addMessage(Context ctx, Message msg) {
        ContentValues cv = new ContentValues();
        cv.put("packet_id", msg.getPacketId());
        cv.put("chat_event_id", msg.getChatEventId());
        cv.put("sync_event_id", msg.getSyncEventId());
        cv.put("main_type", msg.getMainType());
        cv.put("chat_room_jid", msg.getChatRoomJid());
        cv.put("from_jid", msg.getFromJid());
        cv.put("to_jid", msg.getToJid());
        cv.put("msg_type", msg.getMsgType());
        cv.put("title", msg.getTitle());
        cv.put("content", msg.getContent());
        cv.put("lazy_content", msg.isLazyContent());
        cv.put("props", msg.getProps());
        cv.put("status", msg.getStatus());
        cv.put("server_time", msg.getServerTime());
        cv.put("is_read", msg.isRead());
        cv.put("is_played", msg.isPlayed());
        cv.put("has_me", msg.isHasMe());
        cv.put("recalled", msg.isRecalled());
        cv.put("reader_count", msg.getReaderCount());
        cv.put("reader_list", msg.getReaderList());
        cv.put("mime_type", msg.getMimeType());
        cv.put("file_name", msg.getFileName());
        cv.put("file_size", msg.getFileSize());
        cv.put("file_url", msg.getFileDownloadURL());
        cv.put("file_local_path", msg.getFileLocalPathToFetch());
        cv.put("extra_msg_info", msg.getExtraMsgInfo());
        long id = db(ctx).insert(TABLE, null, cv);
        msg.setId(id);
        return id;
    }

    private static Message toMessage(Cursor c) {
        Message m = new Message();
        m.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
        m.setPacketId(c.getString(c.getColumnIndexOrThrow("packet_id")));
        m.setChatEventId(c.getLong(c.getColumnIndexOrThrow("chat_event_id")));
        m.setSyncEventId(c.getLong(c.getColumnIndexOrThrow("sync_event_id")));
        m.setMainType(c.getInt(c.getColumnIndexOrThrow("main_type")));
        m.setChatRoomJid(c.getString(c.getColumnIndexOrThrow("chat_room_jid")));
        m.setFromJid(c.getString(c.getColumnIndexOrThrow("from_jid")));
        m.setToJid(c.getString(c.getColumnIndexOrThrow("to_jid")));
        m.setMsgType(c.getInt(c.getColumnIndexOrThrow("msg_type")));
        m.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
        m.setContent(c.getString(c.getColumnIndexOrThrow("content")));
        m.setLazyContent(c.getInt(c.getColumnIndexOrThrow("lazy_content")) != 0);
        m.setProps(c.getString(c.getColumnIndexOrThrow("props")));
        m.setStatus(c.getString(c.getColumnIndexOrThrow("status")));
        m.setServerTime(c.getLong(c.getColumnIndexOrThrow("server_time")));
        m.setRead(c.getInt(c.getColumnIndexOrThrow("is_read")) != 0);
        m.setPlayed(c.getInt(c.getColumnIndexOrThrow("is_played")) != 0);
        m.setHasMe(c.getInt(c.getColumnIndexOrThrow("has_me")) != 0);
        m.setRecalled(c.getInt(c.getColumnIndexOrThrow("recalled")) != 0);
        m.setReaderCount(c.getInt(c.getColumnIndexOrThrow("reader_count")));
        m.setReaderList(c.getString(c.getColumnIndexOrThrow("reader_list")));
        m.setMimeType(c.getString(c.getColumnIndexOrThrow("mime_type")));
        m.setFileName(c.getString(c.getColumnIndexOrThrow("file_name")));
        m.setFileSize(c.getLong(c.getColumnIndexOrThrow("file_size")));
        m.setFileDownloadURL(c.getString(c.getColumnIndexOrThrow("file_url")));
        m.setFileLocalPathToFetch(c.getString(c.getColumnIndexOrThrow("file_local_path")));
        m.setExtraMsgInfo(c.getString(c.getColumnIndexOrThrow("extra_msg_info")));
        return m;
    }

    private static List<Message> queryMessages(Context ctx, String sql, String... args) {
        List<Message> list = new ArrayList<>();
        try (Cursor c = db(ctx).rawQuery(sql, args)) {
            while (c.moveToNext()) {
                list.add(toMessage(c));
            }
        }
        return list;
    }

    /** Room jid to its number of messages that match where, for the rooms of jids (all when null). */
    private static Map<String, Integer> countByRoom(Context ctx, Set<String> jids, String where, String... args) {
        Map<String, Integer> map = new HashMap<>();
        try (Cursor c = db(ctx).rawQuery("SELECT chat_room_jid, COUNT(*) FROM " + TABLE + " WHERE " + where
                + " GROUP BY chat_room_jid", args)) {
            while (c.moveToNext()) {
                String jid = c.getString(0);
                if (jids == null || jids.contains(jid)) {
                    map.put(jid, c.getInt(1));
                }
            }
        }
        return map;
    }

    private static String likeArg(String key) {
        return "%" + key.replace("!", "!!").replace("%", "!%").replace("_", "!_") + "%";
    }

    public static Message findMsgByPacketId(Context ctx, String packetId) {
        List<Message> list = queryMessages(ctx, "SELECT * FROM " + TABLE + " WHERE packet_id=? LIMIT 1", packetId);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The rooms that hold messages, the external-call records left out. */
    public static List<String> findHasMsgChatRoomIds(Context ctx) {
        List<String> list = new ArrayList<>();
        try (Cursor c = db(ctx).rawQuery("SELECT DISTINCT chat_room_jid FROM " + TABLE
                + " WHERE NOT (" + EXTERNAL_CALL + ")", null)) {
            while (c.moveToNext()) {
                list.add(c.getString(0));
            }
        }
        return list;
    }

    /** Room jid to the number of its text messages that contain key, ignoring case. */
    public static Map<String, Integer> findContent(Context ctx, String key) {
        return countByRoom(ctx, null, "recalled=0 AND " + TEXT_CONTENT + " AND content LIKE ? ESCAPE '!'", likeArg(key));
    }

    /** Room jid to its unread messages not sent by receiver, for the rooms of jids. */
    public static Map<String, Integer> countNotReadMsgForAllRooms(Context ctx, Set<String> jids, String receiver) {
        return countByRoom(ctx, jids, UNREAD, StringUtils.defaultString(receiver));
    }

    /** Room jid to its unread messages that mention the user receiver. */
    public static Map<String, Integer> hasMeCountForAllRooms(Context ctx, Set<String> jids, String receiver) {
        return countByRoom(ctx, jids, "has_me=1 AND " + UNREAD, StringUtils.defaultString(receiver));
    }

    /** The newest message of each room of jids. */
    public static Map<String, Message> getLastMsgMap(Context ctx, Set<String> jids) {
        Map<String, Message> map = new HashMap<>();
        // SQLite fills the bare columns from the row that holds the MAX.
        for (Message m : queryMessages(ctx, "SELECT *, MAX(server_time) FROM " + TABLE + " GROUP BY chat_room_jid")) {
            if (jids.contains(m.getChatRoomJid())) {
                map.put(m.getChatRoomJid(), m);
            }
        }
        return map;
    }

    public static Message lastExternalCallMsg(Context ctx) {
        List<Message> list = queryMessages(ctx, "SELECT * FROM " + TABLE + " WHERE " + EXTERNAL_CALL
                + " ORDER BY server_time DESC LIMIT 1");
        return list.isEmpty() ? null : list.get(0);
    }

    public static int lastExternalCallUnread(Context ctx, String receiver) {
        try (Cursor c = db(ctx).rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE " + EXTERNAL_CALL + " AND " + UNREAD,
                new String[]{StringUtils.defaultString(receiver)})) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    /**
     * The numbers of the trunk rooms with call records of msgTypes whose number contains q,
     * most recent first, at most limit of them.
     */
    public static List<String> findExternalCallMsgList2(Context ctx, List<Integer> msgTypes, String q, int limit) {
        List<String> list = new ArrayList<>();
        String[] args = new String[msgTypes.size()];
        StringBuilder in = new StringBuilder();
        for (int i = 0; i < args.length; i++) {
            args[i] = String.valueOf(msgTypes.get(i));
            in.append(i == 0 ? "?" : ",?");
        }
        try (Cursor c = db(ctx).rawQuery("SELECT chat_room_jid, MAX(server_time) t FROM " + TABLE
                + " WHERE msg_type IN (" + in + ") AND chat_room_jid LIKE '%!_@@!_%' ESCAPE '!'"
                + " GROUP BY chat_room_jid ORDER BY t DESC", args)) {
            while (c.moveToNext() && list.size() < limit) {
                String number = StringUtils.substringAfter(c.getString(0), "_@@_");
                if (number.contains(q) && !list.contains(number)) {
                    list.add(number);
                }
            }
        }
        return list;
    }

    /** The voicemail and recording messages of a room. */
    public static List<Message> findRecordingVoicemail(Context ctx, String roomJid) {
        return queryMessages(ctx, "SELECT * FROM " + TABLE + " WHERE chat_room_jid=? AND msg_type IN (12,13,1005,1006)", roomJid);
    }

    /** The server event ids of a room's messages. */
    public static Set<Long> findMsgsEventIdList(Context ctx, String roomJid) {
        Set<Long> set = new HashSet<>();
        try (Cursor c = db(ctx).rawQuery("SELECT chat_event_id FROM " + TABLE + " WHERE chat_room_jid=? AND chat_event_id>0",
                new String[]{roomJid})) {
            while (c.moveToNext()) {
                set.add(c.getLong(0));
            }
        }
        return set;
    }

    /** The oldest event id of the stored messages, null when none has one. */
    public static Long getOldestEventId(Context ctx) {
        try (Cursor c = db(ctx).rawQuery("SELECT MIN(sync_event_id) FROM " + TABLE + " WHERE sync_event_id>0", null)) {
            return c.moveToFirst() && !c.isNull(0) ? c.getLong(0) : null;
        }
    }

    /** The newest event id of the stored messages, null when none has one. */
    public static Long getNewestEventId(Context ctx) {
        try (Cursor c = db(ctx).rawQuery("SELECT MAX(sync_event_id) FROM " + TABLE + " WHERE sync_event_id>0", null)) {
            return c.moveToFirst() && !c.isNull(0) ? c.getLong(0) : null;
        }
    }

    /** The event ids of the messages stored without their content. */
    public static List<Long> findLazyContentEventIds(Context ctx) {
        List<Long> list = new ArrayList<>();
        try (Cursor c = db(ctx).rawQuery("SELECT chat_event_id FROM " + TABLE + " WHERE lazy_content=1 AND chat_event_id>0", null)) {
            while (c.moveToNext()) {
                list.add(c.getLong(0));
            }
        }
        return list;
    }

    /**
     * Sets the read state of the messages with an event id that others (not receiver) sent: unread
     * exactly when unreadIds holds their event id.
     */
    public static void applyUnreadEventIds(Context ctx, Set<Long> unreadIds, String receiver) {
        SQLiteDatabase db = db(ctx);
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put("is_read", 1);
            db.update(TABLE, cv, "chat_event_id>0 AND (from_jid IS NULL OR from_jid<>?)",
                    new String[]{StringUtils.defaultString(receiver)});
            cv.put("is_read", 0);
            for (Long id : unreadIds) {
                db.update(TABLE, cv, "chat_event_id=? AND (from_jid IS NULL OR from_jid<>?)",
                        new String[]{String.valueOf(id), StringUtils.defaultString(receiver)});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static int update(Context ctx, ContentValues cv, String where, String... args) {
        return db(ctx).update(TABLE, cv, where, args);
    }

    private static int updateByPacketId(Context ctx, String packetId, ContentValues cv) {
        return update(ctx, cv, "packet_id=?", packetId);
    }

    public static void updateChatMsgChatEventId(Context ctx, String packetId, long chatEventId) {
        ContentValues cv = new ContentValues();
        cv.put("chat_event_id", chatEventId);
        updateByPacketId(ctx, packetId, cv);
    }

    public static void updateChatMsgSyncEventId(Context ctx, String packetId, long syncEventId) {
        ContentValues cv = new ContentValues();
        cv.put("sync_event_id", syncEventId);
        updateByPacketId(ctx, packetId, cv);
    }

    public static void updateChatMsgStatus(Context ctx, String packetId, String status) {
        ContentValues cv = new ContentValues();
        cv.put("status", status);
        updateByPacketId(ctx, packetId, cv);
    }

    /** Sets the status and the download URL the upload produced. */
    public static void updateChatMsgStatus(Context ctx, String packetId, String status, String fileDownloadUrl) {
        ContentValues cv = new ContentValues();
        cv.put("status", status);
        cv.put("file_url", fileDownloadUrl);
        updateByPacketId(ctx, packetId, cv);
    }

    /** Moves every message in status from to status to. */
    public static void updateAllMsgStatus(Context ctx, String from, String to) {
        ContentValues cv = new ContentValues();
        cv.put("status", to);
        update(ctx, cv, "status=?", from);
    }

    public static void updateChatMsgReadCountInfo(Context ctx, String packetId, int readerCount, String readerList) {
        ContentValues cv = new ContentValues();
        cv.put("reader_count", readerCount);
        cv.put("reader_list", readerList);
        updateByPacketId(ctx, packetId, cv);
    }

    public static void updateChatRoomMsgPlayedStatusByChatEventId(Context ctx, long chatEventId) {
        ContentValues cv = new ContentValues();
        cv.put("is_played", 1);
        update(ctx, cv, "chat_event_id=?", String.valueOf(chatEventId));
    }

    public static void updateMsgPlayed(Context ctx, long id) {
        ContentValues cv = new ContentValues();
        cv.put("is_played", 1);
        update(ctx, cv, "_id=?", String.valueOf(id));
    }

    /** Marks a message recalled; it no longer counts as unread nor matches a search. */
    public static void updateMsgRecalled(Context ctx, String packetId) {
        ContentValues cv = new ContentValues();
        cv.put("recalled", 1);
        updateByPacketId(ctx, packetId, cv);
    }

    /**
     * Marks the room's unread messages read and returns the server event ids of those that had
     * one.
     */
    public static List<Long> markRoomMsgAsRead(Context ctx, String roomJid, String receiver) {
        List<Long> eventIds = new ArrayList<>();
        String where = "chat_room_jid=? AND " + UNREAD;
        String[] args = {roomJid, StringUtils.defaultString(receiver)};
        SQLiteDatabase db = db(ctx);
        db.beginTransaction();
        try {
            try (Cursor c = db.rawQuery("SELECT chat_event_id FROM " + TABLE + " WHERE " + where, args)) {
                while (c.moveToNext()) {
                    if (c.getLong(0) > 0) {
                        eventIds.add(c.getLong(0));
                    }
                }
            }
            ContentValues cv = new ContentValues();
            cv.put("is_read", 1);
            db.update(TABLE, cv, where, args);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return eventIds;
    }

    /**
     * The local ids of the voicemail (12, 1005) or recording (13, 1006) messages that carry the
     * server's voice item id as "messageId" in their props.
     */
    public static List<Long> findVoiceMsgIds(Context ctx, boolean recording, long messageId) {
        List<Long> ids = new ArrayList<>();
        for (Message msg : queryMessages(ctx, "SELECT * FROM " + TABLE + " WHERE msg_type IN (" + (recording ? "13,1006" : "12,1005")
                + ") AND (props GLOB ? OR props GLOB ?)", "*\"messageId\":" + messageId + "[^0-9]*",
                "*\"messageId\":" + messageId)) {
            ids.add(msg.getId());
        }
        return ids;
    }

    public static void deleteMsg(Context ctx, long id) {
        db(ctx).delete(TABLE, "_id=?", new String[]{String.valueOf(id)});
    }

    public static void deleteMsgsByRoom(Context ctx, String roomJid) {
        db(ctx).delete(TABLE, "chat_room_jid=?", new String[]{roomJid});
    }

    // Reads of the chat room screen

    /** The room's messages, oldest first. */
    public static List<Message> findRoomMsgs(Context ctx, String roomJid) {
        return queryMessages(ctx, "SELECT * FROM " + TABLE + " WHERE chat_room_jid=? ORDER BY server_time, _id", roomJid);
    }

    // For the history screens

    /** The room's text messages that contain key, ignoring case, newest first. */
    public static List<Message> findContentMsgs(Context ctx, String roomJid, String key) {
        return queryMessages(ctx, "SELECT * FROM " + TABLE + " WHERE chat_room_jid=? AND recalled=0 AND " + TEXT_CONTENT
                + " AND content LIKE ? ESCAPE '!' ORDER BY server_time DESC", roomJid, likeArg(key));
    }

    /** The trunk call records, newest first. */
    public static List<Message> findExternalCallMsgs(Context ctx) {
        return queryMessages(ctx, "SELECT * FROM " + TABLE + " WHERE " + EXTERNAL_CALL + " ORDER BY server_time DESC");
    }
}
