/*
 * Tests the import of records from a content provider under the authority
 * com.coloros.healthcheck.diagnosis into the Room file roomHealthCheck.db. The first import runs
 * with no provider registered: it must leave has_import_record false and save nothing, so a later
 * call can try again. After the provider is registered, import runs twice, and exactly two records
 * must exist, which shows the second run adds no duplicates. The first saved record is then
 * checked field by field against the first provider row.
 */
package com.oplus.postmanservice.self.data.record

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import androidx.room.Room
import com.oplus.postmanservice.common.utils.SharedPrefsUtils
import com.oplus.postmanservice.self.bean.AppDatabase
import com.oplus.postmanservice.self.bean.DetectResultInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RecordImportTest {

    /** Stand-in of the old health-check app's record provider: two saved checks. */
    class OldRecordsProvider : ContentProvider() {
        override fun onCreate() = true

        override fun query(uri: Uri, projection: Array<String>?, selection: String?,
                           args: Array<String>?, order: String?): Cursor {
            // The cursor takes whatever projection the import asks for, and its rows are
            // positional. Reading the assertions below, the values are, in order: id, storage
            // time, result type, and item JSON.
            val cursor = MatrixCursor(projection)
            // The item JSON uses the keys item_name, item_no and dig_result. The test expects them
            // to come out as itemName and itemNo on the saved bean.
            cursor.addRow(arrayOf<Any>(1, 1000L, "1002",
                "[{\"item_name\":\"Battery\",\"item_no\":[\"030103\"],\"dig_result\":\"1\"}]"))
            // The second row has an empty item list and must still be saved as a record, making
            // the count 2.
            cursor.addRow(arrayOf<Any>(2, 2000L, "0", "[]"))
            return cursor
        }

        /**
         * The write methods do nothing; the import is only expected to query.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    /**
     * Opens a separate Room handle on the app's database file. Main-thread queries are allowed
     * because the test runs on the main thread, and the handle is closed before the list is
     * returned.
     */
    private fun savedRecords(context: Context): List<DetectResultInfo> {
        val db = Room.databaseBuilder(context, AppDatabase::class.java, "roomHealthCheck.db")
            .allowMainThreadQueries().build()
        val all = db.detectTypeDao().getAll()
        db.close()
        return all
    }

    @Test
    fun importsOldRecordsOnceAndRetriesWhileTheProviderIsMissing() {
        val context: Context = RuntimeEnvironment.getApplication()

        // No provider is registered yet, so this import finds nothing to read.
        RecordImport().import(context)
        // The flag stays false after this failed attempt, which is what allows a retry later.
        assertFalse(SharedPrefsUtils.get("has_import_record", false) as Boolean)
        assertEquals(0, savedRecords(context).size)

        Robolectric.buildContentProvider(OldRecordsProvider::class.java)
            .create("com.coloros.healthcheck.diagnosis")
        // Import is called twice; a count of exactly 2 afterwards shows the second call added
        // nothing.
        RecordImport().import(context)
        RecordImport().import(context)

        val records = savedRecords(context)
        assertEquals(2, records.size)
        // Here records[0] is expected to be the row with id 1, time 1000 and type "1002".
        val first = records[0]
        assertEquals(1, first.checkId)
        assertEquals(1000L, first.storageTime)
        assertEquals("1002", first.resultType)
        assertEquals("Battery", first.detectTypeBeanList[0].itemName)
        assertEquals("030103", first.detectTypeBeanList[0].itemNo[0])
    }
}
