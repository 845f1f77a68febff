/*
 * Writes repair outcomes to a content provider and reads back the newest one for a repair id and
 * result. insertRepairResult stamps each row with the current time and detect type.
 * queryLastRepairFromResult sorts matching rows by time, newest first, and keeps what it finds in
 * a map until the next insert clears it. Both run on the single instance from getInstance and are
 * synchronized on it, so inserts and cache reads never overlap.
 */
package com.oplus.postmanservice.common.repair;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.oplus.postmanservice.common.repair.bean.RepairResultFromDb;
import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.DetectFilter;
import com.oplus.postmanservice.common.utils.DetectTypeEnum;
import com.tencent.shadow.core.runtime.UriConverter;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepairRecordsUtils {

    /**
     * The authority of the content provide
     */
    private static final String AUTHORITY = "com.oplus.postmanservice.provider";
    private static final String TAG = "RepairRecordsUtils";

    /**
     * Volatile so that a thread skipping the lock in getInstance still sees a fully built
     * instance.
     */
    private volatile static RepairRecordsUtils sInstance;

    /**
     * Keyed by repair id and repair result. Emptied on every insert so that later reads see the new row.
     */
    private Map<String, RepairResultFromDb> mRepairTimeCache = new HashMap<>();

    private RepairRecordsUtils() {
    }

    /**
     * Creates the shared instance on the first call; every later call returns that same object.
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
     * insert the new repair record to database
     *
     * @param repairId
     * @param repairResult
     */
    public synchronized void insertRepairResult(@Nullable String repairId, @Nullable String repairResult) {
        // clear cache when insert new record
        mRepairTimeCache.clear();

        DetectTypeEnum detectType = DetectFilter.getCurrentDetectType();

        // Millisecond time; the query's descending sort on this column is what makes the latest
        // insert win.
        Long currentTime = System.currentTimeMillis();
        final ContentValues values = new ContentValues();
        values.put(REPAIR_TIME, currentTime);
        values.put(REPAIR_ID, repairId);
        values.put(REPAIR_RESULT, repairResult);
        // Stored as text and parsed back with DetectTypeEnum.valueOf on read, so it must match a
        // constant name to be read back.
        values.put(REPAIR_TYPE, detectType.toString());

        ContextUtils.getContext().getContentResolver().insert(createRepairRecordsUrl(), values);
    }

    /**
     * find the last repair record from the database according to the repair result
     *
     * @param repairId
     * @param repairResult
     * @return
     */
    public synchronized RepairResultFromDb queryLastRepairFromResult(@NotNull String repairId, @Nullable String repairResult) {
        // Null becomes empty text, so the cache key and the second selection argument both have a
        // value.
        if (repairResult == null) {
            repairResult = "";
        }

        // firstly find result from cache
        String cacheKey = String.valueOf(repairId).length() + ":" + repairId + repairResult;
        if (mRepairTimeCache.containsKey(cacheKey)) {
            return mRepairTimeCache.get(cacheKey);
        }

        // Default answer of time -1 and IDLE_DIAGNOSIS, returned unchanged when no row matches.
        RepairResultFromDb repairResultFromDb = new RepairResultFromDb(NO_REPAIR_RESULT_FOUND, repairId, repairResult, DetectTypeEnum.IDLE_DIAGNOSIS);
        Cursor cursor = null;
        try {
            cursor = ContextUtils.getContext().getContentResolver().query(createRepairRecordsUrl(),
                    DB_COLUMNS, SELECTION, new String[]{
                            repairId, repairResult},
                    REPAIR_TIME + ORDER);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    // update repairResultFromDb parameter
                    repairResultFromDb.setRepairTime(cursor.getLong(cursor.getColumnIndexOrThrow(REPAIR_TIME)));
                    repairResultFromDb.setRepairType(DetectTypeEnum.valueOf(cursor.getString(cursor.getColumnIndexOrThrow(REPAIR_TYPE))));
                }

                // store in cache
                mRepairTimeCache.put(cacheKey, repairResultFromDb);
                return repairResultFromDb;
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "queryLatestRepairResult: error ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached when the resolver returns no cursor or after the exception; this result is not
        // cached, so the next call queries again.
        return repairResultFromDb;
    }

    private Uri createRepairRecordsUrl() {
        // Joins the content scheme, AUTHORITY and REPAIR_RECORDS_PATH; the same Uri serves both
        // insert and query.
        String url = "content://" + AUTHORITY + "/" + REPAIR_RECORDS_PATH;
        return UriConverter.parse(url);
    }

    private static final String REPAIR_RECORDS_PATH = "RepairRecords";
    private static final String REPAIR_TIME = "RepairTime";
    private static final String REPAIR_ID = "RepairId";
    private static final String REPAIR_RESULT = "RepairResult";
    private static final String REPAIR_TYPE = "RepairType";

    /**
     * Its two placeholders are bound in order to repairId and repairResult.
     */
    private static final String SELECTION = " RepairId=?  and  RepairResult=? ";
    private static final String ORDER = " DESC";

    private static final String[] DB_COLUMNS = {REPAIR_TIME, REPAIR_ID, REPAIR_RESULT, REPAIR_TYPE};


    private static final Long NO_REPAIR_RESULT_FOUND = -1L;
}
