/*
 * Stores bulletins in two SQLite tables: one row per bulletin, whose header columns are filled
 * first and whose body columns later, and numbered attachments keyed by bulletin id and index.
 * Header writes go through headerValues, and every header read goes through queryHeaders, which
 * orders by start time, newest first. A body becomes visible to getBulletinDetail only after
 * saveBulletinDetails sets has_detail, and getBulletinIdsWithoutDetail lists the bulletins still
 * waiting. Read and mark flags are stored as 0 or 1 and turned back into booleans on read.
 */
package com.torbeto.mobile.ezuc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torbeto.ezuc.bean.web.LiteBulletinAttachment;
import com.torbeto.ezuc.bean.web.LiteBulletinDetail;
import com.torbeto.ezuc.bean.web.LiteBulletinHeader;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Published bulletins: the list header with its read and mark state, and, once fetched, the body
 * (has_detail) with its attachments.
 */
public class UCDBBulletin {
    static final String TABLE = "bulletin";
    static final String ATTACHMENT_TABLE = "bulletin_attachment";
    /**
     * Column order matters: queryHeaders reads these by position, 0 to 6.
     */
    private static final String HEADER_COLUMNS = "id, subject, summary, type_name, start_time, is_read, is_mark";

    public static void createTable(SQLiteDatabase db) {
        // read_count and has_detail default to 0, so a header inserted alone counts as not yet
        // fetched.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, subject TEXT, summary TEXT, type_name TEXT,"
                + " start_time INTEGER, is_read INTEGER, is_mark INTEGER, content TEXT, read_count INTEGER DEFAULT 0,"
                + " subject_photo TEXT, has_detail INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE " + ATTACHMENT_TABLE + " (bulletin_id INTEGER, idx INTEGER, file_name TEXT, url TEXT,"
                + " PRIMARY KEY (bulletin_id, idx))");
    }

    private static SQLiteDatabase db(Context ctx) {
        return UCDBHelper.getInstance(ctx).getWritableDatabase();
    }

    private static String[] idArg(long id) {
        return new String[]{String.valueOf(id)};
    }

    /**
     * Leaves out id and is_read so the same values serve both insert and update; each caller adds
     * what it needs.
     */
    private static ContentValues headerValues(LiteBulletinHeader header) {
        ContentValues cv = new ContentValues();
        cv.put("subject", header.getSubject());
        cv.put("summary", header.getSummary());
        cv.put("type_name", header.getTypeName());
        cv.put("start_time", header.getStart());
        cv.put("is_mark", header.isMark());
        return cv;
    }

    public static boolean existBulletinById(Context ctx, long id) {
        return getBulletinHeader(ctx, id) != null;
    }

    public static void addBulletinHeader(Context ctx, LiteBulletinHeader header) {
        ContentValues cv = headerValues(header);
        cv.put("id", header.getId());
        cv.put("is_read", header.isRead());
        // A second insert with an existing id breaks the primary key; SQLiteDatabase.insert then
        // returns -1 and the stored row stays as it was.
        db(ctx).insert(TABLE, null, cv);
    }

    /** Updates the header; a bulletin read here stays read. */
    public static void updateBulletinHeader(Context ctx, LiteBulletinHeader header) {
        ContentValues cv = headerValues(header);
        // is_read is only ever set to true here, never back to false, so a header that arrives as
        // unread cannot undo a local read.
        if (header.isRead()) {
            cv.put("is_read", true);
        }
        db(ctx).update(TABLE, cv, "id=?", idArg(header.getId()));
    }

    public static void deleteBulletin(Context ctx, long id) {
        SQLiteDatabase db = db(ctx);
        // Both tables are cleared for the id, so no attachment rows remain for a deleted bulletin.
        db.delete(ATTACHMENT_TABLE, "bulletin_id=?", idArg(id));
        db.delete(TABLE, "id=?", idArg(id));
    }

    public static int countBulletinUnread(Context ctx) {
        try (Cursor c = db(ctx).rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE is_read=0", null)) {
            // COUNT always yields one row; the fallback to 0 only covers a cursor with none.
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    /**
     * where is joined into the SQL as text, so values must go through ? placeholders, matched by
     * args in order.
     */
    private static List<LiteBulletinHeader> queryHeaders(Context ctx, String where, String... args) {
        List<LiteBulletinHeader> list = new ArrayList<>();
        try (Cursor c = db(ctx).rawQuery("SELECT " + HEADER_COLUMNS + " FROM " + TABLE + " WHERE " + where
                + " ORDER BY start_time DESC", args)) {
            while (c.moveToNext()) {
                LiteBulletinHeader header = new LiteBulletinHeader();
                header.setId(c.getLong(0));
                header.setSubject(c.getString(1));
                header.setSummary(c.getString(2));
                header.setTypeName(c.getString(3));
                header.setStart(c.getLong(4));
                header.setRead(c.getInt(5) != 0);
                header.setMark(c.getInt(6) != 0);
                list.add(header);
            }
        }
        return list;
    }

    public static LiteBulletinHeader getBulletinHeader(Context ctx, long id) {
        List<LiteBulletinHeader> list = queryHeaders(ctx, "id=?", String.valueOf(id));
        return list.isEmpty() ? null : list.get(0);
    }

    /** Every bulletin, newest first; with a search key only those whose subject or summary has it. */
    public static List<LiteBulletinHeader> getBulletinList(Context ctx, String searchKey) {
        if (StringUtils.isBlank(searchKey)) {
            // The condition 1 is always true, so a blank or null key returns every bulletin.
            return queryHeaders(ctx, "1");
        }
        // The key is trimmed and its LIKE wildcards are escaped with !, with ! itself escaped
        // first so later escapes are not doubled: 50%_off becomes %50!%!_off%, which matches that
        // text literally anywhere in the field.
        String like = "%" + searchKey.trim().replace("!", "!!").replace("%", "!%").replace("_", "!_") + "%";
        // The same pattern is bound twice, once for each column.
        return queryHeaders(ctx, "subject LIKE ? ESCAPE '!' OR summary LIKE ? ESCAPE '!'", like, like);
    }

    public static List<LiteBulletinHeader> getBulletinListByUnread(Context ctx) {
        return queryHeaders(ctx, "is_read=0");
    }

    public static List<LiteBulletinHeader> getBulletinListByMarked(Context ctx) {
        return queryHeaders(ctx, "is_mark=1");
    }

    /** The ids of the bulletins whose body has not been fetched yet. */
    public static List<Long> getBulletinIdsWithoutDetail(Context ctx) {
        List<Long> list = new ArrayList<>();
        // A bulletin counts as waiting until saveBulletinDetails sets has_detail to 1.
        try (Cursor c = db(ctx).rawQuery("SELECT id FROM " + TABLE + " WHERE has_detail=0", null)) {
            while (c.moveToNext()) {
                list.add(c.getLong(0));
            }
        }
        return list;
    }

    public static void markBulletinAsReaded(Context ctx, long id) {
        ContentValues cv = new ContentValues();
        cv.put("is_read", true);
        db(ctx).update(TABLE, cv, "id=?", idArg(id));
    }

    public static void markBulletinAsMarked(Context ctx, long id, boolean mark) {
        ContentValues cv = new ContentValues();
        cv.put("is_mark", mark);
        db(ctx).update(TABLE, cv, "id=?", idArg(id));
    }

    public static void saveBulletinReadcount(Context ctx, long id, int count) {
        ContentValues cv = new ContentValues();
        cv.put("read_count", count);
        db(ctx).update(TABLE, cv, "id=?", idArg(id));
    }

    /** Stores the body of a stored bulletin and replaces its attachments. */
    public static void saveBulletinDetails(Context ctx, LiteBulletinDetail detail) {
        SQLiteDatabase db = db(ctx);
        // The transaction makes the body update, the removal of the old attachments and the
        // inserts of the new ones commit together or not at all.
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put("content", detail.getContent());
            cv.put("read_count", detail.getCount());
            cv.put("subject_photo", detail.getSubjectPhoto());
            cv.put("has_detail", true);
            // The bulletin row must already exist; for an id that is not stored this updates no
            // row, so no body is saved.
            db.update(TABLE, cv, "id=?", idArg(detail.getId()));
            // Old attachments are deleted first, so the new list replaces them rather than mixing
            // with them; a null file list leaves the bulletin with none.
            db.delete(ATTACHMENT_TABLE, "bulletin_id=?", idArg(detail.getId()));
            // getFiles is checked on each pass, so null just skips the loop. Two files with the
            // same index clash on the key; insert then returns -1 for the second without throwing,
            // so the transaction still commits.
            for (int i = 0; detail.getFiles() != null && i < detail.getFiles().size(); i++) {
                LiteBulletinAttachment att = detail.getFiles().get(i);
                ContentValues av = new ContentValues();
                av.put("bulletin_id", detail.getId());
                av.put("idx", att.getIndex());
                av.put("file_name", att.getFileName());
                av.put("url", att.getUrl());
                db.insert(ATTACHMENT_TABLE, null, av);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static List<LiteBulletinAttachment> queryAttachments(Context ctx, String where, String... args) {
        List<LiteBulletinAttachment> list = new ArrayList<>();
        try (Cursor c = db(ctx).rawQuery("SELECT bulletin_id, idx, file_name, url FROM " + ATTACHMENT_TABLE + " WHERE "
                + where + " ORDER BY idx", args)) {
            while (c.moveToNext()) {
                LiteBulletinAttachment att = new LiteBulletinAttachment();
                // The attachment's id is set to its bulletin id, from column 0.
                att.setId(c.getLong(0));
                att.setIndex(c.getInt(1));
                att.setFileName(c.getString(2));
                att.setUrl(c.getString(3));
                list.add(att);
            }
        }
        return list;
    }

    /** The body of the bulletin, or null until it has been fetched. */
    public static LiteBulletinDetail getBulletinDetail(Context ctx, long id) {
        try (Cursor c = db(ctx).rawQuery("SELECT content, read_count, subject_photo FROM " + TABLE
                + " WHERE id=? AND has_detail=1", idArg(id))) {
            if (!c.moveToFirst()) {
                return null;
            }
            LiteBulletinDetail detail = new LiteBulletinDetail();
            detail.setId(id);
            detail.setContent(c.getString(0));
            detail.setCount(c.getInt(1));
            detail.setSubjectPhoto(c.getString(2));
            detail.setFiles(queryAttachments(ctx, "bulletin_id=?", String.valueOf(id)));
            return detail;
        }
    }

    public static LiteBulletinAttachment getBulletinAttachment(Context ctx, long id, int index) {
        // The key allows at most one match for a bulletin id and index.
        List<LiteBulletinAttachment> list = queryAttachments(ctx, "bulletin_id=? AND idx=?", String.valueOf(id), String.valueOf(index));
        return list.isEmpty() ? null : list.get(0);
    }
}
