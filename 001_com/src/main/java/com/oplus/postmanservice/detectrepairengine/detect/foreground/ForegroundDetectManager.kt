/*
 * Singleton that drives foreground detection: startDetect records which item ids are pending,
 * stores the caller's listener and launches DetectActivity, and later cancelDetect, finishDetect
 * and notifyResult report to that listener. The pending list and callback are shared state that
 * others read through getPendingDetectItems, so startDetect must come before results are
 * delivered. getDetectInfoJson and getDiagnosisIds both work from the category list of
 * CheckCategoryFactory: the first groups items under top-level categories and serializes them with
 * Gson, the second returns ids of enabled items.
 */
package com.oplus.postmanservice.detectrepairengine.detect.foreground

import android.text.TextUtils
import com.google.gson.Gson
import com.oplus.postmanservice.common.utils.ActivityUtils
import com.oplus.postmanservice.common.utils.ContextUtils
import com.oplus.postmanservice.common.utils.DetectFilter
import com.oplus.postmanservice.common.utils.DetectTypeEnum
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.common.utils.StringUtil
import com.oplus.postmanservice.detect.IDetectCompleteListener
import com.oplus.postmanservice.detect.result.DiagnosisData
import com.oplus.postmanservice.detect.result.DiagnosisResult
import com.oplus.postmanservice.detect.result.ErrorData
import com.oplus.postmanservice.detectrepairengine.detect.foreground.checkcategory.CheckCategory
import com.oplus.postmanservice.detectrepairengine.detect.foreground.checkcategory.CheckCategoryFactory
import com.oplus.postmanservice.detectrepairengine.detect.foreground.checkcategory.DetectSelfCategoryInfo
import com.oplus.postmanservice.detectrepairengine.detect.foreground.checkitem.CheckItem
import com.oplus.postmanservice.detectrepairengine.detect.foreground.taskmanager.CheckCategoryManager

/**
 * Task for Foreground Detect
 */
class ForegroundDetectManager private constructor() {
    // detect item id
    private val pendingDetectItems: MutableList<String> = ArrayList()
    /**
     * Replaced on each startDetect and null before the first one, in which case notifications are
     * dropped.
     */
    private var callback: IDetectCompleteListener<DiagnosisData>? = null

    /**
     * cancel detect and notify the callback.
     */
    fun cancelDetect(code: String) {
        Log.w("ForegroundDetectManager", "cancel detect for $code")
        // Cleared before onCancel, so a listener reading getPendingDetectItems there sees an empty
        // list.
        pendingDetectItems.clear()
        if (callback != null) {
            callback!!.onCancel()
        }
    }

    /**
     * finish detect and notify the callback.
     */
    fun finishDetect() {
        // The callback is kept after finishing, so a later notifyResult still reaches it.
        pendingDetectItems.clear()
        if (callback != null) {
            callback!!.onFinish()
        }
    }

    /**
     * reset detect state and stop running checks.
     */
    fun reset() {
        // reset idle status
        DetectFilter.resetIdleStatus()
        // finish all activities.
        ActivityUtils.finishAll()
        // ask the check category manager to stop checking.
        CheckCategoryManager.getInstance(ContextUtils.getContext()).requestStopCheck()
    }

    /**
     * return pending detect items.
     */
    fun getPendingDetectItems(): List<String> {
        // Returns the internal list itself, so later startDetect or clear calls change what the
        // caller holds.
        return pendingDetectItems
    }

    /**
     * Only top-level categories produce entries; items of direct child categories are merged into
     * their parent's entry, each keeping its own category id.
     */
    fun getDetectInfoJson(detectType: DetectTypeEnum): String {
        // acquire detect data.
        val detectInfos: MutableList<DetectSelfCategoryInfo> = ArrayList<DetectSelfCategoryInfo>()
        val categoryProvider = CheckCategoryFactory(ContextUtils.getContext())
        val categoryInfoMap: MutableMap<String, DetectSelfCategoryInfo> = LinkedHashMap()
        val categoryList: List<CheckCategory> = categoryProvider.getCategoryList(null, true)
        for (category in categoryList) {
            // query main category.
            if (!TextUtils.isEmpty(category.parent)) {
                // Sub-categories are skipped here and gathered through their parent below.
                continue
            }
            val detectSelfCategoryInfo = DetectSelfCategoryInfo()
            // fill main category info
            fillCategoryInfo(category, detectSelfCategoryInfo)
            // add check items of the main category.
            val itemList: List<CheckItem> = category.checkItems
            for (item in itemList) {
                val itemInfo = DetectSelfCategoryInfo.CheckItemInfo()
                itemInfo.setmDetectNo(item.itemNo.toString())
                itemInfo.setmItemName(item.itemTitle.toString())
                itemInfo.setmIsDetectHistory(item.isCheckable)
                itemInfo.setmCategoryId(category.getCategoryId())
                detectSelfCategoryInfo.addCheckItemInfo(itemInfo)
                // Any item with check type 1 marks the whole category as not automatic; otherwise
                // isAuto keeps its initial value.
                if (item.getCheckType() == 1) {
                    detectSelfCategoryInfo.setIsAuto(false)
                }
            }
            val key: String = category.getKey()
            // add check items of the sub categories of this main category.
            if (TextUtils.isEmpty(category.parent)) {
                // Rescans the full list for categories whose parent equals this key, so only one
                // level of nesting is collected.
                for (ca in categoryList) {
                    if (!TextUtils.equals(key, ca.parent)) {
                        continue
                    }
                    for (checkItem in ca.checkItems) {
                        val checkItemInfo = DetectSelfCategoryInfo.CheckItemInfo()
                        checkItemInfo.setmDetectNo(checkItem.itemNo.toString())
                        checkItemInfo.setmItemName(checkItem.itemTitle.toString())
                        checkItemInfo.setmIsDetectHistory(checkItem.isCheckable)
                        checkItemInfo.setmCategoryId(ca.getCategoryId())
                        detectSelfCategoryInfo.addCheckItemInfo(checkItemInfo)
                        if (checkItem.getCheckType() == 1) {
                            detectSelfCategoryInfo.setIsAuto(false)
                        }
                    }
                }
            }
            // Categories with no items, counting their sub-categories, are left out; a repeated
            // key keeps its first position in the LinkedHashMap but takes the later value.
            if (detectSelfCategoryInfo.getCheckItemInfoList().size > 0) {
                val mainKey: String = detectSelfCategoryInfo.getmCategoryKey()
                categoryInfoMap[mainKey] = detectSelfCategoryInfo
            }
        }
        for ((_, value) in categoryInfoMap) {
            detectInfos.add(value)
        }
        // Wrapped in CallbackResultContainer, so the JSON carries the list inside that object
        // rather than at top level.
        return Gson().toJson(CallbackResultContainer(detectInfos))
    }

    fun getDiagnosisIds(detectType: DetectTypeEnum): List<String> {
        val categoryList: List<CheckCategory> = CheckCategoryFactory(ContextUtils.getContext()).getCategoryList(null, true)
        val detectNos: MutableList<String> = ArrayList()
        for (category in categoryList) {
            // A disabled category excludes all its items even if they are enabled.
            if (!category.isEnabled) {
                continue
            }
            for (item in category.checkItems) {
                if (item.isEnabled) {
                    // Ids follow category order and repeat if two categories list the same item.
                    detectNos.add(item.itemNo)
                }
            }
        }
        return detectNos
    }

    /**
     * notify detect result.
     *
     * @param data detect results
     */
    fun notifyResult(data: List<DiagnosisData>) {
        // Goes to the listener of the most recent startDetect.
        if (callback != null) {
            callback!!.onComplete(data)
        }
    }

    /**
     * report the detect item as interrupted.
     */
    private fun notifyInterrupted(detectId: String, listener: IDetectCompleteListener<DiagnosisData>) {
        val dataList: MutableList<DiagnosisData> = ArrayList()
        // Builds a single result marking the item as interrupted with error number t1 and sends it
        // straight to the given listener, not to the stored callback.
        val diagnosisData = DiagnosisData().apply {
            itemNo = detectId
            diagnosisResult = DiagnosisResult.INTERRUPT.code
        }

        val data = ErrorData().apply {
            errorNo = "t1"
        }
        diagnosisData.addErrorData(data)
        dataList.add(diagnosisData)
        listener.onComplete(dataList)
    }

    private fun fillCategoryInfo(category: CheckCategory, categoryInfo: DetectSelfCategoryInfo) {
        categoryInfo.setmCategoryKey(category.getKey())
        val powerTitleStr: String = if (TextUtils.isEmpty(category.parentTitle)) {
            category.title
        } else {
            category.parentTitle
        }
        categoryInfo.setmItemName(StringUtil.parseStringName(ContextUtils.getContext(), powerTitleStr))
        val powerDes: String? = category.summary
        if (!TextUtils.isEmpty(powerDes)) {
            val des: String = StringUtil.parseStringName(ContextUtils.getContext(), powerDes)
            categoryInfo.setmItemDes(des)
        } else {
            categoryInfo.setmItemDes("")
        }
        categoryInfo.setmDetectTime(category.costTime)
    }

    /**
     * start detect.
     *
     * @param detectItems detect item ids
     * @param connectType connect type
     * @param callback    callback
     */
    fun startDetect(detectItems: List<String>, connectType: Int, callback: IDetectCompleteListener<DiagnosisData>) {
        pendingDetectItems.clear()
        // With connect type 1, item 050501 is reported as interrupted at once and dropped from the
        // pending list; for example [050501, 010101] leaves only [010101] pending.
        if (detectItems.contains("050501") && connectType == 1) {
            // Runs before this.callback is updated, so the interruption reaches the new listener
            // directly.
            notifyInterrupted("050501", callback)
            pendingDetectItems.addAll(detectItems.filter { s -> !TextUtils.equals(s, "050501") })
        } else {
            pendingDetectItems.addAll(detectItems)
        }
        // The activity is launched even when filtering left the pending list empty.
        DetectActivity.startDetectActivity(ContextUtils.getContext())
        this.callback = callback
    }

    companion object {
        /**
         * Created on the first getInstance call under a lock, so all callers share one instance;
         * obtainInstance returns the same object.
         */
        private val sInstance = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ForegroundDetectManager() }
        @JvmStatic
        fun getInstance() = sInstance.value

        @JvmStatic
        fun obtainInstance() = getInstance()
    }
}
