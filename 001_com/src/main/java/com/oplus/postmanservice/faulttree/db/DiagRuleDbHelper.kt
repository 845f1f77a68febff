/*
 * Stores diagnostic rules in one SQLite table, one row per rule id holding that rule as a JSON
 * string. Callers reach it through getOrCreate, which builds one process-wide helper on the first
 * call. saveRules and deleteRules each wrap their writes in a single transaction, and getConfig
 * and getAllRules read the stored strings back.
 */
package com.oplus.postmanservice.faulttree.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.common.utils.toJson
import com.oplus.postmanservice.faulttree.bean.DiagRule

import java.sql.SQLException

/**
 * 诊断规则数据库帮助类
 */
class DiagRuleDbHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, VERSION) {
    companion object {
        const val DATABASE_NAME = "diagnostic_rules.db"
        const val VERSION = 1
        const val TABLE_RULE = "rule"
        const val COL_ID = "id"
        const val COL_CONFIG = "config"

        /**
         * Volatile so that a helper published inside the lock is seen fully built by threads that
         * take the unlocked fast path.
         */
        @Volatile
        private var INSTANCE: DiagRuleDbHelper? = null

        /**
         * Double-checked locking: the first caller's context is the one kept, and every later call
         * returns that same helper whatever context it passes.
         */
        fun getOrCreate(context: Context): DiagRuleDbHelper {
            return INSTANCE ?: synchronized(DiagRuleDbHelper::class) {
                INSTANCE ?: DiagRuleDbHelper(context).also {
                    INSTANCE = it
                }
            }
        }

    }
    override fun onCreate(db: SQLiteDatabase) {
        try {
            // The id column is the primary key, which is what lets saveRules overwrite an existing
            // rule by id.
            db.execSQL(
                """            create table if not exists $TABLE_RULE (
                $COL_ID TEXT PRIMARY KEY,
                $COL_CONFIG TEXT
            )"""
            )
        } catch (e: SQLException) {
            Log.e("DiagRuleDbHelper","onCreate:",e)
        }

    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // 未更改表结构，所以无需执行任何操作
    }

    /**
     * Deletes the rows for the given ids in one transaction. An empty list returns before the
     * database is opened, and an id with no row deletes nothing.
     */
    fun deleteRules(ids: List<String>) {
        if (ids.isEmpty()) {
            return
        }
        val sqLiteDatabase: SQLiteDatabase = this.writableDatabase
        sqLiteDatabase.beginTransaction()
        for (id in ids) {
            sqLiteDatabase.delete(
                TABLE_RULE,
                "$COL_ID=?",
                arrayOf<String>(id)
            )
        }
        sqLiteDatabase.setTransactionSuccessful()
        sqLiteDatabase.endTransaction()
    }

    fun deleteAll() {
        writableDatabase.delete("rule", null, null)
    }

    /**
     * Writes each rule as JSON keyed by its nodeId, all in one transaction; an empty list does
     * nothing.
     */
    fun saveRules(list: List<DiagRule>) {
        if (list.isEmpty()) {
            return
        }
        val sqLiteDatabase: SQLiteDatabase = writableDatabase
        sqLiteDatabase.beginTransaction()
        for (rule in list) {
            val contentValues = ContentValues()
            contentValues.put(COL_ID, rule.nodeId)
            contentValues.put(COL_CONFIG, rule.toJson())
            // replace is an insert-or-replace on the id key, so a stored nodeId has its JSON
            // overwritten; if the list holds two rules with nodeId A, the row left holds the
            // second one's JSON.
            sqLiteDatabase.replace(TABLE_RULE, null, contentValues)
        }
        sqLiteDatabase.setTransactionSuccessful()
        sqLiteDatabase.endTransaction()
    }

    /**
     * The id is the primary key, so the query yields zero or one row, and zero rows gives null.
     */
    fun getConfig(id: String): String? {
        var ruleConfig: String? = null
        val cursor: Cursor = writableDatabase.query(
            TABLE_RULE, null, "$COL_ID=?",
            arrayOf<String>(id),
            null, null, null
        )
        if (cursor.count > 0) {
            cursor.moveToFirst()
            ruleConfig = cursor.getString(cursor.getColumnIndex(COL_CONFIG))
        }
        cursor.close()
        return ruleConfig
    }

    /**
     * Returns id to JSON for every stored rule, in the cursor's order as kept by the
     * LinkedHashMap; an empty table gives an empty map.
     */
    fun getAllRules(): MutableMap<String, String> {
        val cursor: Cursor = writableDatabase.query(
            TABLE_RULE, null, null,
            null, null, null, null
        )
        val rules: MutableMap<String, String> = LinkedHashMap()
        if (cursor.count > 0) {
            cursor.moveToFirst()
            do {
                val idColumnIndex = cursor.getColumnIndex(COL_ID)
                if (idColumnIndex != -1) {
                    val configColumnIndex = cursor.getColumnIndex(COL_CONFIG)
                    if (configColumnIndex != -1) {
                        rules.put(
                            cursor.getString(idColumnIndex)!!, cursor.getString(configColumnIndex)!!
                        )
                    }
                }
            } while (cursor.moveToNext())
        }
        cursor.close()
        return rules
    }
}
