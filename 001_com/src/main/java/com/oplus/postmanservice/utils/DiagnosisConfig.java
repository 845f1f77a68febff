/*
 * Loads a table from a SQLite database bundled in the app assets into two static maps keyed by
 * item number: one maps to a diagnosis type and one to a no-time-out value. initMap first copies
 * the asset over any existing file in the app's databases folder, then opens the copy read-only
 * and walks every row. sInitSuccess is set true when copying starts and cleared by any failure in
 * the copy or the read, so isInitSuccess reflects a run only after initMap returns. The maps are
 * never cleared here, so calling initMap again overwrites matching keys and keeps the rest.
 */
package com.oplus.postmanservice.utils;

import com.oplus.postmanservice.common.utils.Log;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class DiagnosisConfig {
    private static final String TAG = "DiagnosisConfig";
    private static boolean sInitSuccess = false;
    private static final Map<String, String> sItemType = new HashMap<>();
    private static final Map<String, String> sNoTimeOut = new HashMap<>();

    private static final String DB_FILE_NAME = "diagnosictypebase.db";
    private static final String TABLE_NAME = "DiagnosicTypeTable";
    private static final String DIAGNOSIS_TYPE = "DiagnosicType";
    private static final String ITEM_NO = "ItemNo";
    private static final String NO_TIME_OUT = "NoTimeOut";

    private static void readDbFromAssets(Context context) {
        FileOutputStream fos = null;
        InputStream is = null;

        try {
            // Set before any work so that only a caught failure, here or in initMap, can turn it
            // back to false.
            sInitSuccess = true;
            String path = context.getDataDir() + "/databases";
            Log.d(TAG, "readDbFromAssets path " + path);
            File file = new File(path + "/" + DB_FILE_NAME);
            File folder = new File(path);
            if (!folder.exists()) {
                Log.d(TAG, "databases folder not exists, so create it!");
                folder.mkdirs();
            }
            // Deleting first means each call copies the asset afresh instead of reusing an older
            // file on disk.
            if (file.exists()) {
                Log.d(TAG, "diagnosictypebase.db already exists, so delete it!");
                file.delete();
            }
            if (!file.exists()) {
                file.createNewFile();
                is = context.getAssets().open(DB_FILE_NAME);
                fos = new FileOutputStream(file);
                // Copies in 1024-byte chunks until read returns -1 at the end of the asset.
                byte[] buffer = new byte[1024];
                int count = 0;
                while ((count = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, count);
                }
                fos.flush();
                Log.d(TAG, "Successfully Copy db Files To Databases From Assets.");
            }
        } catch (Exception e) {
            Log.e(TAG, "Copy db Files To Databases From Assets Error " + e.toString());
            sInitSuccess = false;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "Read Db From Assets Error " + e);
            }
        }
    }

    public static void initMap(Context context) {
        readDbFromAssets(context);
        try {
            String path = context.getDataDir().getAbsolutePath() + "/databases/" + DB_FILE_NAME;
            Log.d(TAG, "initMap path " + path);
            SQLiteDatabase db = SQLiteDatabase.
                    openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
            Cursor cursor = db.
                    query(TABLE_NAME, null, null,
                            null, null, null, null);
            while (cursor.moveToNext()) {
                String type = "";
                int columnItem = cursor.getColumnIndex(DIAGNOSIS_TYPE);
                if (columnItem >= 0) {
                    type = cursor.getString(columnItem);
                }
                String serviceID = "";
                int columnService = cursor.getColumnIndex(ITEM_NO);
                if (columnService >= 0) {
                    serviceID = cursor.getString(columnService);
                }
                String time = "";
                int columnNoTimeOut = cursor.getColumnIndex(NO_TIME_OUT);
                if (columnNoTimeOut >= 0) {
                    time = cursor.getString(columnNoTimeOut);
                }
                // Skips rows whose item number is empty, which includes a table without that
                // column, and rows whose item number starts with a digit.
                if (serviceID.isEmpty() || startWithNumber(serviceID)) {
                    continue;
                }
                // Keys drop the first character of the item number, so "A101" is stored as "101".
                // A missing type or time column stores "", and a later row with the same key
                // overwrites an earlier one.
                getItemType().put(serviceID.substring(1), type);
                getNoTimeOut().put(serviceID.substring(1), time);
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            Log.e(TAG, "initMap error: " + e.toString());
            sInitSuccess = false;
        }
    }

    public static boolean isInitSuccess() {
        return sInitSuccess;
    }

    public static void setInitSuccess(boolean initSuccess) {
        sInitSuccess = initSuccess;
    }

    public static Map<String, String> getItemType() {
        return sItemType;
    }

    public static Map<String, String> getNoTimeOut() {
        return sNoTimeOut;
    }

    /**
     * Pattern.matches needs the whole string to fit, so "7abc" gives true while "abc7" and "" give
     * false.
     */
    public static boolean startWithNumber(String str) {
        boolean result = false;
        String reg = "[0-9].*";
        if (Pattern.matches(reg, str)) {
            result = true;
        }
        return result;
    }
}
