/*
 * Runs an automatic fingerprint sensor test as a background detection item and reports NORMAL or
 * ABNORMAL. startCheck attaches this item as a lifecycle observer. It then runs the test, or, if
 * the package it relies on is disabled, shows a dialog asking the user to enable it. onResume
 * checks that package again and runs the pending test once the user returns with it enabled.
 * runFingerprintCheck starts the test on a new thread, through either a command callback or
 * engineering info, and blocks for up to five seconds waiting for the result.
 */
package com.oplus.postmanservice.sensor.detect

import android.content.pm.PackageManager
import android.hardware.fingerprint.EngineeringInfo
import android.hardware.fingerprint.OplusFingerprintManager
import android.os.RemoteException
import androidx.lifecycle.LifecycleOwner
import com.oplus.postmanservice.common.utils.AppEnableUtils
import com.oplus.postmanservice.common.utils.FeatureUtils
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.common.view.AlertDialogWrapper
import com.oplus.postmanservice.common.view.ICheckLifecycleObserver
import com.oplus.postmanservice.detect.realtime.checkitem.RealtimeBackgroundDetection
import com.oplus.postmanservice.detect.realtime.checkitem.StringWrapper
import com.oplus.postmanservice.detect.result.DiagnosisData
import com.oplus.postmanservice.detect.result.DiagnosisResult
import com.oplus.postmanservice.sensor.R
import com.oplus.postmanservice.sensor.utils.FingerprintHelper
import java.nio.charset.StandardCharsets
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class ItemFingerprintAuto : RealtimeBackgroundDetection(), ICheckLifecycleObserver {

    /**
     * True while the enable dialog is pending. onResume runs the check only if this is still set,
     * and the dialog's button clears it.
     */
    private var waitingForDialog = false

    /**
     * Created on the first showAlertDialog call and reused on later calls.
     */
    private var dialog: AlertDialogWrapper? = null

    override fun getKey(): String? {
        return proxy.id
    }

    override fun getTitle(): StringWrapper {
        return StringWrapper.Builder(context, R.string.item_fingerprint_auto_label).build()
    }

    override fun isCheckable(): Boolean {
        val hasFeature = FeatureUtils.hasFeature(context, PackageManager.FEATURE_FINGERPRINT)
        if (!hasFeature) {
            Log.d(TAG, "Do not has the PackageManager.FEATURE_FINGERPRINT feature!")
        }
        return hasFeature
    }

    /**
     * Returns 0 at once, and the result arrives later through callback. UFF builds register a
     * command callback and then send command 2001. Other builds request engineering info of type
     * 3.
     */
    fun requestFingerprintAutoTest(fingerprintManager: OplusFingerprintManager,
            callback: IFingerprintEngCallback): Int {
        if (FingerprintHelper.isUffVersion()) {
            // For example, data "a:0;b:5" gives 0. A first part without ':' or a value that is not
            // an integer throws.
            fingerprintManager.regsiterFingerprintCmdCallback { cmdId, data ->
                val dataStr = String(data!!, StandardCharsets.UTF_8)
                // The result value follows the first ':' of the first ';'-separated part
                val result = dataStr.split(";").toTypedArray()[0].split(":").toTypedArray()[1].toInt()
                Log.i(TAG, "uff onFingerprintAutoTest cmdId:$cmdId, $dataStr")
                callback.onEngResult(result)
            }
            fingerprintManager.sendFingerprintCmd(-1, 2001, ByteArray(1))
        } else {
            FingerprintHelper.getEngineeringInfo(fingerprintManager, 3,
                    object : OplusFingerprintManager.FingerprintExtraInfoCallback {
                        override fun onFingerprintEngineeringInfoUpdated(engineeringInfo: EngineeringInfo) {
                            // Expects key 0 to hold a String with an integer in it. A missing key
                            // or another type throws.
                            val result = (engineeringInfo.engineeringInfoMap[0]!! as String).toInt()
                            Log.i(TAG, "onFingerprintAutoTest result=$result")
                            callback.onEngResult(result)
                        }

                        // Errors are ignored, so runFingerprintCheck waits out its full timeout
                        // and returns -1.
                        override fun onError(errMsgId: Int, errString: CharSequence?) {
                        }
                    })
        }
        return 0
    }

    fun closeFingerprintManager(fingerprintManager: OplusFingerprintManager): Int {
        FingerprintHelper.cancelGetEngineeringInfo(fingerprintManager)
        return 0
    }

    /**
     * Blocks the caller for up to five seconds. Returns the test value, or -1 if none arrived or a
     * RemoteException was thrown.
     */
    fun runFingerprintCheck(): Int {
        // Captured by the callback, which writes it on its own thread. -1 means no result arrived.
        var result = -1
        val countDownLatch = CountDownLatch(1)
        val fingerprintManager = OplusFingerprintManager(context)
        Thread(Runnable {
            try {
                requestFingerprintAutoTest(fingerprintManager) { value ->
                    Log.d(TAG, "getFingerprintResult: $value")
                    result = value
                    countDownLatch.countDown()
                }
            } catch (e: RemoteException) {
                Log.d(TAG, "getFingerprintResult, result=" + result)
            }
        }).start()
        // The await result is ignored. After a timeout, result is still -1, which is reported as
        // abnormal.
        countDownLatch.await(5, TimeUnit.SECONDS)
        closeFingerprintManager(fingerprintManager)
        return result
    }

    /**
     * The dialog's button clears waitingForDialog, dismisses the dialog and calls finishCheck
     * instead of running the test.
     */
    fun showAlertDialog() {
        if (dialog == null) {
            dialog = AppEnableUtils.createDialog({
                waitingForDialog = false
                dialog!!.dismissDialog()
                finishCheck()
            }, context)
        }
        dialog?.let {
            waitingForDialog = true
            it.showDialog()
        }
    }

    /**
     * Any value other than 0, including the timeout value -1, is reported as ABNORMAL.
     */
    private fun reportDiagnosisResult() {
        if (runFingerprintCheck() == DETECT_SUCCESS) {
            reportResultWithDelay(DiagnosisResult.NORMAL.codeInt)
        } else {
            reportResultWithDelay(DiagnosisResult.ABNORMAL.codeInt)
        }
    }

    /**
     * Runs on every resume while this item is attached. If the package is now enabled, it
     * dismisses the dialog and runs the check only when a dialog was pending. Otherwise it shows
     * the dialog again.
     */
    override fun onResume(owner: LifecycleOwner) {
        super<ICheckLifecycleObserver>.onResume(owner)
        if (AppEnableUtils.isAppEnabled(context, DETECTION_RELY_PKG)) {
            Log.d(TAG, "onResume close dialog")
            dialog?.dismissDialog()
            if (waitingForDialog) {
                waitingForDialog = false
                reportDiagnosisResult()
            }
        } else {
            Log.d(TAG, "onResume show dialog")
            showAlertDialog()
        }
    }

    override fun performCheck() {
        // Stopping detaches the lifecycle observer, so a later resume cannot run the check.
        removeLifecycleObserver(this)
    }

    override fun startCheck() {
        // The observer is attached before the enabled test, so onResume can run the check once
        // the user has enabled the app; onResult and performCheck detach it.
        addLifecycleObserver(this)
        if (!AppEnableUtils.isAppEnabled(context, DETECTION_RELY_PKG)) {
            showAlertDialog()
        } else {
            reportDiagnosisResult()
        }
    }

    /**
     * Stores errorCode as a decimal string, so 5 becomes "5".
     */
    override fun onResult(errorCode: Int, diagnosisData: DiagnosisData) {
        removeLifecycleObserver(this)
        diagnosisData.diagnosisResult = errorCode.toString()
    }

    companion object {
        private const val TAG = "ItemFingerprintAuto"
        private const val DETECTION_RELY_PKG = "com.oplus.appplatform"
        private const val DETECT_SUCCESS = 0
    }
}
