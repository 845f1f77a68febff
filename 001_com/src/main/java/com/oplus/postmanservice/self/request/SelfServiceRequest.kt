/*
 * Drives the self-diagnosis flow: it reads the remote menu, asks for supported categories, runs
 * detection and repair through DetectRepairManager, and opens ResultActivity with the parsed
 * result. getCategoryList, startDiagnostics and repair each first claim the SELF_DIAGNOSIS status
 * in DetectFilter. If that is refused they return 4; otherwise they return 0 and subscribe to an
 * Rx stream whose handlers reset DetectFilter to idle on failure and on the final result. UI
 * callbacks in the first two are held through WeakReference, so a pending stream does not keep the
 * caller alive. finishDelay and cancelFinish share one Timer that stops a package after two
 * seconds if no activity remains.
 */
package com.oplus.postmanservice.self.request

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import com.google.gson.Gson
import com.oplus.postmanservice.common.ForegroundService
import com.oplus.postmanservice.common.utils.ActivityUtils
import com.oplus.postmanservice.common.utils.CommonUtils
import com.oplus.postmanservice.common.utils.ContextUtils
import com.oplus.postmanservice.common.utils.DetectFilter
import com.oplus.postmanservice.common.utils.DetectTypeEnum
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.detectrepair.api.requst.DetectCommand
import com.oplus.postmanservice.detectrepair.api.requst.RepairCommand
import com.oplus.postmanservice.detectrepair.api.result.DetectResult
import com.oplus.postmanservice.detectrepair.api.result.RepairResult
import com.oplus.postmanservice.detectrepair.host.DetectRepairManager
import com.oplus.postmanservice.router.PostmanRouter
import com.oplus.postmanservice.self.bean.DetectResultBean
import com.oplus.postmanservice.self.request.menu.MenuBean
import com.oplus.postmanservice.self.ui.ResultActivity
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

object SelfServiceRequest {
    private const val FINISH_DELAY = 2000L
    private const val TAG = "SelfServiceRequest"

    /**
     * A non-null, undisposed value means a category request is in flight. getCategoryList uses it
     * to drop duplicate calls and sets it back to null when the request succeeds or fails.
     */
    internal var supportItemDisposable: Disposable? = null
    /**
     * Shared by finishDelay and cancelFinish, so at most one delayed stop is tracked at a time.
     */
    private var finishTimer: Timer? = null

    /**
     * Handed to DetectRepairManager in startDiagnostics. When the detection service disconnects,
     * it stops the foreground service and resets idle status so the status is not left claimed.
     */
    private val connectionService = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            Log.i(TAG, "onServiceConnected: $name")
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            Log.i(TAG, "onServiceDisconnected: $name")
            ForegroundService.stopForegroundService(ContextUtils.getContext())
            DetectFilter.resetIdleStatus()
        }
    }

    /**
     * 外部获取菜单
     */
    @JvmStatic
    fun getMenu(): List<MenuBean> {
        // Each remote menu entry is copied field by field into a MenuBean, keeping the remote
        // order.
        return PostmanRouter.getRemoteRouter().getMenu().map {
            MenuBean(it.action, it.actionType, it.id, it.name)
        }.apply {
            Log.i(TAG, "getMenu:size= $size")
        }
    }

    /**
     * 开启自检结果页面
     * @param result
     */
    fun startResultActivity(result: DetectResultBean, isAtomicDetect: Boolean) {
        val resultIntent = Intent().apply {
            // The new-task flag lets startActivity work when the context is not an Activity.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        val bundle = Bundle().apply {
            putBoolean("atomic_detect", isAtomicDetect)
        }
        // For atomic detection, any ResultActivity already open is finished first, so the new
        // result page replaces it instead of stacking on top.
        if (isAtomicDetect && ActivityUtils.hasActivity(ResultActivity::class.java)) {
            ResultActivity::class.qualifiedName?.let {
                ActivityUtils.finishSpecificActivity(it)
            }
        }
        val context = ContextUtils.getContext()
        resultIntent.setClass(context, ResultActivity::class.java)
        bundle.putSerializable("result_detect", result)
        resultIntent.putExtra("init_data_type", 0)
        resultIntent.putExtras(bundle)
        context.startActivity(resultIntent)
    }

    /**
     * Calling this before the 2000 ms delay of finishDelay ends keeps the package from being
     * stopped.
     */
    fun cancelFinish() {
        finishTimer?.cancel()
    }

    /**
     * 延迟检查，若Activity栈为空则结束指定进程
     */
    @Synchronized
    fun finishDelay(packageName: String) {
        // Cancelling the earlier timer means repeated calls restart the 2000 ms window rather than
        // scheduling several stops. @Synchronized keeps two callers from each creating a timer.
        finishTimer?.cancel()
        finishTimer = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() {
                    Log.w(TAG, "ready to finish process: ${ActivityUtils.fullActivityStack}")
                    // The stack is checked on the timer thread when the delay ends, not when
                    // finishDelay was called.
                    if (ActivityUtils.fullActivityStack.isEmpty()) {
                        CommonUtils.stopPackageInner(packageName)
                    }
                }
            }, FINISH_DELAY)
        }
    }

    /**
     *  获取检测分类
     *  @param listener 播报回调function，内部以弱引用持有
     *  @param currentDetectType 当前检测类型，为下一个检测做一个回退功能
     */
    @SuppressLint("CheckResult")
    fun getCategoryList(listener: (String) -> Unit, currentDetectType: DetectTypeEnum?): Int {
        // When the status cannot be claimed, it returns 4 at once, with no request and no change
        // to supportItemDisposable.
        if (!DetectFilter.setDetectStatus(DetectTypeEnum.SELF_DIAGNOSIS)) {
            return 4
        }
        // A second call while a request is pending returns 0 without subscribing again. Only the
        // first listener receives that result.
        supportItemDisposable?.apply {
            if (!isDisposed) {
                Log.w(TAG, "getCategoryList: redundant call")
                return 0
            }
        }

        val callbackWeakReference: WeakReference<(String) -> Unit> = WeakReference(listener)
        supportItemDisposable = DetectRepairManager.getInstance()
            .request("mobile_detect_self_support_item", "14.1.0")
            .subscribe({ result ->
                Log.i(
                    TAG,
                    "category result: $result, send to ${System.identityHashCode(callbackWeakReference.get())}"
                )
                // If the listener has been garbage-collected, the result is dropped without
                // notice.
                callbackWeakReference.get()?.invoke(result)

                DetectFilter.resetIdleStatus()
                DetectRepairManager.getInstance().resetDetectType()
                supportItemDisposable = null

                // This lets the caller restore the detect status it held before the request.
                // Passing null leaves the filter idle.
                if (currentDetectType != null) {
                    Log.i(
                        TAG,
                        "getCategoryList: revert detect status, setDetectStatus = ${currentDetectType.name}"
                    )
                    DetectFilter.setDetectStatus(currentDetectType)
                }
            }, { e ->
                DetectFilter.resetIdleStatus()
                DetectRepairManager.getInstance().resetDetectType()
                Log.e(TAG, "handle e:$e")
                supportItemDisposable = null
            })

        return 0
    }

    /**
     * 发起扫描
     * @param detectItems 扫描项目
     * @param isAtomicDetect 是否为原子自检
     * @param callback 播报ui的callback，内部以弱引用持有
     */
    @SuppressLint("CheckResult")
    fun startDiagnostics(
        detectItems: List<String>,
        isAtomicDetect: Boolean,
        callback: (DetectResult) -> Unit
    ): Int {
        val callbackWeakReference: WeakReference<(DetectResult) -> Unit> = WeakReference(callback)
        if (!DetectFilter.setDetectStatus(DetectTypeEnum.SELF_DIAGNOSIS)) {
            return 4
        }
        // The foreground service starts only for a non-empty item list. It is stopped on Cancel,
        // Error, a completed Success, or a stream error.
        if (detectItems.isNotEmpty()) {
            ForegroundService.startForegroundService(ContextUtils.getContext())
        }
        DetectRepairManager.getInstance().setServiceConnection(connectionService)
        DetectRepairManager.getInstance().detect(DetectCommand(detectItems))
            .subscribe({ result ->
                Log.w(TAG, "on detect result: $result")

                // A Success with completed false is treated as a progress update: like any other
                // result type, it only reaches the callback below and leaves the status claimed.
                when (result) {
                    is DetectResult.Cancel, is DetectResult.Error -> {
                        ForegroundService.stopForegroundService(ContextUtils.getContext())
                        DetectFilter.resetIdleStatus()
                    }

                    is DetectResult.Success -> {
                        if (result.completed) {
                            ForegroundService.stopForegroundService(ContextUtils.getContext())
                            // The JSON in result.result is parsed into a DetectResultBean, and the
                            // result page opens before the idle status is reset.
                            startResultActivity(
                                Gson().fromJson(result.result, DetectResultBean::class.java),
                                isAtomicDetect
                            )
                            DetectFilter.resetIdleStatus()
                        }
                    }

                    else -> {
                    }
                }

                // The callback runs for every result after the status handling above, so the UI
                // sees the state that follows any reset.
                val callbackFunction = callbackWeakReference.get()
                Log.d(TAG, "callback weak reference is $callbackFunction")
                callbackFunction?.invoke(result)
            }, { e ->
                Log.e(TAG, "handle e:$e")
                ForegroundService.stopForegroundService(ContextUtils.getContext())
                DetectFilter.resetIdleStatus()
                // Only this stream-error path also resets the manager's detect type. Cancel and
                // Error results reset the filter alone.
                DetectRepairManager.getInstance().resetDetectType()
            })
        return 0
    }

    /**
     * 执行修复
     */
    @SuppressLint("CheckResult")
    fun repair(repairNos: List<String>, callback: (RepairResult) -> Unit): Int {
        val detectTypeEnum = DetectTypeEnum.SELF_DIAGNOSIS
        //repair 前先将状态预设为要执行repair
        DetectFilter.setDetectStatus(detectTypeEnum)
        //再次确认状态是否可以执行
        if (!DetectFilter.setDetectStatus(detectTypeEnum)) {
            return 4
        }
        // Both subscription and observation are on the io scheduler, so the callback runs on a
        // background thread; UI work must be moved to the main thread. This callback is held
        // strongly, not weakly.
        DetectRepairManager.getInstance().repair(RepairCommand(repairNos)).subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io()).subscribe(
                { result ->
                    callback(result)
                    // The reset runs after every emitted result, so the status returns to idle as
                    // soon as the first result arrives.
                    DetectFilter.resetIdleStatus()
                    DetectRepairManager.getInstance().resetDetectType()
                }, { e ->
                    Log.e(TAG, "handle e:$e")
                    DetectFilter.resetIdleStatus()
                    DetectRepairManager.getInstance().resetDetectType()
                })
        return 0
    }
}
