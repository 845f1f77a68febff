/*
 * Background fingerprint check that asks the fingerprint engine for engineering info and reports
 * normal when the engine returns 0, error otherwise. startDetect registers the item as a lifecycle
 * observer. While the required platform app is disabled, it shows an enable dialog instead of
 * checking. onResume then either dismisses the dialog and runs the pending check or shows the
 * dialog again. onJumpClick in the dialog skips the check through the category manager. stopDetect
 * and onDetectComplete remove the observer, and onDetectComplete turns the result into diagnosis
 * code 0 or 1.
 */
package com.oplus.postmanservice.realtimediagengine.fingerprint

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.fingerprint.OplusFingerprintManager
import android.os.Build
import android.os.RemoteException
import android.util.Log
import androidx.lifecycle.LifecycleOwner
import com.oplus.compat.fingerprint.FingerprintManagerNative
import com.oplus.compat.utils.util.UnSupportedApiVersionException
import com.oplus.postmanservice.protocol.result.DiagnosisData
import com.oplus.postmanservice.realtimediagengine.diagnosis.checkitem.CheckItemResult
import com.oplus.postmanservice.realtimediagengine.diagnosis.checkitem.RealtimeBackgroundDetection
import com.oplus.postmanservice.realtimediagengine.taskmanager.CheckCategoryManager
import com.oplus.postmanservice.realtimediagengine.taskmanager.ICheckLifecycleObserver
import com.oplus.postmanservice.realtimediagengine.utils.AppInstallUtils2
import com.oplus.postmanservice.realtimediagengine.utils.FeatureUtils
import com.oplus.postmanservice.realtimediagengine.utils.TitleWrapper
import com.oplus.postmanservice.realtimediagengine.view.dialog.RelaunchAlertDialogWapper
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class FingerprintItem(context: Context, diagId: String) : RealtimeBackgroundDetection(context, diagId), ICheckLifecycleObserver{

    /**
     * Created once on first need and reused for every later showing.
     */
    private var mEnableAppDialog: RelaunchAlertDialogWapper? = null
    /**
     * True while the enable dialog is up and a check is pending; onResume uses it so the check
     * restarts only after the dialog was shown, not on every resume.
     */
    private var mEnableDialogIsShowing = false

    override fun getTitleWrapper(): TitleWrapper {
        return TitleWrapper.Builder(mContext, R.string.cat_fingerprint_label).build()
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        if (AppInstallUtils2.isAppEnabled(
                mContext,
                "com.oplus.appplatform"
            )
        ) {
            Log.d(TAG, "onResume close dialog")
            // 2 dismiss the dialog on the onResume
            mEnableAppDialog?.let { it.dismissDialog() }
            // Clearing the flag before startCheck keeps a second resume from running the check
            // again.
            if (mEnableDialogIsShowing) {
                mEnableDialogIsShowing = false
                startCheck()
            }
        } else { // 平台应用还是没有打开继续弹框
            Log.d(TAG, "onResume show dialog")
            // Shown again on each resume while the app stays disabled, until it is enabled or
            // onJumpClick skips the check.
            showEnableDialog()
        }
    }

    override fun startDetect(diagid: String) {
        // Registered before the app test so that onResume can restart the check after the user
        // returns from enabling the app.
        CheckCategoryManager.getInstance(mContext).addLifecycleObserver(this)
        if (!AppInstallUtils2.isAppEnabled(
                mContext,
                "com.oplus.appplatform"
            )
        ) {
            // 初始化提示框
            showEnableDialog()
            return
        }
        startCheck()
    }

    private fun startCheck() {
        // Example: an engine result of 0 gives NORMAL; the default -1, left after a timeout or an
        // exception, gives ERROR.
        val checkResult = getFingerprintResult()
        if (checkResult == 0) {
            delayResultCallback(CheckItemResult.NORMAL)
        } else {
            delayResultCallback(CheckItemResult.ERROR)
        }
    }

    private fun showEnableDialog() {
        if (mEnableAppDialog == null) {
            mEnableAppDialog = AppInstallUtils2.createEnableDialog(object : AppInstallUtils2.EnableDialogListener {
                // Clears the flag so a later onResume does not start a check that was already
                // skipped.
                override fun onJumpClick() {
                    mEnableDialogIsShowing = false
                    // 2. dismiss the dialog
                    mEnableAppDialog!!.dismissDialog()
                    // 3. skip the check
                    CheckCategoryManager.getInstance(mContext).skipCheck()
                }
            }, mContext)
        }
        // The local copy lets Kotlin smart-cast the mutable property to non-null.
        val mEnableAppDialog = this.mEnableAppDialog
        if (mEnableAppDialog != null) {
            mEnableDialogIsShowing = true
            mEnableAppDialog.showDialog()
        }
    }

    /**
     * Get fingerprint result.
     *
     * @return fingerprint result.
     */
    private fun getFingerprintResult(): Int {
        // Starts at CANCEL_KEY (-1), so any path that never gets an engine answer returns -1 and
        // is treated as an error.
        var result = CANCEL_KEY
        // Above API 31 the engine answers through a listener on a worker thread; older releases
        // use the synchronous native call below.
        if (Build.VERSION.SDK_INT > 31) {
            val fpCheckCountDownLatch = CountDownLatch(1)
            val oplusFingerprintManager: OplusFingerprintManager = OplusFingerprintManager(mContext)
            val getEngineeringInfoThread = Thread {
                try {
                    FingerprintEngineHelper.getEngineeringInfo(
                        oplusFingerprintManager,
                        object : FingerprintResultListener {
                            override fun update(checkResult: Int) {
                                Log.d(TAG, "getFingerprintResult: $checkResult")
                                result = checkResult
                                fpCheckCountDownLatch.countDown()
                            }
                        })
                } catch (e: UnSupportedApiVersionException) {
                    Log.e(TAG, "getFingerprintResult error, errMsg=" + e.message, e)
                } catch (e: RemoteException) {
                    Log.d(TAG, "getFingerprintResult, result=$result")
                }
            }
            getEngineeringInfoThread.start()
            // Blocks the caller for up to DETECT_TIME_OUT (5) seconds; if the worker throws, the
            // latch is never counted down and the full timeout elapses.
            fpCheckCountDownLatch.await(DETECT_TIME_OUT, TimeUnit.SECONDS)
            // Cancel runs after every wait, whether the callback arrived or the wait timed out.
            FingerprintEngineHelper.cancelGetEngineeringInfo(oplusFingerprintManager)
        } else {
            try {
                result = FingerprintManagerNative.getEngineeringInfo(ENGINEERINGINFO_KEY, CANCEL_KEY)
                // Cancel is skipped when getEngineeringInfo throws, since the exception jumps past
                // this line.
                FingerprintManagerNative.cancelGetEngineeringInfo(CANCEL_KEY)
            } catch (e: UnSupportedApiVersionException) {
                Log.e(TAG, "getFingerprintResult error, errMsg=" + e.message, e)
            } catch (e: RemoteException) {
                Log.d(TAG, "getFingerprintResult, result=$result");
            }
        }
        return result;
    }
    override fun stopDetect(diagId: String) {
        // Unregistering stops onResume from reacting once detection ends; onDetectComplete does
        // the same.
        CheckCategoryManager.getInstance(mContext).removeLifecycleObserver(this)
    }

    override fun onDetectComplete(result: Int): DiagnosisData {
        CheckCategoryManager.getInstance(mContext).removeLifecycleObserver(this)
        // The codes written here, 0 and 1, equal the NORMAL and ABNORMAL codes in DiagnosisResult.
        if (result == CheckItemResult.NORMAL) {
            mResult.setDiagnosisResult("0")
        } else {
            mResult.setDiagnosisResult("1")
        }
        return mResult
    }

    override fun isSupportByDevice(): Boolean {
        val supportByDevice = FeatureUtils.hasFeature(mContext, PackageManager.FEATURE_FINGERPRINT)
        if (!supportByDevice) {
            Log.d(TAG, "Do not has the PackageManager.FEATURE_FINGERPRINT feature!")
        }
        return supportByDevice;
    }


    override fun getKey(): String {
        return KEY;
    }

    companion object {
        private const val TAG: String = "FP_CHECK"
        private const val KEY: String = "item_fingerprint"
        private const val ENGINEERINGINFO_KEY: Int = 3
        private const val CANCEL_KEY: Int = -1
        private const val DETECT_TIME_OUT: Long = 5
    }
}
