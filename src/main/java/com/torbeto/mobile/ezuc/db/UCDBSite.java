/*
 * Stores sites as Gson JSON in the data column, in the database that UCDBContact.db returns. id
 * and prefix are copied into their own columns for ordering and lookup. replaceAllSites is this
 * class's only writer and swaps the whole set at once. The getters rebuild LiteSite objects from
 * the JSON.
 */
package com.torbeto.mobile.ezuc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.torbeto.ezuc.bean.web.LiteSite;

import java.util.ArrayList;
import java.util.List;

/**
 * The company's PBX sites, kept as the server sends them.
 */
public class UCDBSite {
    private static final String TABLE = "site";
    private static final Gson GSON = new Gson();

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, prefix TEXT, data TEXT)");
    }

    public static List<LiteSite> getAllSites(Context ctx) {
        List<LiteSite> sites = new ArrayList<>();
        // Sites come back in ascending id order.
        try (Cursor c = UCDBContact.db(ctx).rawQuery("SELECT data FROM " + TABLE + " ORDER BY id", null)) {
            while (c.moveToNext()) {
                sites.add(GSON.fromJson(c.getString(0), LiteSite.class));
            }
        }
        return sites;
    }

    public static LiteSite getSite(Context ctx, long siteId) {
        return get(ctx, "id=?", String.valueOf(siteId));
    }

    public static LiteSite getSiteByPrefix(Context ctx, String prefix) {
        // prefix is not unique in the table, so when several rows match, the first row SQLite
        // returns wins.
        return get(ctx, "prefix=?", prefix);
    }

    /** Replaces every stored site with the given ones. */
    public static void replaceAllSites(Context ctx, List<LiteSite> sites) {
        SQLiteDatabase db = UCDBContact.db(ctx);
        db.beginTransaction();
        try {
            // Deleting and inserting inside one transaction means a failure before
            // setTransactionSuccessful rolls back to the old sites. An empty list leaves the table
            // empty.
            db.delete(TABLE, null, null);
            for (LiteSite site : sites) {
                ContentValues values = new ContentValues();
                values.put("id", site.getId());
                values.put("prefix", site.getPrefix());
                values.put("data", GSON.toJson(site));
                db.insert(TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static LiteSite get(Context ctx, String where, String arg) {
        // where is always one of the two fixed fragments from the getters, with one placeholder.
        // The value is bound, and no match gives null.
        try (Cursor c = UCDBContact.db(ctx).rawQuery("SELECT data FROM " + TABLE + " WHERE " + where, new String[]{arg})) {
            return c.moveToFirst() ? GSON.fromJson(c.getString(0), LiteSite.class) : null;
        }
    }
}
