/*
 * Opens the SQLite file repaircenter.db at schema version 1. When the file is first created, it
 * builds the single RepairRecords table. The database is opened lazily, on the first
 * getReadableDatabase or getWritableDatabase call.
 */
package com.oplus.postmanservice.records;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 *  Repair Center Database Helper
 */
public class RepairRecordsDbHelper extends SQLiteOpenHelper {
    private static final String TAG = "RepairRecordsDbHelper";

    private static final int DbVersion = 1;

    private static final String DbName = "repaircenter.db";

    /**
     * All four columns are text and no key is declared, so the same RepairId can appear in any
     * number of rows, one per insert.
     */
    private static final String CREATE_REPAIR_RECORDS = "create table RepairRecords ("
            + "RepairTime text, "
            + "RepairId text, "
            + "RepairResult text, "
            + "RepairType text)";

    private Context mContext;

    public RepairRecordsDbHelper(Context context) {
        super(context, DbName, null, DbVersion);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creating table
        db.execSQL(CREATE_REPAIR_RECORDS);
        Log.d(TAG, "create repaircenter.db success");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
