/*
 * Keeps message channels in the message_channel table, keyed by their server id. values builds the
 * columns for insert and update, and addMessageChannel adds the id itself. queryOne reads the
 * first matching row into a MessageChannel by column position. The id and jid lookups, the
 * existence check and getPhotoTimestamp are all built on queryOne.
 */
package com.torbeto.mobile.ezuc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torbeto.mobile.ezuc.bean.MessageChannel;

/** The message channels (API users) that can post to the user. */
public class UCDBMessageChannel {
    static final String TABLE = "message_channel";
    /**
     * queryOne reads by index, so this order must match its getLong(0) through getLong(4).
     */
    private static final String COLUMNS = "id, jid, name, photo_flag, last_update_icon";

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, jid TEXT, name TEXT, photo_flag INTEGER,"
                + " last_update_icon INTEGER)");
    }

    private static SQLiteDatabase db(Context ctx) {
        return UCDBHelper.getInstance(ctx).getWritableDatabase();
    }

    /**
     * Leaves out id, so updateMessageChannel never changes a row's key.
     */
    private static ContentValues values(MessageChannel channel) {
        ContentValues cv = new ContentValues();
        cv.put("jid", channel.getJid());
        cv.put("name", channel.getName());
        cv.put("photo_flag", channel.isPhotoFlag());
        cv.put("last_update_icon", channel.getLastUpdateIcon());
        return cv;
    }

    private static MessageChannel queryOne(Context ctx, String where, String arg) {
        try (Cursor c = db(ctx).rawQuery("SELECT " + COLUMNS + " FROM " + TABLE + " WHERE " + where, new String[]{arg})) {
            // No matching row gives null, which existChannelById and getPhotoTimestamp treat as
            // not stored.
            if (!c.moveToFirst()) {
                return null;
            }
            MessageChannel channel = new MessageChannel();
            channel.setId(c.getLong(0));
            channel.setJid(c.getString(1));
            channel.setName(c.getString(2));
            // photo_flag is stored as an integer; any nonzero value reads back as true.
            channel.setPhotoFlag(c.getInt(3) != 0);
            channel.setLastUpdateIcon(c.getLong(4));
            return channel;
        }
    }

    public static boolean existChannelById(Context ctx, long id) {
        return getMessageChannelById(ctx, id) != null;
    }

    public static void addMessageChannel(Context ctx, MessageChannel channel) {
        ContentValues cv = values(channel);
        cv.put("id", channel.getId());
        // SQLiteDatabase.insert returns -1 instead of throwing when the id already exists, and the
        // stored row is left as it was.
        db(ctx).insert(TABLE, null, cv);
    }

    public static void updateMessageChannel(Context ctx, MessageChannel channel) {
        // Changes nothing if no row has this id.
        db(ctx).update(TABLE, values(channel), "id=?", new String[]{String.valueOf(channel.getId())});
    }

    public static void deleteMessageChannel(Context ctx, long id) {
        db(ctx).delete(TABLE, "id=?", new String[]{String.valueOf(id)});
    }

    public static MessageChannel getMessageChannelById(Context ctx, long id) {
        return queryOne(ctx, "id=?", String.valueOf(id));
    }

    public static MessageChannel getMessageChannelByJid(Context ctx, String jid) {
        // jid has no unique constraint, so only the first matching row is returned.
        return queryOne(ctx, "jid=?", jid);
    }

    /** When the channel's icon last changed, 0 if the channel is not stored. */
    public static long getPhotoTimestamp(Context ctx, long id) {
        MessageChannel channel = getMessageChannelById(ctx, id);
        return channel != null ? channel.getLastUpdateIcon() : 0;
    }
}
