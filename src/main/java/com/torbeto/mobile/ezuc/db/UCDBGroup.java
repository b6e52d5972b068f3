/*
 * Stores the user's groups from server JSON and answers membership questions from them. saveGroups
 * writes one contact_group row per group and one group_member row per member, with the member's
 * array index as its position; each save of a group replaces its earlier member rows. The readers
 * join the two tables: isInFavorite tests one member, findFavoriteGroup turns favorite members
 * into contact or chat room objects in position order, findMyChatRoomGroup gathers chat rooms from
 * named groups, and findGroupParticipants turns one group's members into jids. All of them go
 * through the database that UCDBContact.db returns, and createTable must have run on it first.
 */
package com.torbeto.mobile.ezuc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.bean.LiteMyContact;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The user's groups from "group.getMyGroupList": the favorites group (favorite true) and named
 * groups. A group arrives as {"id", "name", "favorite", "memberList": [{"id", "type"}]}; a member's
 * type is 0 employee and 1 location (id: the server id), 2 personal contact (id: its id) or 3 chat
 * room (id: the room jid).
 */
public class UCDBGroup {
    private static final String TABLE = "contact_group";
    private static final String MEMBER_TABLE = "group_member";
    /**
     * Values of member_type; they must match the server's "type" numbers.
     */
    public static final int MEMBER_EMPLOYEE = 0;
    public static final int MEMBER_LOCATION = 1;
    public static final int MEMBER_EXTERNAL_CONTACT = 2;
    public static final int MEMBER_CHAT_ROOM = 3;

    public static void createTable(SQLiteDatabase db) {
        // id is the primary key, so saveGroups' CONFLICT_REPLACE overwrites a group's row instead
        // of adding a second one.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, name TEXT, favorite INTEGER)");
        // No key here: one member can appear in several rows, and position is the only ordering
        // kept.
        db.execSQL("CREATE TABLE " + MEMBER_TABLE + " (group_id INTEGER, member_type INTEGER, member_id TEXT, position INTEGER)");
    }

    /** Stores each group over its earlier copy, members included. */
    public static void saveGroups(Context ctx, JSONArray groups) throws JSONException {
        SQLiteDatabase db = UCDBContact.db(ctx);
        db.beginTransaction();
        try {
            for (int i = 0; i < groups.length(); i++) {
                JSONObject group = groups.getJSONObject(i);
                // getLong throws JSONException on a missing or non-numeric id, which skips
                // setTransactionSuccessful, so a bad group rolls back the whole batch. A JSON id
                // of 42 is stored as "42".
                String id = String.valueOf(group.getLong("id"));
                ContentValues values = new ContentValues();
                values.put("id", id);
                values.put("name", group.optString("name"));
                values.put("favorite", group.optBoolean("favorite") ? 1 : 0);
                db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                // Clears the old members first; without this, saving a group twice would double
                // its member rows.
                db.delete(MEMBER_TABLE, "group_id=?", new String[]{id});
                JSONArray members = group.optJSONArray("memberList");
                // A missing memberList leaves the group with no members.
                for (int j = 0; members != null && j < members.length(); j++) {
                    JSONObject member = members.getJSONObject(j);
                    ContentValues m = new ContentValues();
                    m.put("group_id", id);
                    m.put("member_type", member.getInt("type"));
                    m.put("member_id", member.getString("id"));
                    // The index in memberList, which findFavoriteGroup sorts by.
                    m.put("position", j);
                    db.insert(MEMBER_TABLE, null, m);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Runs without a transaction, so a failure part way leaves the earlier ids deleted; an unknown
     * id deletes nothing.
     */
    public static void deleteGroups(Context ctx, Collection<String> groupIds) {
        SQLiteDatabase db = UCDBContact.db(ctx);
        for (String id : groupIds) {
            db.delete(TABLE, "id=?", new String[]{id});
            db.delete(MEMBER_TABLE, "group_id=?", new String[]{id});
        }
    }

    public static boolean isInFavorite(Context ctx, String memberId, int memberType) {
        // Both type and id must match, since the same id string can exist under different member
        // types.
        try (Cursor c = UCDBContact.db(ctx).rawQuery("SELECT 1 FROM " + MEMBER_TABLE + " m JOIN " + TABLE
                        + " g ON g.id=m.group_id WHERE g.favorite=1 AND m.member_type=? AND m.member_id=?",
                new String[]{String.valueOf(memberType), memberId})) {
            return c.moveToFirst();
        }
    }

    /**
     * The favorites in their saved order: employees always, locations and personal contacts when
     * withPhoneTargets, chat rooms when withChatRooms. key keeps the contacts whose name, pinyin or
     * company contains it, and then no chat room; excludes are jids left out.
     */
    public static List<Object> findFavoriteGroup(Context ctx, String key, boolean withPhoneTargets, boolean withChatRooms,
                                                 Set<String> excludes) {
        // null means no filter. A key of "  Ann " becomes "ann"; a blank key becomes null.
        String search = StringUtils.isBlank(key) ? null : key.trim().toLowerCase(Locale.ROOT);
        List<Object> result = new ArrayList<>();
        try (Cursor c = UCDBContact.db(ctx).rawQuery("SELECT m.member_type, m.member_id FROM " + MEMBER_TABLE + " m JOIN "
                + TABLE + " g ON g.id=m.group_id WHERE g.favorite=1 ORDER BY m.position", null)) {
            while (c.moveToNext()) {
                int type = c.getInt(0);
                String id = c.getString(1);
                Object item = null;
                String jid = null;
                // Employees pass whatever the flags are; locations need withPhoneTargets.
                if (type == MEMBER_EMPLOYEE || (type == MEMBER_LOCATION && withPhoneTargets)) {
                    LiteContact contact = UCDBContact.getContactById(ctx, type, id);
                    if (contact != null && (search == null
                            || UCDBContact.searchText(contact.getName(), contact.getEnglishName()).contains(search))) {
                        item = contact;
                        jid = contact.getJid();
                    }
                }
                else if (type == MEMBER_EXTERNAL_CONTACT && withPhoneTargets) {
                    // Long.parseLong throws NumberFormatException if a stored personal contact id
                    // is not a number.
                    LiteMyContact contact = UCDBExternalContact.getExternalContactById(ctx, Long.parseLong(id));
                    if (contact != null && (search == null
                            || UCDBContact.searchText(contact.getName(), contact.getCompany()).contains(search))) {
                        item = contact;
                        // Built only for the excludes check: member id "7" gives
                        // "7@externalcontact".
                        jid = id + "@externalcontact";
                    }
                }
                else if (type == MEMBER_CHAT_ROOM && withChatRooms && search == null) {
                    List<?> rooms = UCDBChatRoom.getChatRoomsByContactJids(ctx, Set.of(id));
                    item = rooms.isEmpty() ? null : rooms.get(0);
                    jid = id;
                }
                // A member whose lookup failed or did not match leaves item null and is dropped; a
                // null excludes drops nothing.
                if (item != null && (excludes == null || !excludes.contains(jid))) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /** The chat rooms in the user's named groups whose name contains key (all groups for a blank key). */
    public static List<Object> findMyChatRoomGroup(Context ctx, String key) {
        // A set, so a room listed in several named groups comes back once.
        Set<String> roomJids = new HashSet<>();
        try (Cursor c = UCDBContact.db(ctx).rawQuery("SELECT m.member_id FROM " + MEMBER_TABLE + " m JOIN " + TABLE
                        + " g ON g.id=m.group_id WHERE g.favorite=0 AND m.member_type=? AND instr(lower(g.name), ?)>0",
                new String[]{String.valueOf(MEMBER_CHAT_ROOM), StringUtils.trimToEmpty(key).toLowerCase(Locale.ROOT)})) {
            while (c.moveToNext()) {
                roomJids.add(c.getString(0));
            }
        }
        return new ArrayList<>(UCDBChatRoom.getChatRoomsByContactJids(ctx, roomJids));
    }

    /** The jids of the members of the groups with this name; contacts not stored are left out. */
    public static List<String> findGroupParticipants(Context ctx, String groupName) {
        List<String> jids = new ArrayList<>();
        // Names are matched exactly; several groups with this name all contribute, and duplicate
        // jids are kept.
        try (Cursor c = UCDBContact.db(ctx).rawQuery("SELECT m.member_type, m.member_id FROM " + MEMBER_TABLE + " m JOIN "
                + TABLE + " g ON g.id=m.group_id WHERE g.name=?", new String[]{groupName})) {
            while (c.moveToNext()) {
                int type = c.getInt(0);
                String id = c.getString(1);
                if (type == MEMBER_EXTERNAL_CONTACT) {
                    jids.add(id + "@externalcontact");
                }
                else if (type == MEMBER_CHAT_ROOM) {
                    jids.add(id);
                }
                else {
                    // Employees, locations and any other type go through the contact lookup.
                    LiteContact contact = UCDBContact.getContactById(ctx, type, id);
                    if (contact != null) {
                        jids.add(contact.getJid());
                    }
                }
            }
        }
        return jids;
    }
}
