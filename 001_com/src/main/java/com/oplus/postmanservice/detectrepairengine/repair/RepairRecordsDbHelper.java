/*
 * Opens the SQLite database repaircenter.db at schema version 1 and creates its single
 * RepairRecords table the first time the file is made.
 */
package com.oplus.postmanservice.detectrepairengine.repair;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 修复记录数据库帮助类
 */

public class RepairRecordsDbHelper extends SQLiteOpenHelper {

    private static final String TAG = "RepairRecordsDbHelper";
    private static final int VERSION = 1;

    public RepairRecordsDbHelper(Context context) {
        super(context, "repaircenter.db",
                null, VERSION);
    }

    /**
     * SQLiteOpenHelper calls this only when the database does not exist yet; all four columns are
     * text, so times, IDs and results are stored as strings.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table RepairRecords ("
                + "RepairTime text, "
                + "RepairId text, "
                + "RepairResult text, "
                + "RepairType text)");
        Log.d(TAG, "create repair center.db success");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
