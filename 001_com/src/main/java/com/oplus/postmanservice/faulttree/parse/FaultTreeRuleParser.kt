/*
 * Turns the current rule configuration JSON into a RuleBundle backed by the shared rule database.
 * Each parse call reads the rules afresh, passes the parsed list to
 * ConfigHelper.refreshAssetsRulesToDb and builds the bundle from it; with no current rules the
 * bundle gets a null list.
 */
package com.oplus.postmanservice.faulttree.parse

import android.content.Context
import android.os.SystemClock

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.faulttree.ConfigHelper
import com.oplus.postmanservice.faulttree.bean.DiagRule
import com.oplus.postmanservice.faulttree.db.DiagRuleDbHelper
import com.oplus.postmanservice.faulttree.rule.RuleBundle

class FaultTreeRuleParser(content: Context) {
    companion object {
        private const val TAG = "FaultTreeRuleParser"

        /**
         * HTML escaping only affects serialization; with it disabled, characters such as <, > and
         * & are written literally instead of as unicode escapes.
         */
        val GSON: Gson = GsonBuilder()
            .disableHtmlEscaping() // 关键配置
            .create()

        fun parse(data: String?): DiagRule? {
            return if (data == null) null else GSON.fromJson(data, DiagRule::class.java)
        }
    }


    private val mDbHelper = DiagRuleDbHelper.getOrCreate(content)

    /**
     * 每次调用都重新解析当前规则配置
     */
    fun parse(): RuleBundle {
        // elapsedRealtime is monotonic, so the logged duration in milliseconds is unaffected by
        // wall-clock changes.
        val start = SystemClock.elapsedRealtime()
        var bundle: RuleBundle? = null
        val currentRuleJson = ConfigHelper.readCurrentRules()
        if(currentRuleJson !=null){
            val diagRules = GSON.fromJson<List<DiagRule>>(
                currentRuleJson,
                object : TypeToken<List<DiagRule?>?>() {}.type
            )
            ConfigHelper.refreshAssetsRulesToDb(diagRules)
            bundle = RuleBundle(mDbHelper, diagRules)
        }else {
            bundle = RuleBundle(mDbHelper, null)
        }


        Log.i(TAG, "parse time=" + (SystemClock.elapsedRealtime() - start))
        return bundle
    }


}
