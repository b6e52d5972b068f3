/*
 * Keeps the company's departments in the department table, keyed by server id, with each row
 * holding the department name as a column and its Gson JSON. The id-to-name map feeds
 * UCDBContact's grouping of the address book by department, while single departments are read back
 * by decoding the JSON. addDept inserts a new id, and updateDept and deleteDept address an
 * existing row by id, so callers choose between add and update, for example with isDeptExist.
 */
package com.torbeto.mobile.ezuc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.torbeto.ezuc.bean.web.LiteDepartment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The company's departments, kept as the server sends them; they name the address book's
 * department groups.
 */
public class UCDBDept {
    private static final String TABLE = "department";
    private static final Gson GSON = new Gson();

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, name TEXT, data TEXT)");
    }

    /** Every stored department id, in a list the caller may change. */
    public static List<Long> getAllDeptList(Context ctx) {
        List<Long> ids = new ArrayList<>();
        // There is no ORDER BY, so the ids come in whatever order SQLite returns the rows.
        try (Cursor c = UCDBContact.db(ctx).rawQuery("SELECT id FROM " + TABLE, null)) {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
        }
        return ids;
    }

    /**
     * Package-private, for UCDBContact. A department stored without a name maps to null, and
     * UCDBContact then falls back to the employee's department path.
     */
    static Map<Long, String> getAllDeptNames(Context ctx) {
        Map<Long, String> names = new HashMap<>();
        try (Cursor c = UCDBContact.db(ctx).rawQuery("SELECT id, name FROM " + TABLE, null)) {
            while (c.moveToNext()) {
                names.put(c.getLong(0), c.getString(1));
            }
        }
        return names;
    }

    public static boolean isDeptExist(Context ctx, long deptId) {
        // Decodes the whole stored JSON just to test whether the row is present.
        return getDept(ctx, deptId) != null;
    }

    public static LiteDepartment getDept(Context ctx, long deptId) {
        try (Cursor c = UCDBContact.db(ctx).rawQuery("SELECT data FROM " + TABLE + " WHERE id=?",
                new String[]{String.valueOf(deptId)})) {
            return c.moveToFirst() ? GSON.fromJson(c.getString(0), LiteDepartment.class) : null;
        }
    }

    public static void addDept(Context ctx, LiteDepartment dept) {
        ContentValues values = values(dept);
        // The id is added only for the insert; values() leaves it out because updates select rows
        // by it.
        values.put("id", dept.getId());
        UCDBContact.db(ctx).insert(TABLE, null, values);
    }

    public static void updateDept(Context ctx, long deptId, LiteDepartment dept) {
        // deptId picks the row, and dept's own id is not written, so the row keeps deptId even if
        // the two differ.
        UCDBContact.db(ctx).update(TABLE, values(dept), "id=?", new String[]{String.valueOf(deptId)});
    }

    public static void deleteDept(Context ctx, long deptId) {
        UCDBContact.db(ctx).delete(TABLE, "id=?", new String[]{String.valueOf(deptId)});
    }

    private static ContentValues values(LiteDepartment dept) {
        ContentValues values = new ContentValues();
        // The name is copied out of the JSON so that getAllDeptNames can read names without
        // decoding each row.
        values.put("name", dept.getName());
        values.put("data", GSON.toJson(dept));
        return values;
    }
}
