package com.oplus.postmanservice.records;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

/**
 * Repair Center Record Database content provider
 */
public class RepairRecordsProvider extends ContentProvider {
    private static final String TAG = "RepairRecordsProvider";

    // Database helper
    private RepairRecordsDbHelper mRepairRecordsDbHelper;

    /**
     * Match code for the table URI. It is the only registered path, so every other URI matches
     * NO_MATCH.
     */
    public static final int REPAIR_RECORDS_DIR = 1;

    private static UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // The authority and path must equal the ones built by RepairRecordsUtils and returned by
        // insert, or nothing matches.
        mUriMatcher.addURI("com.oplus.postmanservice.provider", "RepairRecords", REPAIR_RECORDS_DIR);
    }

    /**
     * Get media type
     * @param uri resource identifier
     * @return Get Media Type
     */
    @Override
    public String getType(Uri uri) {
        int matchResult = mUriMatcher.match(uri);
        switch (matchResult) {
            case REPAIR_RECORDS_DIR:
                // A dir MIME type, because the URI names the whole table rather than one row.
                return "vnd.android.cursor.dir/vnd.com.oplus.postmanservice.provider.RepairRecords";
            default:
                break;
        }
        return null;
    }

    /**
     * Insert data
     * @param uri resource identifier
     * @param values values
     * @return return value
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Opening the database runs the helper's onCreate on first use. This happens before the
        // URI is checked.
        SQLiteDatabase db = mRepairRecordsDbHelper.getWritableDatabase();

        int matchResult =  mUriMatcher.match(uri);
        switch (matchResult) {
            case REPAIR_RECORDS_DIR:
                // db.insert returns the new rowid, or -1 if the row could not be written, and that
                // value becomes the last path segment.
                long repairRecordId = db.insert("RepairRecords", null, values);
                return Uri.parse("content://com.oplus.postmanservice.provider/RepairRecords/" + repairRecordId);
            default:
                break;
        }

        // Unknown URIs insert nothing and return null.
        return null;
    }

    /**
     * Create database
     * @return return value
     */
    @Override
    public boolean onCreate() {
        // This only constructs the helper. The file is opened on the first insert or query.
        mRepairRecordsDbHelper = new RepairRecordsDbHelper(getContext());
        if (mRepairRecordsDbHelper != null) {
            Log.d(TAG, "onCreate: mRepairRecordsDbHelper is not null");
        } else {
            Log.d(TAG, "onCreate: mRepairRecordsDbHelper is null");
        }
        return true;
    }

    /**
     * Search
     * @param uri resource identifier
     * @param projection Query columns
     * @param selection query condition
     * @param selectionArgs String []
     * @param sortOrder sorting method
     * @return return value
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mRepairRecordsDbHelper.getReadableDatabase();
        Cursor cursor = null;

        // Successfully matched the resources in the table
        // Query data
        int matchResult = mUriMatcher.match(uri);
        switch (matchResult) {
            case REPAIR_RECORDS_DIR:
                // Filtering and sorting come from the caller unchanged. A null projection returns
                // all four columns.
                cursor = db.query("RepairRecords", projection,
                        selection, selectionArgs, null, null, sortOrder);
                break;
            default:
                break;
        }

        // Null for any URI other than the table.
        return cursor;
    }

    /**
     * Update data
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Delete Data
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

}
