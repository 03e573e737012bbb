/*
 * Lazily creates one SQLiteOpenHelper over mimc.db at version 1 and hands out its writable
 * database. onCreate and onUpgrade do nothing because tables are created per user by
 * MIMCContactsDao.createTable.
 */
package com.elvitec.android.aoyahealth.mimc.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elvitec.android.aoyahealth.KYunHealthApplication;

/**
 * 即时通讯联系人数据库（每个用户一张联系人表，由 MIMCContactsDao 建立）
 */
public class MIMCDBManager {
    private static MIMCDBManager instance;
    private final SQLiteOpenHelper helper;

    private MIMCDBManager() {
        // Built on the application instance, so the helper is not tied to any single activity.
        helper = new SQLiteOpenHelper(KYunHealthApplication.getInstance(), "mimc.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized MIMCDBManager getInstance() {
        if (instance == null) {
            instance = new MIMCDBManager();
        }
        return instance;
    }

    public SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    public void closeDB() {
        // Closes the helper; a later getDatabase call reopens the database through the same
        // helper.
        helper.close();
    }
}
