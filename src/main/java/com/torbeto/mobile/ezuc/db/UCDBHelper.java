/*
 * Opens the app's single SQLite database "ezuc.db" through one shared SQLiteOpenHelper instance.
 * On first creation onCreate calls createTable on every DAO, so each table exists before any DAO
 * reads it. onUpgrade does nothing, so a schema change reaches existing installs only if
 * DB_VERSION is raised and onUpgrade is filled in.
 */
package com.torbeto.mobile.ezuc.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one SQLite database. Each DAO creates its own tables in createTable.
 */
public class UCDBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "ezuc.db";
    private static final int DB_VERSION = 1;
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static UCDBHelper sInstance;

    private UCDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * synchronized so two threads cannot each build a helper; the application context keeps a
     * short-lived Context from being held by the static field.
     */
    public static synchronized UCDBHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UCDBHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * SQLiteOpenHelper calls this only when the database file does not yet exist.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        UCDBContact.createTable(db);
        UCDBDept.createTable(db);
        UCDBSite.createTable(db);
        UCDBGroup.createTable(db);
        UCDBExternalContact.createTable(db);
        UCDBCustomer.createTable(db);
        UCDBConf.createTable(db);
        UserDatabase.createTable(db);
        UCDBChatRoom.createTable(db);
        UCDBMessage.createTable(db);
        UCDBMessageChannel.createTable(db);
        UCDBRemoteMark.createTable(db);
        UCDBReaderLog.createTable(db);
        UCDBBulletin.createTable(db);
        UCDBFaxDoc.createTable(db);
        UCDBPunchRecord.createTable(db);
        UCDBRecording.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema so far.
    }
}
