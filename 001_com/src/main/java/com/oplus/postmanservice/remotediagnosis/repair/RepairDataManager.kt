/*
 * Keeps a table from repair item ids to string resources and parses the list of repair ids carried
 * in a JSON message. The table is filled once in init, so every instance starts with both entries.
 * getId works on its input alone and shares no state with the table.
 */
package com.oplus.postmanservice.remotediagnosis.repair

import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.remotediagnosis.R
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class RepairDataManager {

    private lateinit var mRootData: String
    private val mMapItem: MutableMap<String, Int> = mutableMapOf()

    init {
        initMap()
    }

    private fun initMap() {
        mMapItem[REPAIR_ID_DAMAGED_SOFTWARE] = R.string.repair_item_damaged_application
        mMapItem[REPAIR_ID_LOW_STORAGE] = R.string.repair_item_low_memory
    }

    /**
     * Reads the string under "detecting_num" and parses that string again as a JSON array, so the
     * ids arrive as an array encoded inside a string; for example
     * {"detecting_num":"[\"0201\",\"0202\"]"} gives ["0201","0202"]. A missing key or malformed
     * text is logged and returns null, and an empty array gives an empty result.
     */
    fun getId(data: String): Array<String?>? {
        return try {
            val jsonObject = JSONObject(data)
            val repairId = jsonObject.getString("detecting_num")
            val jsonArray = JSONArray(repairId)
            val array = arrayOfNulls<String>(jsonArray.length())
            for (i in 0 until jsonArray.length()) {
                array[i] = jsonArray.getString(i)
            }
            array
        } catch (e: JSONException) {
            Log.e(TAG, "get repair id error")
            null
        }
    }

    fun getRootData(): String {
        return mRootData
    }

    companion object {
        private const val TAG = "DataManager"

        // 待维修
        const val REPAIR_STATUS_WAIT = 0

        /**
         * Repair is in progress, between waiting and a pass or fail result.
         */
        const val REPAIR_STATUS_REPAIRING = 1

        // 通过
        const val REPAIR_STATUS_SUCCESS = 2

        // 不通过
        const val REPAIR_STATUS_FAIL = 3

        // 损坏的软件
        const val REPAIR_ID_DAMAGED_SOFTWARE = "0201"

        // 内存不足
        const val REPAIR_ID_LOW_STORAGE = "0202"
    }
}
