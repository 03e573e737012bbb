/*
 * Creates and opens the app's SQLite database kyhealth.db, version 1, through one shared helper.
 * onCreate runs only when the file does not yet exist and creates all seven tables in one pass. IF
 * NOT EXISTS makes each statement do nothing if its table is already there.
 */
package com.elvitec.android.aoyahealth.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库帮助类：建立 DataBaseManager 读写的七张表。
 * ACCOUNT_TABLE 与 FITBAND_TABLE 按列序号读取，列的顺序不可改动。
 */
public class KYDbOpenHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "kyhealth.db";
    private static final int DB_VERSION = 1;
    /**
     * A single static helper; getInstance rebuilds it when it was made for a different application
     * context.
     */
    private static KYDbOpenHelper instance;
    private final Context context;

    /** One helper per application: a new application (a new process) opens its own. */
    public static synchronized KYDbOpenHelper getInstance(Context context) {
        // The comparison is by reference to the application context. Calls from different
        // activities of the same app therefore reuse one helper instead of opening the file again.
        if (instance == null || instance.context != context.getApplicationContext()) {
            // It keeps the application context, not the caller's, so this static field never holds
            // an Activity.
            instance = new KYDbOpenHelper(context.getApplicationContext());
        }
        return instance;
    }

    private KYDbOpenHelper(Context context) {
        // A null cursor factory makes SQLite use its default cursors.
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS ACCOUNT_TABLE(user_id varchar PRIMARY KEY, user_name varchar, nick_name varchar, token varchar, head_img varchar, is_vip varchar)");
        db.execSQL("CREATE TABLE IF NOT EXISTS NOTIMESSAGE_TABLE(_id INTEGER PRIMARY KEY AUTOINCREMENT, userId TEXT, date INTEGER, module TEXT, content TEXT, unread INTEGER, url TEXT, postionDate TEXT, groupId TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS SPLASH_IMAGE_TABLE(_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, startDate TEXT, endDate TEXT, imageName TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS STEP_TABLE(_id INTEGER PRIMARY KEY AUTOINCREMENT, userId TEXT, step INTEGER, update_date TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS FITBAND_TABLE(id INTEGER PRIMARY KEY AUTOINCREMENT, sport TEXT, sleep TEXT, pulse TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS PILLOW_SLEEP_TABLE(ID INTEGER PRIMARY KEY AUTOINCREMENT, PRODUCT_UUID TEXT, START_SLEEP_TIME INTEGER, END_SLEEP_TIME INTEGER, DATE TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS PILLOW_SNORE_TABLE(ID INTEGER PRIMARY KEY AUTOINCREMENT, PRODUCT_UUID TEXT, START_SNORE_TIME INTEGER, END_SNORE_TIME INTEGER, DEVICE_WORK_TIME INTEGER, DATE TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
