package com.torbeto.mobile.ezuc.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torbeto.mobile.ezuc.contacthistory.ContactHistoryCache;
import com.torbeto.mobile.ezuc.db.UCDBHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DataCleanUtil {

    /**
     * Wipes the user's local data: every row of the database, the users' folders (photos,
     * bulletins, media), the sync state kept with them and the cached conversation list, so the
     * next login fetches everything again. The login, server and device settings stay.
     */
    public static void cleanUserData(Context context) {
        SQLiteDatabase db = UCDBHelper.getInstance(context).getWritableDatabase();
        List<String> tables = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'"
                + " AND name NOT LIKE 'sqlite!_%' ESCAPE '!' AND name<>'android_metadata'", null)) {
            while (c.moveToNext()) {
                tables.add(c.getString(0));
            }
        }
        db.beginTransaction();
        try {
            for (String table : tables) {
                db.delete(table, null, null);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        File[] userDirs = FileUtil.getAppRoot(context).listFiles((dir, name) -> name.startsWith("user_"));
        for (int i = 0; userDirs != null && i < userDirs.length; i++) {
            delete(userDirs[i]);
        }
        PreferencesUtil.cleanSyncData(context);
        ContactHistoryCache.save(null);
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }
}
