/*
 * Exposes the RepairRecords table of RepairRecordsDbHelper through a content provider under the
 * authority com.oplus.postmanservice.provider. onCreate builds the helper, and query, insert and
 * getType each run the request URI through the shared uriMatcher first; only the RepairRecords
 * path is served, and any other URI yields null. Inserted rows are reported back as a content URI
 * ending in the new row ID.
 */
package com.oplus.postmanservice.detectrepairengine.repair;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.tencent.shadow.core.runtime.UriConverter;

/**
 * 修复记录提供者
 */

public class RepairRecordsProvider extends ContentProvider {

    public RepairRecordsDbHelper dbHelper;
    private static final int REPAIR_RECORDS = 1;
    /**
     * Unknown URIs match as NO_MATCH, which falls to the default branches.
     */
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI("com.oplus.postmanservice.provider", "RepairRecords",
                REPAIR_RECORDS);
    }

    @Override
    public boolean onCreate() {
        // Opening is deferred: the helper only opens the database file when query or insert asks
        // for a readable or writable database.
        dbHelper = new RepairRecordsDbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        int matchCode = uriMatcher.match(uri);
        switch (matchCode) {
            case REPAIR_RECORDS:
                cursor = db.query("RepairRecords",
                        projection, selection, selectionArgs,
                        null, null, sortOrder);
                break;
            default:
                break;
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        int matchCode = uriMatcher.match(uri);
        switch (matchCode) {
            case REPAIR_RECORDS:
                return "vnd.android.cursor.dir/vnd."
                        + "com.oplus.postmanservice.provider" + "."
                        + "RepairRecords";
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Uri result = null;
        int matchCode = uriMatcher.match(uri);
        switch (matchCode) {
            case REPAIR_RECORDS:
                // SQLiteDatabase.insert returns the new row ID, which is appended to the path; for
                // example, a first row with ID 1 gives a URI ending in /RepairRecords/1.
                long ID = db.insert("RepairRecords", null, values);
                result = UriConverter.parse("content://com.oplus.postmanservice.provider/RepairRecords/" + ID);
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
