/*
 * Records repair outcomes and reads them back through the content provider at the RepairRecords
 * URI, using the app context's ContentResolver. One shared instance is created lazily. Its public
 * methods are synchronized on it, so within this process an insert and a scan never overlap. Each
 * insert stamps the row with the current time and with the detect type that DetectFilter reports.
 * Both queries read every row newest first and stop at the first match. If nothing matches, they
 * return a record that holds the sentinel time and IDLE_DIAGNOSIS.
 */
package com.oplus.postmanservice.records;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.oplus.postmanservice.PostmanApplication;
import com.oplus.postmanservice.constants.Constants;
import com.oplus.postmanservice.constants.DetectTypeEnum;
import com.oplus.postmanservice.records.repairbean.RepairResultFromDb;
import com.oplus.postmanservice.utils.DetectFilter;

/**
 * Repair Records Database Tool
 */
public class RepairRecordsUtils {
    private static final String TAG = "RepairRecordsUtils";

    private static volatile RepairRecordsUtils sInstance;

    private RepairRecordsUtils() {
    }

    /**
     * The first call creates the instance, and every later call returns that same object.
     */
    public static synchronized RepairRecordsUtils getInstance() {
        if (sInstance == null) {
            synchronized (RepairRecordsUtils.class) {
                if (sInstance == null) {
                    sInstance = new RepairRecordsUtils();
                }
            }
        }
        return sInstance;
    }

    /**
     * Insert Repair Result
     * @param repairId   : repair id
     * @param repairResult  : repair result
     *
     */
    public synchronized void insertRepairResult(String repairId, String repairResult) {
        // The detect type is stored by its enum name, so the queries can rebuild it later with
        // valueOf.
        DetectTypeEnum detectType = DetectFilter.getInstance().getCurrentDetectType();
        // Epoch milliseconds; the RepairTime DESC sort in the queries relies on this value.
        Long repairTime = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("RepairTime", repairTime);
        values.put("RepairId", repairId);
        values.put("RepairResult", repairResult);
        values.put("RepairType", detectType.toString());

        // The URI of the new row that the provider returns is not used.
        PostmanApplication.getAppContext().getContentResolver().insert(createRepairRecordsUrl(), values);
    }

    /**
     * Query the latest repair record for a repair id
     *
     * @param repairId : The primary key of the fault that needs to be checked
     *
     * @return: repair record
     */
    public synchronized RepairResultFromDb queryLatestRepairResult(String repairId) {
        Long repairTime = Constants.NO_REPAIR_RESULT_FOUND;
        String repairResult = null;
        DetectTypeEnum detectType = null;

        // No selection is passed, so every row comes back newest first and filtering happens in
        // the loop. The first row with this id is therefore the latest one.
        Cursor cursor = PostmanApplication.getAppContext().getContentResolver().query(createRepairRecordsUrl(),
                            null,
                            null,
                            null,
                            "RepairTime DESC");
        while (cursor.moveToNext()) {
            try {
                String tempId = cursor.getString(cursor.getColumnIndexOrThrow("RepairId"));
                // repairId must be non-null, because equals is called on it.
                if (!repairId.equals(tempId)) {
                    continue;
                }
                repairTime = cursor.getLong(cursor.getColumnIndexOrThrow("RepairTime"));
                repairResult = cursor.getString(cursor.getColumnIndexOrThrow("RepairResult"));
                // valueOf throws IllegalArgumentException for a stored name that is not a
                // DetectTypeEnum value, and getColumnIndexOrThrow throws it for a missing column.
                // The catch logs the error and the loop moves on to the next, older row.
                detectType = DetectTypeEnum.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("RepairType")));
                break;
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "queryLatestRepairResult: error ", e);
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        // Example: with no row for the id, repairTime keeps the sentinel, so the result is an
        // empty string and the type is IDLE_DIAGNOSIS.
        if (repairTime == Constants.NO_REPAIR_RESULT_FOUND) {
            repairResult = "";
            detectType = DetectTypeEnum.IDLE_DIAGNOSIS;
        }
        return new RepairResultFromDb(repairTime, repairId, repairResult, detectType);
    }

    /**
     *  Query local repair records based on the fault ID and repair result and return the last matching record
     * @param repairId   : The primary key of the fault that needs to be checked
     * @param repairResult : The success or failure of repair
     * @return repair record
     */
    public synchronized RepairResultFromDb queryLastRepairFromResult(String repairId, String repairResult) {
        // The scan works the same way, but a row must match both the id and the result text. The
        // returned record carries the caller's repairResult, not a value read from the row.
        Long repairTime = Constants.NO_REPAIR_RESULT_FOUND;
        DetectTypeEnum detectType = null;

        Cursor cursor = PostmanApplication.getAppContext().getContentResolver().query(createRepairRecordsUrl(),
                            null,
                            null,
                            null,
                            "RepairTime DESC");
        while (cursor.moveToNext()) {
            try {
                String tempId = cursor.getString(cursor.getColumnIndexOrThrow("RepairId"));
                if (repairId.equals(tempId)
                        && repairResult.equals(cursor.getString(cursor.getColumnIndexOrThrow("RepairResult")))) {
                    repairTime = cursor.getLong(cursor.getColumnIndexOrThrow("RepairTime"));
                    detectType = DetectTypeEnum.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("RepairType")));
                    break;
                }
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "queryLatestRepairResult: error ", e);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        // Unlike queryLatestRepairResult, the result text is not blanked here, so a not-found
        // record still carries the caller's repairResult.
        if (repairTime == Constants.NO_REPAIR_RESULT_FOUND) {
            detectType = DetectTypeEnum.IDLE_DIAGNOSIS;
        }
        return new RepairResultFromDb(repairTime, repairId, repairResult, detectType);
    }

    /**
     * The authority and the RepairRecords path match what the provider registers in its
     * UriMatcher.
     */
    private Uri createRepairRecordsUrl() {
        return Uri.parse("content://com.oplus.postmanservice.provider/RepairRecords");
    }
}
