/*
 * Keeps a per-user contacts table in the shared MIMC database, holding each doctor's name, photo
 * and IM user name plus an unread count. createTable must run for a user before the other methods
 * touch that user's table. saveContactList and getAllUnreadCount both resolve the table from the
 * currently logged-in user id, so they act on whoever is logged in at the moment of the call.
 */
package com.elvitec.android.aoyahealth.mimc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.entity.DoctorInfoEntity;

import java.util.ArrayList;

/**
 * 联系人（医生）表，表名按用户 id 区分，记录每个联系人的未读消息数
 */
public class MIMCContactsDao {

    /**
     * The context is ignored; the database always comes from the MIMCDBManager singleton.
     */
    public MIMCContactsDao(Context context) {
    }

    private static String table(String userId) {
        // Every character other than a letter, digit or underscore becomes an underscore, so the
        // id can be spliced into SQL as a table name. For example "ab-12" gives contacts_ab_12,
        // and a null id gives contacts_null.
        return "contacts_" + String.valueOf(userId).replaceAll("[^A-Za-z0-9_]", "_");
    }

    private SQLiteDatabase db() {
        return MIMCDBManager.getInstance().getDatabase();
    }

    /** 创建联系人数据表 */
    public void createTable(String userId) {
        db().execSQL("CREATE TABLE IF NOT EXISTS " + table(userId)
                + "(id TEXT PRIMARY KEY, name TEXT, userPhoto TEXT, hxUserName TEXT, unread INTEGER DEFAULT 0)");
    }

    /** 保存当前用户的联系人，已有联系人保留未读数 */
    public void saveContactList(ArrayList<DoctorInfoEntity> doctors) {
        String table = table(KYunHealthApplication.getInstance().getLoginUserId());
        SQLiteDatabase db = db();
        for (DoctorInfoEntity doctor : doctors) {
            ContentValues values = new ContentValues();
            values.put("name", doctor.getName());
            values.put("userPhoto", doctor.getUserPhoto());
            values.put("hxUserName", doctor.getHxUserName());
            // The update runs first so an existing row keeps its unread column. Only when no row
            // matched is the id added and a new row inserted, with unread starting at its default
            // of 0.
            if (db.update(table, values, "id = ?", new String[]{doctor.getId()}) == 0) {
                values.put("id", doctor.getId());
                db.insert(table, null, values);
            }
        }
    }

    /** 当前用户所有联系人的未读消息总数 */
    public int getAllUnreadCount() {
        Cursor cursor = db().rawQuery("SELECT SUM(unread) FROM "
                + table(KYunHealthApplication.getInstance().getLoginUserId()), null);
        // Falls back to 0 when the query returns no row.
        int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        return count;
    }
}
