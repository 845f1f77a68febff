/*
 * Copies past health-check records from another app's content provider into the local Room
 * database, guarded by a shared-preference flag. Each provider row becomes a DetectResultInfo
 * whose JSON content is parsed into a list of DetectTypeBean and inserted through the DAO. The
 * cursor and the database are closed together when the copy ends.
 */
package com.oplus.postmanservice.self.data.record

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.util.Log
import androidx.room.Room
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.oplus.postmanservice.common.utils.SharedPrefsUtils
import com.oplus.postmanservice.self.bean.AppDatabase
import com.oplus.postmanservice.self.bean.DetectResultInfo
import com.oplus.postmanservice.self.bean.DetectTypeBean

class RecordImport {

    companion object {
        private const val TAG = "HistoryImport"

        const val HEALTH_CHECK_HISTORY = "detect_recorder"
        private const val AUTHORITY = "com.coloros.healthcheck.diagnosis"

        const val COL_NAME_CHECK_ID = "checkId"
        const val COL_NAME_STORAGE_TIME = "StorageTime"
        const val COL_NAME_RESULT_TYPE = "resultType"
        const val COL_NAME_CONTENT = "detectTypeBeanList"


        private val AUTHORITY_URI = Uri.parse("content://$AUTHORITY")

        /**
         * ContentResolver.query takes its projection in this array form.
         */
        val QUERY_COLUMNS =
            listOf(COL_NAME_CHECK_ID, COL_NAME_STORAGE_TIME, COL_NAME_RESULT_TYPE, COL_NAME_CONTENT).toTypedArray()
    }


    fun import(context: Context) {
        // The flag is set only after a cursor is obtained, so a refused or null query leaves it
        // unset and a later call tries again. Because it is set before the rows are copied, a
        // failure partway through is not retried.
        if (SharedPrefsUtils.get("has_import_record", false) as Boolean) return
        var cursor : Cursor? = null
        try {
            val resolver = context.contentResolver
            if (resolver != null) {
                 cursor = resolver.query(
                    Uri.withAppendedPath(AUTHORITY_URI, HEALTH_CHECK_HISTORY),
                    QUERY_COLUMNS,
                    "", null, "$COL_NAME_CHECK_ID asc"
                )
            }
        } catch (e: SecurityException) {
            Log.w(TAG, "can't query record provider")
        }
        if (cursor == null) return
        SharedPrefsUtils.put("has_import_record", true)
        val checkIdIndex = cursor.getColumnIndex(COL_NAME_CHECK_ID)
        val storageTimeIndex = cursor.getColumnIndex(COL_NAME_STORAGE_TIME)
        val resultTypeIndex = cursor.getColumnIndex(COL_NAME_RESULT_TYPE)
        val contentIndex = cursor.getColumnIndex(COL_NAME_CONTENT)
        // Main-thread queries are allowed, so the reads and inserts below can run on whatever
        // thread calls import.
        val db = Room.databaseBuilder(context, AppDatabase::class.java, "roomHealthCheck.db")
            .allowMainThreadQueries().build()
        try {
            val detectTypeDao = db.detectTypeDao()
            val oldTypes = detectTypeDao.getAll()
            val size = oldTypes.size
            val gson = Gson()
            // The TypeToken keeps the generic List element type so Gson can parse the content.
            val type = object : TypeToken<List<DetectTypeBean>>() {}.type
            while (cursor.moveToNext()) {
                val checkId = cursor.getInt(checkIdIndex)
                val storageTime = cursor.getLong(storageTimeIndex)
                val resultType = cursor.getString(resultTypeIndex)
                val content = cursor.getString(contentIndex)
                val result = DetectResultInfo()
                // Imported ids are offset by the number of rows already stored. With 3 stored
                // rows, source checkId 1 is saved as 4.
                result.checkId = size + checkId
                result.storageTime = storageTime
                result.resultType = resultType
                result.detectTypeBeanList = gson.fromJson(content, type)
                detectTypeDao.insert(result)
                Log.i(TAG, "import check id: $checkId")
            }
        } finally {
            cursor.close()
            db.close()
        }
    }
}
