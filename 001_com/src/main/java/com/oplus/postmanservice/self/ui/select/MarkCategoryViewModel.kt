/*
 * Loads the supported check categories and splits them into automatic and manual groups. It tracks
 * which categories are selected and the estimated duration, then starts diagnostics either for the
 * user's selection or, in atomic mode, for ids supplied from outside. The path is:
 * showCategoryList requests the list, parseSupportItems receives the JSON and fills checkItemMap
 * and the two state lists, and then it either runs atomicDetect or publishes the lists and time
 * through LiveData. setAtomicDetectInfo has to be called before the list arrives for atomic mode
 * to take effect. App-center update notices are relayed through LiveData, registered in init and
 * unregistered in onCleared.
 */
package com.oplus.postmanservice.self.ui.select

import android.annotation.SuppressLint
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.oplus.postmanservice.common.utils.DetectTypeEnum
import com.oplus.postmanservice.detectrepair.api.result.DetectResult
import com.oplus.postmanservice.self.request.SelfServiceRequest
import com.oplus.postmanservice.self.request.checklist.CheckItemInfo
import com.oplus.postmanservice.self.request.checklist.SupportItemResult
import com.oplus.postmanservice.updater.appcenter.AppCenterUpdateListener
import com.oplus.postmanservice.updater.appcenter.AppCenterUpdateManager
import com.oplus.postmanservice.updater.appcenter.UpdateDto
import java.util.Timer
import java.util.TimerTask

class MarkCategoryViewModel : ViewModel() {
    companion object {
        private const val TAG = "MarkCategoryViewModel"
        private const val MIN_TIME_IN_MIN = 1
        private const val MIN_TIME_IN_SEC = 60
        private const val ATOMIC_DETECT_DELAY = 1000L
        private const val SECOND_CATEGORY = "2"
        private const val THIRD_CATEGORY = "3"
    }

    /* 消耗的时间，单位为分钟 */
    val costTime = MutableLiveData<Int>()

    /** 自动检测的项目 */
    private val autoItems = MutableLiveData<List<CategoryState>>()

    /** 手动检测的项目 */
    private val manualItems = MutableLiveData<List<CategoryState>>()

    /** 弹窗的状态 */
    val dialogState = MutableLiveData<Int>()
    /**
     * Set to true by the atomic-mode callback once a detection finishes successfully or is
     * cancelled.
     */
    val needCloseActivity = MutableLiveData<Boolean>()

    /** 原子检测信息 */
    val atomicDetectInfo = MutableLiveData<AtomicDetectInfo>()
    /**
     * Posted true when the atomic idType is not recognised or when none of the given ids match a
     * known check item.
     */
    val isAtomicItemUnsupported = MutableLiveData<Boolean>()

    /**
     * Both are filled by appCenterUpdateListener with postValue, so the listener may call them
     * from any thread.
     */
    val updateFound = MutableLiveData<UpdateDto?>()
    val updateFoundBefore = MutableLiveData<UpdateDto?>()

    /**
     *key 表示 detectNo
     */
    private val checkItemMap = LinkedHashMap<String, CheckItemInfo>()
    /**
     * These same list objects are posted to autoItems and manualItems, so update() changes the
     * items in place and then posts the same list again.
     */
    private val autoItemState: ArrayList<CategoryState> = ArrayList()
    private val manuItemState: ArrayList<CategoryState> = ArrayList()

    /**
     * Used only for the delayed atomic start, and cancelled in onCleared.
     */
    private val timer = Timer()

    /**
     * Kept as a field so onCleared can clear it; the timer task reads it when it runs, so a
     * cleared callback skips the start.
     */
    private var mCallback: ((DetectResult) -> Unit)? = null

    var mCurrentDetectType: DetectTypeEnum? = null

    /**
     * Passed to getCategoryList, which delivers the support-item JSON through it.
     */
    private val categoryListListener: (String) -> Unit = ::parseSupportItems

    private val appCenterUpdateListener = object : AppCenterUpdateListener {
        override fun updateFound(dto: UpdateDto) {
            updateFound.postValue(dto)
        }

        override fun updateFoundBefore(dto: UpdateDto) {
            updateFoundBefore.postValue(dto)
        }
    }

    data class AtomicDetectInfo(
        var isAtomicDetect: Boolean,
        var idType: String,
        var idsList: List<String>
    )

    init {
        AppCenterUpdateManager.getInstance().registerUpdateListener(appCenterUpdateListener)
    }

    /**
     * 原子检测功能
     * 根据 idType 和 idsList 找到对应的检测项，延迟一段时间后开始检测
     */
    private fun atomicDetect() {
        Log.d(TAG, "atomicDetect")
        val targetItemList = ArrayList<String>()

        when (atomicDetectInfo.value?.idType) {
            SECOND_CATEGORY -> {
                // Here the ids are category ids, and every check item whose categoryId is in the
                // list adds its detectNo key.
                checkItemMap.forEach { (k, v) ->
                    if (atomicDetectInfo.value!!.idsList.contains(v.categoryId)) {
                        targetItemList.add(k)
                    }
                }
            }

            THIRD_CATEGORY -> {
                // Here the ids are used directly as checkItemMap keys; for ids "a,b" where only
                // "a" is known, just a's detectNo is collected.
                atomicDetectInfo.value!!.idsList.forEach {
                    val value = checkItemMap[it]
                    if (value != null) {
                        targetItemList.add(value.detectNo)
                    }
                }
            }
            else -> {
                Log.d(TAG, "unsupported idType:${atomicDetectInfo.value?.idType}")
                isAtomicItemUnsupported.postValue(true)
                return
            }
        }

        if (targetItemList.isEmpty()) {
            isAtomicItemUnsupported.postValue(true)
        } else {
            // The activity is closed once the run has fully completed or has been cancelled; other
            // results leave it open.
            mCallback = {
                if ((it is DetectResult.Success && it.completed) || it is DetectResult.Cancel) {
                    needCloseActivity.postValue(true)
                }
            }
            timer.schedule(object : TimerTask() {
                override fun run() {
                    // mCallback is read when the task runs, about one second later, so a clear in
                    // between prevents the start.
                    mCallback?.apply {
                        SelfServiceRequest.startDiagnostics(targetItemList, atomicDetectInfo.value!!.isAtomicDetect, this)
                    }
                }
            }, ATOMIC_DETECT_DELAY)
        }
    }

    /**
     * 根据传过来的秒数转换成分钟，四舍五入，不足一分钟按一分钟计算
     */
    private fun getCheckReminderTime(time: Int): Int = when {
        time == 0 -> 0
        // Values up to 60 seconds count as one minute. Above that, adding 30 and dividing by 60
        // rounds to the nearest minute: 89 gives 1 and 90 gives 2.
        time <= MIN_TIME_IN_SEC -> MIN_TIME_IN_MIN
        // 四舍五入到分钟
        else -> (time + 30) / 60
    }

    /**
     * Synchronized, so two list deliveries cannot interleave their clear-and-refill of the state
     * lists.
     */
    @Synchronized
    private fun parseSupportItems(data: String) {
        var duration = 0
        val supportItemResult = Gson().fromJson(data, SupportItemResult::class.java)
        // Only the state lists are cleared; checkItemMap keeps earlier entries, and an entry with
        // the same detectNo is overwritten.
        manuItemState.clear()
        autoItemState.clear()
        supportItemResult.items.forEach {
            val detectNoList = ArrayList<String>()
            it.checkItemInfoList.forEach { itemInfo ->
                detectNoList.add(itemInfo.detectNo)
                checkItemMap[itemInfo.detectNo] = itemInfo
            }
            val categoryState =
                CategoryState(it.itemName, it.categoryKey, it.itemDes, detectNoList, it.isAuto, it.detectTime)
            if (categoryState.isAutoItem) {
                autoItemState.add(categoryState)
            } else {
                manuItemState.add(categoryState)
            }
            // The starting estimate adds up every parsed category, whether or not it is selected.
            duration += categoryState.timeInSecond
        }
        // In atomic mode the lists and time are never posted, and detection starts without any
        // user selection.
        if (atomicDetectInfo.value != null && atomicDetectInfo.value!!.isAtomicDetect) {
            atomicDetect()
        } else {
            costTime.postValue(getCheckReminderTime(duration))
            autoItems.postValue(autoItemState)
            manualItems.postValue(manuItemState)
        }
    }

    fun getAutoItems() = autoItems

    fun getManualItems() = manualItems

    override fun onCleared() {
        // The timer is cancelled and the callback is cleared so a pending atomic start cannot run
        // after the ViewModel is gone.
        timer.cancel()
        mCallback = null
        updateFound.postValue(null)
        AppCenterUpdateManager.getInstance().unregisterUpdateListener(appCenterUpdateListener)
        super.onCleared()
    }

    fun setAtomicDetectInfo(isAtomicDetect: Boolean, idType: String, ids: String) {
        if (isAtomicDetect) {
            // The ids are comma-separated.
            atomicDetectInfo.value = AtomicDetectInfo(true, idType, ids.split(","))
        } else {
            atomicDetectInfo.value = null
        }
    }

    @SuppressLint("CheckResult")
    fun showCategoryList() {
        // The returned code is posted as the dialog state, while the list itself arrives later
        // through categoryListListener.
        val categoryList = SelfServiceRequest.getCategoryList(categoryListListener, mCurrentDetectType)
        dialogState.postValue(categoryList)
    }

    fun startDiagnostics() {
        val finalIds = ArrayList<String>()
        this.autoItemState.filter { it.isSelected }.forEach {
            finalIds.addAll(it.idList)
        }
        this.manuItemState.filter { it.isSelected }.forEach {
            finalIds.addAll(it.idList)
        }
        /**
         * 从 checkItemMap 中找到 detectNo，并重新转发给 SelfServiceRequest
         */
        val list = ArrayList<String>()
        // idList holds detectNo values, so each one is checked against checkItemMap and ids that
        // are not found are dropped.
        finalIds.forEach {
            val value = checkItemMap[it]
            if (value != null) {
                list.add(value.detectNo)
            }
        }
        // An empty callback replaces any callback set by atomic mode, so a manual run never closes
        // the activity.
        mCallback = {
        }
        val startDiagnostics =
            SelfServiceRequest.startDiagnostics(list, atomicDetectInfo.value != null && atomicDetectInfo.value!!.isAtomicDetect, mCallback!!)
        dialogState.postValue(startDiagnostics)
    }

    /**
     * isSelected is the item's current state and gets inverted. The time is then recomputed from
     * the selected categories only, for example 40 s plus 50 s gives 90 s, which shows as 2
     * minutes.
     */
    fun update(key: String, isSelected: Boolean, isAuto: Boolean) {
        if (isAuto) {
            this.autoItemState.filter { it.key == key }.forEach {
                it.isSelected = !isSelected
            }
            this.autoItems.postValue(this.autoItemState)
        } else {
            this.manuItemState.filter { it.key == key }.forEach {
                it.isSelected = !isSelected
            }
            this.manualItems.postValue(this.manuItemState)
        }
        var time = 0
        this.autoItemState.filter { it.isSelected }.forEach {
            time += it.timeInSecond
        }
        this.manuItemState.filter { it.isSelected }.forEach {
            time += it.timeInSecond
        }
        costTime.postValue(getCheckReminderTime(time))
    }
}
